package com.garrivia.germanrecipes.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.HomeFragment;
import com.garrivia.germanrecipes.settings.AppSettings;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements
        InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {
    public static final int ACTION_VOICE_SEARCH = 1234;
    public static final int SIGN_IN_CODE = 0;

    public static int launchCount = 0;
    public static boolean interstitialShown = false;

    public d.a.f apiClient;
    public AppSettings apiClient2;
    public Toolbar toolbar = null;
    public SearchBox searchBox;
    public NavigationView navigationView;
    public FloatingActionButton fab;

    public ContentTask firstTask;
    public ContentTask secondTask;
    public BackgroundTask backgroundTask;
    public FirebaseAnalytics analytics;
    private ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    boolean searchOpen = false;
    boolean adLoaded = false;
    boolean adDisabled = false;
    ArrayList<SearchResult> searchResults = null;
    private InterstitialAd facebookAd;
    CallbackManager callbackManager;
    boolean bannerShown = false;
    static int deepLinkDepth = 0;

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            if (!adDisabled)
                facebookAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         try {
             drawerToggle.onConfigurationChanged(newConfig);
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            showSnackbar("Failed to connect to Google services", false, null, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == ACTION_VOICE_SEARCH && resultCode == RESULT_OK) {
                ArrayList<String> mSearchResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                try {
                    if (null != apiClient)
                        apiClient.a();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    performSearch(mSearchResult.get(0), true, false);
                    try {
                        AppSettings.trackEvent("Voice Search", mSearchResult.get(0), "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == SIGN_IN_CODE && resultCode == RESULT_OK) {
                try {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (requestCode == 1001) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        String productId;
                        String purchaseToken;

                        JSONObject jo = new JSONObject(purchaseData);
                        productId = jo.getString("productId");
                        purchaseToken = jo.getString("purchaseToken");

                        String orderId,purchaseState;
                        try {
                            orderId = jo.getString("orderId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            orderId ="unknown";
                        }
                        try {
                            purchaseState = jo.getString("purchaseState");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            purchaseState = "unknown";
                        }
                        String args ="?type=premium&subsciptionid="+ URLEncoder.encode(productId)+"&purchasetoken=" + URLEncoder.encode(purchaseToken) +"&purchaseState="+URLEncoder.encode(purchaseState)+"&orderId="+URLEncoder.encode(orderId);
                        if (productId.contains("monthly")) {
                            args += "&subscription=monthly";
                        } else if (productId.contains("annual") || productId.contains("yearly")) {
                            args += "&subscription=yearly";
                        }
                        try {
                            args += "&responsecode=" + URLEncoder.encode(String.valueOf(responseCode));
                            args += "&signature=" + URLEncoder.encode(dataSignature);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        new AppConfigFetchTask(args).execute();
                        AppSettings.premium = true;
                        AppSettings.prefs.edit().putBoolean("cookbookPremiumTest", true).apply();
                        try{
                            AppSettings.trackEvent("User purchased premium",productId,AppSettings.simCountry+" "+AppSettings.email,true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            Bundle purchase = new Bundle();
                            purchase.putString("product_id", productId);

                            long price = 0;
                            try {
                                if (productId.contains("monthly")) {
                                    purchase.putString("product_name", "monthly premium cookbook");
                                    price = Long.valueOf(AppSettings.monthlyPrice);
                                } else if (productId.contains("annual") || productId.contains("yearly")) {
                                    purchase.putString("product_name", "yearly premium cookbook");
                                    price = Long.valueOf(AppSettings.annualPrice);
                                }
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                            purchase.putLong(FirebaseAnalytics.Param.VALUE, price);
                            purchase.putLong(FirebaseAnalytics.Param.PRICE, price);
                            purchase.putString(FirebaseAnalytics.Param.CURRENCY,AppSettings.simCountry);
                            purchase.putInt(FirebaseAnalytics.Param.QUANTITY,1);

                            analytics.logEvent("_iap", purchase);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (requestCode == 612) {
                if (resultCode == RESULT_OK) {
                    try {
                        // Get the invitation IDs of all sent messages
                        String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                        for (String id : ids) {

                            Bundle inviteBundle = new Bundle();
                            inviteBundle.putString("app_invitation_id", id);
                            inviteBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "http://recipes.example/home");
                            inviteBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app_invite");
                            analytics.logEvent("share", inviteBundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHomeFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction t = fragmentManager.a();
            try {
                fragmentManager.a(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Fragment fragment = new HomeFragment();
            t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            t.b(R.id.frame_container, fragment, getString(R.string.title_home));
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                t.a(getString(R.string.title_home));
            }
            t.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.g(GravityCompat.START)) {
                closeDrawer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.title_home));
            if ((searchOpen || adLoaded) && fragment != null && !fragment.isVisible()) {
                hideSearch();
                searchOpen = false;
                adLoaded = false;
            } else if (adLoaded && fragment != null && fragment.isVisible()) {
                searchBox.toggleSearch();
                adLoaded = false;
            } else if (deepLinkDepth != 0 || getSupportFragmentManager().getBackStackEntryCount() != 0 || (fragment != null && fragment.isVisible())) {
                super.onBackPressed();
            } else {
                // Only once, fall back to the home screen instead of leaving
                deepLinkDepth = 1;
                showHomeFragment();
            }
        } catch (Exception e) {
            try {
                super.onBackPressed();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }

    }

    public void loadSearchKeywords() {
        int keyVersion = AppSettings.prefs.getInt("searchKeywordsVersion", 0);

        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvc2VhcmNocHJlZGljdGlvbnMucGhw", 0));
        url += "?hversion=" + keyVersion;
        url += apiClient2.buildQueryParams();
        apiClient2.getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    JSONObject jObject = new JSONObject(new String(responseBody));
                    int newVersion = jObject.getInt("hversion");
                    if (newVersion != keyVersion) {
                        AppSettings.prefs.edit().putInt("searchKeywordsVersion", newVersion).apply();
                    } else
                        return;
                    JSONArray searchKeywords = jObject.getJSONArray("keys");
                    ArrayList<String> keys = new ArrayList<>();
                    for (int i = 0; i < searchKeywords.length(); i++) {
                        keys.add(searchKeywords.getString(i));
                    }

                    apiClient2.favoriteDb.clearKeywords();
                    apiClient2.favoriteDb.addKeywords(keys);
                    if (keys.size() != 0) {
                        searchBox.clearSearchable();
                        new SearchKeywordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {

        final String url;
        public UrlFetchTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
        }



        protected void handleResult(Void aVoid) {

        }

        protected Void fetchPage(Void... params) {
            apiClient2.getSyncClient().get(url,new FetchResponseHandler());
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {


            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }

        private class FetchResponseHandler extends AsyncHttpResponseHandler {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }
    }


}
