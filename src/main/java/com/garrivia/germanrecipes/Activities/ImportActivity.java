/*
 * Builds an import address from the launching intent and loads it in a WebView whose page events
 * go to ImportPageClient. onCreate prepares the progress features, an AppSettings with an
 * analytics tracker, the title and JavaScript. It then calls handleIntent, which fills url,
 * sourceHash, isDeepLink and deepLinkUrl, and startImport, which acts on them. loadRecipeUrl
 * checks for an active network before each load and logs the import. With no network it shows a
 * dialog whose retry button calls loadRecipeUrl again. A failure while reading the intent or
 * starting the import finishes the activity.
 */
package com.garrivia.germanrecipes.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.AnalyticsApplication;
import com.garrivia.germanrecipes.ImportPageClient;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ImportActivity extends AppCompatActivity {

    /**
     * Created in onCreate before handleIntent runs, because every branch of handleIntent calls
     * buildQueryParams on it.
     */
    AppSettings utils;
    ProgressWheel progressWheel;
    RelativeLayout importFailedLayout;


    WebView webView;
    /**
     * Stays empty until handleIntent fills it; startImport finishes the activity when it is still
     * empty.
     */
    String url = "";
    Boolean isDeepLink = false;
    String deepLinkUrl = "";
    /**
     * Starts with "#" once set, and goes into the label of the tracked import event.
     */
    String sourceHash = "";


    /**
     * The dialog cannot be cancelled, so the user must either retry, which runs loadRecipeUrl and
     * its network check again, or exit, which finishes the activity.
     */
    private AlertDialog noConnectionDialog(String msg) {
        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.no_connection)).setMessage(msg)
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int id) {

                                loadRecipeUrl();


                            }
                        });

        alertDialogBuilder.setNegativeButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int id) {

                        finish();

                    }
                });
        return alertDialogBuilder.create();
    }

    /**
     * Chooses one of three sources for the address. A SEND intent supplies its shared text, a VIEW
     * intent supplies its data URI, and any other intent supplies its "url" and optional "source"
     * extras. Each branch builds the same shape: decoded prefix, then the target, then
     * buildQueryParams, then a source parameter.
     */
    public void handleIntent() {

        try {
            String action = getIntent().getAction();
            if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
                // The shared text is URL-encoded because it becomes a query value; for example "a
                // b&c" becomes "a+b%26c", so its own "&" cannot split the outer query.
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9zdXBlci93ZWIucGhwP3U9", 0)) + URLEncoder.encode(getIntent().getStringExtra(Intent.EXTRA_TEXT), "UTF-8") + utils.buildQueryParams() + "&source=browserShare";
                sourceHash = "#browserShare";
                if (getIntent().getStringExtra(Intent.EXTRA_TEXT).equals(null)) {
                    url = "";
                }
            } else if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Uri data = getIntent().getData();
                // Only the scheme, host and path are kept, so any query string or fragment on the
                // incoming link is dropped. An intent with no data throws here, and the outer
                // catch finishes the activity.
                URL reconstructedURL = new URL(data.getScheme(), data.getHost(), data.getPath());
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9zdXBlci93ZWIucGhwP3U9", 0)) + reconstructedURL.toString() + utils.buildQueryParams() + "&source=deepLink";
                sourceHash = "#deepLink";
                if (reconstructedURL.toString().equals(null)) {
                    url = "";
                } else {
                    // These two values are handed to ImportPageClient by startImport.
                    isDeepLink = true;
                    deepLinkUrl = reconstructedURL.toString();
                }
            } else {
                try {
                    String params = "";
                    try {
                        // A failure while reading "source" only empties params, and the import
                        // still goes ahead without a source parameter.
                        if (getIntent().hasExtra("source")) {
                            params = "&source=" + getIntent().getStringExtra("source");
                            sourceHash = "#" + getIntent().getStringExtra("source");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        params = "";
                    }
                    // With no "url" extra, getStringExtra returns null, so the check on the next
                    // line throws and the enclosing catch finishes the activity.
                    url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9zdXBlci93ZWIucGhwP3U9", 0)) + getIntent().getStringExtra("url") + utils.buildQueryParams() + params;

                    if (getIntent().getStringExtra("url").equals(null)) {
                        url = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Rejects a null url, an empty one or the literal text "null". The client is installed before
     * loadRecipeUrl so that the first load's page events already reach it.
     */
    public void startImport() {
        try {
            if (url != null && !url.equals("null") && !url.isEmpty()) {
                webView.setWebViewClient(new ImportPageClient(this, url, importFailedLayout, webView, progressWheel, isDeepLink, utils, deepLinkUrl));
                loadRecipeUrl();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    void loadRecipeUrl() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no default network, so no load is tried.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            noConnectionDialog(getString(R.string.no_internet)).show();
        } else {
            try {
                // The wheel is shown, the failure layout is hidden and the WebView is shown again,
                // so a retry after a failed import brings the page back into view.
                progressWheel.setVisibility(View.VISIBLE);

                importFailedLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                webView.loadUrl(url);

                Map<String, String> logParams = new HashMap<>();
                logParams.put("url", url);
                logParams.put("country", AppSettings.simCountry);
                logParams.put("language", AppSettings.language);

                FlurryAgent.logEvent("Forking a Recipe", logParams);
                String importedUrl = "";
                try {
                    // Takes the text after ".php?u=" and cuts it at "&email"; for an address of
                    // the form P.php?u=T&email=E this yields T. With no ".php?u=" the [1] index
                    // throws, and the whole url is logged instead.
                    importedUrl = url.split("\\.php\\?u=")[1].split("&email")[0];
                } catch (Exception e) {
                    importedUrl = url;
                    e.printStackTrace();
                }
                // sourceHash already begins with "#", so a deep link gives the label "New recipe
                // import ##deepLink".
                AppSettings.trackEvent("Forking", "New recipe import #" + sourceHash, importedUrl, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so both calls come
        // ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_fragment_layout);
        setSupportProgressBarIndeterminateVisibility(true);
        setSupportProgressBarVisibility(true);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // If the tracker lookup fails, AppSettings is still built, with a null tracker.
        Tracker mTracker = null;
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        utils = new AppSettings(this, mTracker);


        try {
            // getExtras returns null for an intent without extras; the outer catch then falls back
            // to the default title.
            if (getIntent().getExtras().containsKey("title")) {
                try {
                    setTitle(getIntent().getStringExtra("title"));
                } catch (Exception e) {
                    setTitle(getString(R.string.import_title_shown));
                    e.printStackTrace();
                }
            } else {
                setTitle(getString(R.string.import_title_shown));
            }
        } catch (Exception e) {
            try {
                setTitle(getString(R.string.import_title_shown));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        importFailedLayout = (RelativeLayout) findViewById(R.id.rel_import_failed);
        webView = (WebView) findViewById(R.id.webView_main);

        // JavaScript is switched on before handleIntent and startImport run, so the first load
        // already has it.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {

                    setProgress(progress * 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        FlurryAgent.logEvent("Forking Recipe Page #importactivity");

        // handleIntent must run before startImport, and both must come after findViewById, because
        // startImport passes webView, importFailedLayout and progressWheel to the client.
        handleIntent();
        startImport();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow simply finishes this activity; it does not navigate to a parent.
        if (id == android.R.id.home)

        {
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

}
