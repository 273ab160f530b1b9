// Stand-in for the old GCM client's GCMRegistrar: registration never yields an id.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private static boolean registeredOnServer;

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return registeredOnServer;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        registeredOnServer = flag;
    }

    public static void onDestroy(Context context) {
    }
}
