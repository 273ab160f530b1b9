// Stand-in for the old GCM client's GCMRegistrar: registration gives this install a random id, kept in the
// stand-in's preferences, and delivers it to the app as the GCM client does (a REGISTRATION broadcast).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static boolean registeredOnServer;

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.isEmpty()) {
            regId = UUID.randomUUID().toString();
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
        }
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra("registration_id", regId));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return registeredOnServer;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        // Kept only in memory, so it resets on restart; the GCM client keeps it in preferences.
        registeredOnServer = flag;
    }

    public static void onDestroy(Context context) {
    }
}
