/*
 * Handles the install referrer broadcast. When the referrer string carries a utm_source, it queues
 * an asynchronous referral request tagged with the device id and that source. It then passes the
 * same intent on to Google Analytics' campaign receiver. Any exception thrown here is caught and
 * printed.
 */
package com.garrivia.germanrecipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.germanrecipes.settings.AppSettings;

import org.apache.http.Header;

/**
 * When using the Google Play Store app to install your app, any referrer
 * information is automatically sent to {@link com.google.android.gms.analytics.CampaignTrackingReceiver}.
 * If you also use your own receiver to listen for this action, you'll need to
 * send the information to the Google Analytics receiver manually.
 */
public class CTReceiver extends BroadcastReceiver {
    public CTReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrerString = intent.getStringExtra("referrer");
            AppSettings settings;
            try {
                settings = new AppSettings(context, null);
            } catch (Exception e) {
                e.printStackTrace();
                // With a null settings object, buildQueryParams below throws and the inner catch
                // absorbs it, so the request is still sent, just without those extra parameters.
                settings = null;
            }

            if (referrerString.contains("utm_source=") || referrerString.contains("utm_source%3D")) {
                // Only the key text is removed, so the rest is kept. For example,
                // utm_source=news&utm_medium=mail becomes the source news&utm_medium=mail, which
                // is appended raw and so adds its own query parameters.
                String source = referrerString.replace("utm_source=", "").replace("utm_source%3D", "");

                // refer friends
                AsyncHttpClient client = new AsyncHttpClient();
                AppSettings.routeToServer(client.getHttpClient());
                client.setTimeout(10000);

                String referUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9yZWZlcnJhbC9yZWZlcnJhbC5waHA=", Base64.DEFAULT));
                referUrl += "?devid=" + AppSettings.deviceId + "&src=" + source;

                try {
                    assert settings != null;
                    referUrl += settings.buildQueryParams();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both callbacks are empty, so the referral result is ignored and nothing waits
                // for it.
                client.get(referUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {}

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
                });
            }

            // Runs whether or not a source was found, right after the referral request is only
            // queued.
            new CampaignTrackingReceiver().onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
