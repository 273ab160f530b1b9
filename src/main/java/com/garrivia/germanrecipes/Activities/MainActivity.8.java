package com.garrivia.germanrecipes.Activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import com.facebook.CallbackManager;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quinny898.library.persistentsearch.SearchResult;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {
    public com.inapp.billing.api.InAppBillingService mService;
    SignInButton signInButton = null;
    Tracker analyticsTracker;
    CallbackManager callbackManager;
    public core.app.Component component;
    public FloatingActionButton fab;
    public ContentTask firstTask;
    public ContentTask secondTask;
    public BackgroundTask backgroundTask;
    public com.google.firebase.a.a_2 mFirebaseAnalytics;
    ArrayList<String> pendingItems;
    ArrayList<SearchResult> searchResults = null;
    public AppSettings  apiClient2;
    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {

        final String url;
        public UrlFetchTask(String url){
            this.url=url;
        }

        protected void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params) {
            apiClient2.getSyncClient().get(url, new FetchResponseHandler());
            return null;
        }
        protected void handleResult(Void done){

        }
        protected void onPostExecute(Void result) {
            handleResult(result);
        }
        private class FetchResponseHandler extends AsyncHttpResponseHandler{

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        }
    }
    public NavigationView navigationView;
    public class AppConfigFetchTask extends AsyncTask<Void, Void, Void> {

        String query;
        public AppConfigFetchTask(String query){
            this.query=query;
        }

        protected void onPreExecute(){
            if (apiClient2==null) {
                apiClient2 = new AppSettings(MainActivity.this, analyticsTracker);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            String applicationRoot=new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvdXNlci5waHA=", 0));
            String url=applicationRoot+query;

            url+=apiClient2.buildQueryParams();
            String kind=MainActivity.this.getString(R.string.screen_type);
            url+="&devicetype="+kind;
            apiClient2.getSyncClient().get(url, new FetchResponseHandler());
            return null;
        }
        protected void showWelcomeDialog(final Void done){
            try {
                if (query!=null&&query.equals("?type=newApp")){
                    if (!AppSettings.isLanguageSet()) {
                        setupFirstRunLanguage();
                    }
                }

                if (query!=null&&query.contains("type=premium")){

                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(true)
                            .setTitle(R.string.welcome_premium)
                            .setMessage(R.string.welcome_premium_message)
                            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(
                                            MainActivity.this,                                        MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("target", "none");
                                    MainActivity.this.finish();

                                    MainActivity.this.startActivity(i);
                                }
                            })
                            .create()
                            .show();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected void onPostExecute(Void result) {
            showWelcomeDialog(result);
        }
        private class FetchResponseHandler extends AsyncHttpResponseHandler{

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"


                if (query!=null&&query.equals("?type=newApp")){
                    try {
                        JSONObject response = new JSONObject(new String(responseBody));
                        String cookbookId=response.getString("_id");
                        AppSettings.setCookbookId(cookbookId);
                    }
                    catch(Exception e){
                        AppSettings.setCookbookId("default");
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        }
    }


    private static Context appContext=null;
    public static int launchCount=0;
    public void checkReferral(){

        try {
            String deviceId = AppSettings.deviceId;

            if (AppSettings.referralId.isEmpty()) {
                apiClient2.getAsyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9yZWZlcnJhbC9yZWZlcnJhbC5waHA=", 0)) + "?devid=" + deviceId + "&generate" + apiClient2.buildQueryParams(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, byte[] response) {
                        try {
                            String responseString = new String(response);
                            JSONObject respObj = new JSONObject(responseString);
                            String referralId = respObj.getString("refKey");
                            if (referralId!=null&&!referralId.isEmpty()) {

                                AppSettings.prefs.edit().putString("referalid", referralId).apply();
                                AppSettings.referralId = referralId;
                            }

                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                   @Override
                    public void onFailure(int statusCode, Header[] headerArray, byte[] errorResponse, Throwable e) {

                   }
                });
            }

            else if (!AppSettings.cookbookPremiumTest){

                apiClient2.getAsyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9yZWZlcnJhbC9yZWZlcnJhbC5waHA=", 0)) + "?check="+AppSettings.referralId+apiClient2.buildQueryParams(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, byte[] response) {
                        try {
                            String responseString = new String(response);
                            JSONObject respObj = new JSONObject(responseString);
                            try {
                                boolean success=false;
                                String installStr=respObj.getString("installs");
                                int currentInstalls=Integer.parseInt(installStr);
                                int installMax=respObj.getInt("installMax");
                                if (currentInstalls>=installMax){
                                    int immaxPremium=installMax+10;
                                    if (currentInstalls>=immaxPremium){
                                        AppSettings.referralPremium=true;
                                        AppSettings.prefs.edit().putBoolean("referalpremium",true).apply();
                                        AppSettings.prefs.edit().putString("referalpremiumvalidity","01-01-2030").apply();
                                        success=true;
                                        try {
                                            AppSettings.trackEvent("Referral", "User got lifetime referral", AppSettings.simCountry, false);
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    else if (AppSettings.referralPremiumValidity.equals("01-01-2011")) {
                                        AppSettings.referralPremium=true;
                                        AppSettings.prefs.edit().putBoolean("referalpremium", true).apply();
                                        Calendar c = Calendar.getInstance();
                                        c.add(Calendar.DATE, 30);
                                        String premiumValidity = new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
                                        System.out.println("referal valid until date=> " + premiumValidity);
                                        AppSettings.prefs.edit().putString("referalpremiumvalidity", premiumValidity).apply();
                                        success=true;
                                        try {
                                            AppSettings.trackEvent("Referral", "User got 1 month referral", AppSettings.simCountry, false);
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (success) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle(R.string.welcome_premium)
                                                .setMessage(R.string.welcome_premium_message)
                                                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            Intent i = new Intent(MainActivity.this, MainActivity.class);
                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            i.putExtra("target", "none");
                                                            MainActivity.this.finish();
                                                            MainActivity.this.startActivity(i);
                                                        }
                                                        catch(Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .create();
                                        alertDialog.show();

                                    }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                            catch(Exception e){
                                e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, byte[] errorResponse, Throwable e) {

                    }
                });
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }


    }

    public class FeatureSyncTask extends AsyncTask<Void, Void, Void> {
        protected Void loadPrices(Void... params) {

            try {
                String BILLING_PRO_VERSION_ID = AppSettings.monthlyId;
                String BILLING_PRO_VERSION_ID2 = AppSettings.annualId;
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(BILLING_PRO_VERSION_ID);
                skuList.add(BILLING_PRO_VERSION_ID2);

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = mService.getSkuDetails(3, MainActivity.this.getPackageName(), "subs", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");

                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            if (sku.equals(BILLING_PRO_VERSION_ID)) {
                                AppSettings.monthlyPrice = price;
                                AppSettings.prefs.edit().putString("monthlyPrice",price).apply();
                            }
                            else if (sku.equals(BILLING_PRO_VERSION_ID2)) {
                                AppSettings.annualPrice = price;
                                AppSettings.prefs.edit().putString("annualPrice",price).apply();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
        protected void onPreExecute(){
        }
        protected void finishLoading(Void done) {

            try {
                refreshPremiumStatus();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            try{
                setupNavigationDrawer();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            return loadPrices(params);
        }
        protected void onPostExecute(Void done) {
            finishLoading(done);
        }
    }

    public static boolean interstitialShown=false;

}
