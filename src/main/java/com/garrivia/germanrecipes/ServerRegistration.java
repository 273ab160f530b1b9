/*
 * Registers and unregisters the device's GCM id with the app's servers, using form-encoded POST
 * requests built by postForm. Registration sends the same parameter map to two endpoints, and both
 * must return 200 for an attempt to count. Failed attempts are retried with a doubling, randomized
 * delay. Progress is reported through MessageBroadcaster, and success is recorded both in
 * GCMRegistrar and in a shared preference flag.
 */
package com.garrivia.germanrecipes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.MessageBroadcaster;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to register the device with the server.
 */
public final class ServerRegistration {

    /**
     * Total tries per registration, so at most four sleeps happen between them.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint endpoint to post the request to.
     * @param params   request parameters.
     * @throws IOException propagated from POST, or if the server returns an HTTP error code.
     */
    private static void postForm(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
            // The URL may be rewritten by AppSettings before it is used.
            url = AppSettings.routeToServer(url);
        } catch (MalformedURLException e) {
            // An unchecked exception, so the IOException retry loop in registerDevice does not
            // retry it; only that method's outer catch handles it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {

            Map.Entry<String, String> param = iterator.next();
            // Only values are percent-encoded, and keys go in raw. String.valueOf turns a null
            // value into the text null; for example, a missing email posts email=null.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The declared length must equal the bytes written, or the write fails.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than exactly 200, including 201 or 204, counts as a failure and
            // triggers a retry.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Random number generator.
     */
    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     */
    public static void registerDevice(Context context, final String regId) {
        // Registration is skipped while there is no real cookbook id: null, empty, or the literal
        // default.
        if((AppSettings.cookbookId == null) || (AppSettings.cookbookId.isEmpty()) || (AppSettings.cookbookId.equals("default"))) return;
        try {
            Log.i("The CookBook", "registering device (regId = " + regId + ")");
            String serverUrl = MessageBroadcaster.serverUrl;
            String userServiceUrl = MessageBroadcaster.userServiceUrl;
            Map<String, String> params = new HashMap<>();
            params.put("regId", regId);
            params.put("email", AppSettings.email);
            params.put("_id", AppSettings.cookbookId);
            params.put("appname", context.getPackageName());
            params.put("version", AppSettings.versionName);
            params.put("versioncode", AppSettings.versionCode + "");
            params.put("devid", Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
            params.put("simcountry", AppSettings.simCountry);
            params.put("lang", AppSettings.prefs.getString("lang", "en"));
            params.put("type", "gcm");
            params.put("country", context.getResources().getConfiguration().locale.getCountry());
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Overwrites the versioncode set above with the installed package's value. The
                // AppSettings value is kept only if the package lookup fails.
                params.put("versioncode", pInfo.versionCode + "");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The first delay is 2000 to 2999 ms and doubles after each failed try. A start of
            // 2500 gives sleeps of 2500, 5000, 10000 and 20000 ms.
            long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
            // Retry the registration a few times with exponential backoff.
            for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                try {
                    MessageBroadcaster.broadcastMessage(context, "");
                    postForm(serverUrl, params);
                    // Both endpoints must succeed. If the second fails, the whole attempt repeats,
                    // including the first post.
                    postForm(userServiceUrl, params);
                    // The device is marked registered only after both posts return 200.
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    MessageBroadcaster.broadcastMessage(context, "");
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("gcmUpdated", true).apply();
                    return;
                } catch (IOException e) {
                    // Retry on any error.
                    if (i == MAX_ATTEMPTS) {
                        // The last failure does not sleep, and control falls through to the final
                        // broadcast.
                        break;
                    }
                    try {
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        // Interrupted - exit.
                        Thread.currentThread().interrupt();
                        // Restores the interrupt flag and leaves without the final broadcast.
                        return;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
            // Reached only after all five attempts have failed.
            MessageBroadcaster.broadcastMessage(context, "");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregisterDevice(Context context, final String regId) {
        Log.i("The CookBook", "unregistering device (regId = " + regId + ")");
        // Unregistering posts only the regId to one endpoint and makes a single attempt with no
        // retry.
        String serverUrl = MessageBroadcaster.serverUrl + "/unregister";
        Map<String, String> params = new HashMap<>();
        params.put("regId", regId);
        try {
            postForm(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            MessageBroadcaster.broadcastMessage(context, "");
        } catch (IOException e) {
            // A broadcast goes out whether or not the post succeeded. A malformed URL still
            // escapes as IllegalArgumentException.
            MessageBroadcaster.broadcastMessage(context, "");
        }
    }

}
