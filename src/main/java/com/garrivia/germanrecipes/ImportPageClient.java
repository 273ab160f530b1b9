/*
 * Watches the navigation of a WebView that runs a recipe import, and reads the outcome from the
 * URLs the import page redirects to. A failure page, a success page, or any other navigation away
 * from the starting URL is each logged to Flurry and to AppSettings' event tracking. Each of these
 * outcomes then changes the screen or closes the activity. Navigation to the starting URL itself
 * is left to the WebView.
 */
package com.garrivia.germanrecipes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class ImportPageClient extends WebViewClient {
    FragmentActivity activity;
    ProgressWheel progressWheel;
    RelativeLayout container;
    WebView webView;
    /**
     * Starting import URL. It is compared with each navigation target and is the source of the
     * site name that gets logged.
     */
    String url;
    AppSettings settings;
    String fallbackUrl;
    /**
     * Chooses how an unsupported site is handled: an in-place message layout when false, or the
     * external fallback URL when true.
     */
    Boolean openInBrowser;

    public ImportPageClient(FragmentActivity activity, String url, RelativeLayout container, WebView webView, ProgressWheel progressWheel, Boolean openInBrowser, AppSettings settings, String fallbackUrl) {
        super();
        this.activity = activity;
        this.url = url;
        this.container = container;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.openInBrowser = openInBrowser;
        this.settings = settings;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Hides the spinner once any page finishes loading, including intermediate pages.
        progressWheel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean returnBool = true;
        // Outcomes are detected by substring, so any URL that contains these paths, including in
        // its query, matches.
        if (url.contains("super/unsupported.php")) {
            if (!openInBrowser) {
                // Swaps the WebView for the container layout, which stays on screen while the
                // activity remains open.
                container.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                Map<String, String> params = new HashMap<>();
                params.put("success/failure", "failure");
                params.put("url", this.url);
                FlurryAgent.logEvent("Import Success/Failure", params);
                try {
                    String siteName = this.url;
                    try {
                        // Extracts the imported site. For example,
                        // host/import.php?u=site.com&email=x splits to site.com. Without .php?u=
                        // the index 1 lookup throws, and siteName stays the full URL.
                        siteName = this.url.split("\\.php\\?u=")[1].split("&email")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppSettings.trackEvent("Forking", "Import failed", siteName, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "Unsupported url, redirecting to browser!", Toast.LENGTH_SHORT).show();
                AppSettings.openUrl(fallbackUrl, activity);
                // Closes the import screen after handing the user to the browser.
                activity.finish();
            }
        } else {
            if (url.contains("super/success.php")) {
                progressWheel.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.GONE);
                Intent intent = new Intent(activity, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and removes the activities
                // above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("deeplinkURL", "recipes.example/viewforks");
                intent.putExtra("tag", AppSettings.importTitle);
                // Finishing before startActivity still works, because the activity object stays
                // valid until it is destroyed.
                activity.finish();
                activity.startActivity(intent);
                Map<String, String> params = new HashMap<>();
                params.put("success/failure", "success");
                params.put("url", this.url);
                FlurryAgent.logEvent("Import Success/Failure", params);
                try {
                    String siteName = this.url;
                    try {
                        siteName = this.url.split("\\.php\\?u=")[1].split("&email")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppSettings.trackEvent("Forking", "Import success", siteName, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!this.url.equals(url) && !this.url.equals("about:blank")) {
                Map<String, String> params = new HashMap<>();
                params.put("success/failure", "unknown");
                params.put("url", this.url);
                FlurryAgent.logEvent("Import Success/Failure", params);
                try {
                    String siteName = this.url;
                    try {
                        siteName = this.url.split("\\.php\\?u=")[1].split("&email")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppSettings.trackEvent("Forking", "Import status unknown", siteName, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.finish();
            } else {
                // The base WebViewClient returns false, which lets the WebView load the URL
                // itself.
                returnBool = super.shouldOverrideUrlLoading(view, url);
            }
        }
        // True in every handled branch, so the WebView does not load the success, failure or other
        // intercepted URL.
        return returnBool;
    }
}
