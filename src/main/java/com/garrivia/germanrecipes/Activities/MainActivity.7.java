package com.garrivia.germanrecipes.Activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.x;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quinny898.library.persistentsearch.SearchBox;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.GridState;
import com.garrivia.germanrecipes.grid.InAppPurchaseFragment;
import com.garrivia.germanrecipes.settings.AppSettings;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends android.support.v7.app.c_2 implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {
    public static boolean interstitialShown = false;
    public static int launchCount = 0;
    public static int launchCount2 = 0;
    private static Context currentContext = null;
    static int shownAdCount = 0;
    private InterstitialAd adMobInterstitial2;
    boolean isReceiverRegistered = false;
    com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    int clickCount = 0;
    boolean adDisabled = false;
    String extraData = "";
    ImageLoader imageLoader = null;
    Dialog dialog = null;
    boolean handled = false;

    Tracker analyticsTracker;
    public GoogleApiClient googleApiClient2;
    public AdSize adSize;
    private CharSequence drawerTitle;
    public com.google.firebase.a.a_2 analytics;

    public FloatingActionButton fab;
    public SearchBox searchBox;
    public NavigationView navigationView;
    public BackgroundTask backgroundTask;
    public Toolbar toolbar = null;
    private com.google.firebase.b.a_2 remoteConfig;
    public AppSettings apiClient2;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grid, menu);

        return true;
    }




    @Override
    public void onDestroy() {
        try {
            // Every cleanup step has its own try block, so a failure in one, such as apiClient2
            // being null, does not skip the later ones.
            AppSettings.activityDestroyed = true;
            apiClient2.recipeDb.closeDb();
            apiClient2.cacheDb.close();
            apiClient2.mealPlanDb.close();
            GridState.active = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            currentContext = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // unbindService throws if the connection was never bound; the catch keeps that from
            // stopping the rest of onDestroy.
            unbindService(serviceConnection);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            interstitialShown = false;
            clearCookies(MainActivity.this);


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (adMobInterstitial2 != null) {
                adMobInterstitial2.destroy();
            }
        } catch (Exception c) {
            c.printStackTrace();
        }


        // super.onDestroy runs last, after all resources are released.
        super.onDestroy();
    }
    public class UrlFetchTask extends AsyncTask<Void, Void, Void>
    {
        final String url;

        private class FetchResponseHandler extends AsyncHttpResponseHandler
        {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            }

        }
        public UrlFetchTask(String url1)
        {
            url=url1;
        }

        @Override

        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... dummy) {
            // The request is issued from the background thread, and both response callbacks are
            // empty, so the result is ignored.
            apiClient2.getSyncClient().get(url, new FetchResponseHandler());
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {

        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

        try {
            // When the Facebook ad fails, the AdMob interstitial is shown if it is ready and no ad
            // is currently on screen; otherwise a new load is started.
            if (adMobInterstitial.isLoaded() && !adDisabled) {
                adMobInterstitial.show();

            } else {
                loadInterstitialAd();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            // adDisabled is true only while an interstitial is displayed, and it blocks the
            // fallback in onError.
            adDisabled = false;


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

        try {
            adDisabled = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        switch (item.getItemId()) {
            case android.R.id.home:
                try {

                    onBackPressed();

                } catch (Exception c2) {
                    c2.printStackTrace();
                }


                return true;
            case R.id.action_search:
                showSearch();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {

        try
        {
            // currentContext is non-null only between onResume and onPause, so other code can
            // check whether this activity is in the foreground.
            currentContext=null;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 331:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }

            default:
                break;
        }
    }

    @Override
    protected void onResume() {


        try {
            // apiClient2 is created lazily here, and only once. Methods that use it before the
            // first onResume depend on it being set somewhere else.
            if (apiClient2 == null) {
                apiClient2 = new AppSettings(MainActivity.this, analyticsTracker);

            }
        } catch (Exception c) {
            c.printStackTrace();
        }
        try {
            currentContext = MainActivity.this;

        } catch (Exception c) {
            c.printStackTrace();
        }


        super.onResume();

    }

    @Override
    protected void onStart() {

        try {
            // A Flurry session spans onStart to onStop. The flurry_id string resource must exist.
            FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        super.onStart();
    }
    @Override
    protected void onStop() {
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
    public AlertDialog buildNoConnectionDialog() {
        // The dialog is not cancelable, so the user must either retry or exit.
        return new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Retry checks the connection again. If it is still down, a fresh
                                // dialog is shown, since this one closes on click.
                                if (!AppSettings.checkConnection(MainActivity.this, true)) {


                                    buildNoConnectionDialog().show();
                                } else {


                                    // Once a connection is back, the app config is fetched on the
                                    // thread pool so it runs in parallel with other AsyncTasks.
                                    new AppConfigFetchTask("?type=newApp").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }
                            }
                        })
                .setNegativeButton(getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                            }
                        }).create();
    }

    public boolean maybeShowInterstitialOnCountA() {
        if (AppSettings.isPremium)
            return false;
        try {


            launchCount++;

            // Interstitials are gated by a launch counter: with adFrequency 3, the first two calls
            // return false and the third goes on to show something.
            if (launchCount < AppSettings.adFrequency)
                return false;
            // Both counters are reset, so a hit on either path restarts the count on the other
            // path as well.
            launchCount = 0;
            launchCount2 = 0;

            Fragment fragment = null;


            // now and then the premium offer is shown instead of an ad
            if (new Random().nextInt(8) == 5&& AppSettings.premiumOptionAvailable&& AppSettings.checkConnection(getApplicationContext(), true)) {
                shownAdCount++;


                try {
                    AppSettings.trackEvent("Inapp from interstitial", "Interstitial", AppSettings.trackingLabel, false);
                } catch (Exception f) {
                    f.printStackTrace();

                }
                try {
                    fragment = new InAppPurchaseFragment();
                    x fr = null;

                    fr = getSupportFragmentManager().a();

                    try {
                        fr.a(android.R.anim.fade_in, android.R.anim.fade_out);

                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    Bundle myData=new Bundle();
                    // The "from" argument tells InAppPurchaseFragment that it was opened in place
                    // of an interstitial.
                    myData.putSerializable("from","Interstitial");
                    fragment.setArguments(myData);
                    fr.b(R.id.frame_container, fragment);

                    fr.a(getString(R.string.premium_title));
                    fr.b();
                    // True is returned only when the premium fragment was set up; every ad path
                    // returns false, even when an ad is shown.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;

            } else {

                // This package name loads a Facebook interstitial instead of the AdMob one.
                if (getPackageName().equals("com.samplefoods.cakerecipes")) {
                    loadFacebookInterstitial();
                    shownAdCount++;
                } else if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                    shownAdCount++;
                } else
                    loadInterstitialAd();

                return false;
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return false;

    }

    public void showInterstitialAd() {
        try {

            // Unlike the counted variants, this method ignores counters and the premium offer.
            // interstitialShown is set only when an ad is actually shown or loaded for display.
            if (!AppSettings.isPremium && getPackageName().equals("com.samplefoods.cakerecipes")) {

                loadFacebookInterstitial();
                interstitialShown = true;
            } else if (!AppSettings.isPremium && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
                interstitialShown = true;
            } else
                loadInterstitialAd();


        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    public boolean maybeShowInterstitialOnCountB() {
        if (AppSettings.isPremium)
            return false;
        try {

            launchCount2++;

            // The same scheme as maybeShowInterstitialOnCountA, counted separately against
            // adFrequency2; it resets both counters the same way.
            if (launchCount2 < AppSettings.adFrequency2)
                return false;
            launchCount2 = 0;
            launchCount = 0;


            Fragment fragment = null;


            // now and then the premium offer is shown instead of an ad
            if (new Random().nextInt(8) == 5 && AppSettings.premiumOptionAvailable && AppSettings.checkConnection(getApplicationContext(), true)) {
                shownAdCount++;


                try {
                    AppSettings.trackEvent("Inapp from interstitial", "Interstitial", AppSettings.trackingLabel, false);
                } catch (Exception f) {
                    f.printStackTrace();

                }


                try {
                    fragment = new InAppPurchaseFragment();

                    x fr = null;

                    fr = getSupportFragmentManager().a();

                    try {
                        fr.a(android.R.anim.fade_in, android.R.anim.fade_out);

                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    Bundle myData=new Bundle();
                    myData.putSerializable("from","Interstitial");
                    fragment.setArguments(myData);
                    fr.b(R.id.frame_container, fragment);
                    fr.a(getString(R.string.premium_title));
                    fr.b();
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;

            } else {

                if (getPackageName().equals("com.samplefoods.cakerecipes")) {
                    loadFacebookInterstitial();
                    shownAdCount++;
                } else if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                    shownAdCount++;
                } else
                    loadInterstitialAd();

                return false;
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return false;

    }

    @Override
    public void setTitle(CharSequence title) {
        drawerTitle = title;
        // The title is applied only when the value returned by b() is non-null; drawerTitle keeps
        // it either way.
        if (b() != null)
            b().a(drawerTitle);
    }

    public void fetchPremiumFeatures() {
        try {
            apiClient2.getAsyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWZlYXR1cmVz", Base64.DEFAULT)) + apiClient2.buildQueryParams(), new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {


                }

                @Override
                public void onRetry(int retryNo) {


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    try {

                        if (responseBody != null) {
                            JSONObject jObj = new JSONObject(new String(responseBody));

                            String onel=jObj.getString("oneliner");
                            // A missing or empty "oneliner" value, or the literal "none", turns
                            // the premium option off, both in memory and in saved prefs.
                            if(onel!=null && !onel.isEmpty() && !onel.equals("none"))
                            {
                                AppSettings.premiumOptionAvailable = true;
                                AppSettings.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", true).apply();
                            }
                            else
                            {
                                AppSettings.premiumOptionAvailable = false;
                                AppSettings.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", false).apply();
                            }
                            // A missing "features" array throws JSONException, which is caught
                            // below; the premium flag above is already set by then.
                            JSONArray jsonAr = jObj.getJSONArray("features");
                            ArrayList<String> imgs = new ArrayList<>();
                            ArrayList<String> desc = new ArrayList<>();
                            ArrayList<String> descsub = new ArrayList<>();
                            for (int a = 0; a < jsonAr.length(); a++) {
                                JSONObject myFeature = jsonAr.getJSONObject(a);
                                imgs.add(myFeature.getString("img"));

                                // preload the feature image into the cache
                                imageLoader.loadImage(myFeature.getString("img"), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {


                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });


                                desc.add(myFeature.getString("text"));
                                descsub.add(myFeature.getString("sub"));


                            }

                            JSONObject idobj = jObj.getJSONObject("ids");
                            // The month and year ids are saved in pairs in this order. A missing
                            // "year" still leaves the monthly id updated.
                            try {
                                AppSettings.monthlyId = idobj.getString("month");
                                AppSettings.prefs.edit().putString("monthlyID", idobj.getString("month")).apply();
                                AppSettings.annualId = idobj.getString("year");
                                AppSettings.prefs.edit().putString("annualID", idobj.getString("year")).apply();
                            } catch (JSONException exc) {
                                exc.printStackTrace();
                            }
                            // A response is cached only when it lists at least one feature, so an
                            // empty list keeps the earlier cached copy.
                            if (jsonAr.length() > 0) {
                                apiClient2.mealPlanDb.saveResponse(new String(responseBody), AppSettings.premiumFeaturesKey);

                            }

                            // The sync task runs even when the features list is empty.
                            new FeatureSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }


                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {


                }

            });

        } catch (Exception exc) {
            exc.printStackTrace();
        }


    }


    public void fetchRemoteConfig() {
        try {
            long cacheExpiration = 3600; // 1 hour in seconds.
            // When this settings check is true, the cache expiry drops from 3600 seconds to 0, so
            // every fetch goes to the server.
            if (remoteConfig.c().getConfigSettings().a()) {
                cacheExpiration = 0;
            }

            remoteConfig.a(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        try {
                            remoteConfig.b();
                            // Zero means "not set": a missing or non-numeric retry_limit leaves
                            // maxTrials unchanged.
                            int someNumber = 0;
                            String inviteUrl = null;

                            try {
                                someNumber = Integer.parseInt(remoteConfig.a("retry_limit"));
                            } catch (Exception f2) {
                                f2.printStackTrace();
                            }

                            try {
                                inviteUrl = remoteConfig.a("invite_image_url");
                            } catch (Exception f2) {
                                f2.printStackTrace();
                            }
                            try {
                                // The result of this lookup is discarded.
                                remoteConfig.a("enable_native_ad");
                            } catch (Exception f2) {
                                f2.printStackTrace();
                            }


                            if (someNumber != 0) {
                                try {
                                    AppSettings.maxTrials = someNumber;
                                    AppSettings.prefs.edit().putInt("maxtrials", someNumber).apply();
                                } catch (Exception f2) {
                                    f2.printStackTrace();
                                }
                            }

                            try {
                                // A null or empty invite URL keeps the previously stored
                                // inviteImageUrl.
                                if (inviteUrl != null && !inviteUrl.isEmpty()) {

                                    AppSettings.inviteImageUrl = inviteUrl;
                                    AppSettings.prefs.edit().putString("invite_imgurl", inviteUrl).apply();
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }


                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }

                }
            });

        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }


    public void sendAppInvite() {
        try {
            Intent intent = new AppInviteInvitation.IntentBuilder("Invite your friends")
                    .setMessage("Found this awesome cooking app")
                    .setDeepLink(Uri.parse("http://recipes.example/homepage"))
                    .setCustomImage(Uri.parse(AppSettings.inviteImageUrl))
                    .setCallToActionText("Download now")
                    .build();
            // 612 is the request code under which the invite result comes back.
            startActivityForResult(intent, 612);
            try {
                AppSettings.trackEvent("AppInvite", "User clicked on app invite", AppSettings.trackingLabel, true);

            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

}
