/*
 * Intercepts navigation in a WebView hosted by MainActivity. shouldOverrideUrlLoading records each
 * address in the url field and sends app links to the search box or to
 * MainActivity.handleDeepLink. Other addresses pass a connectivity check before the WebView loads
 * them. The url field is shared with the retry button and with onPageFinished, which saves it to
 * the meal plan cache when the finished page carries "enableappcache=true". skipNetworkCheck turns
 * off both the connectivity gate and that caching.
 */
package com.garrivia.germanrecipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.Locale;

/**
 * WebViewClient that routes app links to search or deep link handling
 * and shows a retry dialog when there is no connection.
 */
public class PageWebViewClient extends WebViewClient {

    /**
     * Cast to Activity for the cancel button and to MainActivity for app links, so app-link
     * handling needs a MainActivity here.
     */
    Context context;
    /**
     * Holds the last address seen by shouldOverrideUrlLoading, or the constructor's address before
     * that; the retry button reloads it.
     */
    String url;
    WebView webView;
    ProgressWheel progressWheel;
    boolean skipNetworkCheck = false;
    AppSettings settings;

    public PageWebViewClient(Context context, String url, WebView webView, ProgressWheel progressWheel, boolean skipNetworkCheck, AppSettings settings) {
        this.context = context;
        this.url = url;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.skipNetworkCheck = skipNetworkCheck;
        this.settings = settings;
    }

    /**
     * The retry button checks the connection again and reopens this dialog while still offline.
     * The cancel button calls onBackPressed on the host activity.
     */
    private AlertDialog noConnectionDialog(String msg) {
        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(context.getString(R.string.no_connection)).setMessage(msg)
                .setPositiveButton(context.getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int id) {
                                try {
                                    // When skipNetworkCheck is true, retry always reloads,
                                    // whatever checkConnection returns.
                                    if (!AppSettings.checkConnection(context, true) && !skipNetworkCheck) {
                                        noConnectionDialog(context.getString(R.string.no_internet)).show();
                                    } else {
                                        progressWheel.setVisibility(View.VISIBLE);

                                        webView.setVisibility(View.VISIBLE);
                                        webView.loadUrl(url);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int id) {

                        try {
                            ((Activity) context).onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        return alertDialogBuilder.create();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        try {
            progressWheel.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The check reads the finished page's address, but the value saved is this.url, the
            // field last set by shouldOverrideUrlLoading or by the constructor.
            if (url.contains("enableappcache=true") && !skipNetworkCheck) {
                settings.mealPlanDb.saveCacheUrl(this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Left empty without calling super; the progress wheel is shown by the retry path and by the
     * code that starts the load.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }


    /**
     * Returns true for the "cookbook" scheme with host "app", or for http/https on
     * recipes.example or any of its subdomains. The host is lowercased with Locale.ROOT so the
     * comparison does not depend on the device locale. A URL with no scheme or no host is never an
     * app link.
     */
    private static boolean isAppLink(String urlString) {
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (scheme.equalsIgnoreCase("cookbook")) {
            return host.equals("app");
        }
        return (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && (host.equals("recipes.example") || host.endsWith(".recipes.example"));
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

        // Stored before any branch, so the retry button and onPageFinished use the latest address
        // even when this call returns early.
        this.url = urlString;

        try {
            // App links go to search or deep link handling, except those that contain
            // food.recipes.example or "/openurl/". Those fall through to the connection check
            // and load in the WebView as normal pages.
            if (urlString != null && isAppLink(urlString)
                    && !urlString.contains("food.recipes.example") && !urlString.contains("/openurl/")) {
                if (urlString.contains("/activatesearch") || urlString.contains("/activateVoiceSearch")) {
                    //open search bar
                    if (urlString.contains("/activateVoiceSearch")) {
                        try {
                            AppSettings.trackEvent("Voice assistant", " open deeplink- " + urlString, "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity)context).searchBox.startVoiceRecognition();
                    } else {
                        ((MainActivity) context).searchBox.revealFromMenuItem(R.id.action_search, ((MainActivity) context));
                        ((MainActivity)context).toolbar.setVisibility(View.GONE);
                        try {
                            AppSettings.trackEvent("Voice assistant", " open deeplink- " + urlString, "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return true;
                }

                // Other app links go to handleDeepLink with an empty second argument and false. A
                // null context falls through to the connection check instead.
                if (context != null) {
                    MainActivity.handleDeepLink(urlString, "", ((MainActivity) context).getSupportFragmentManager(), false);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When offline, the wheel and WebView are hidden, the retry dialog opens, and true stops
        // the load. Otherwise super decides, and by default the WebView loads the page itself.
        if (!AppSettings.checkConnection(context, true) && !skipNetworkCheck) {
            progressWheel.setVisibility(View.INVISIBLE);
            noConnectionDialog(context.getString(R.string.no_internet)).show();
            webView.setVisibility(View.INVISIBLE);
            // handled
            return true;
        }
        // not handled
        return super.shouldOverrideUrlLoading(view, urlString);

    }


}
