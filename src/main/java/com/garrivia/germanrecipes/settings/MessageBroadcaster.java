/*
 * Holds two service addresses that are decoded from Base64 once, when the class is first loaded,
 * and sends text to receivers registered for a fixed broadcast action.
 */
package com.garrivia.germanrecipes.settings;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

public final class MessageBroadcaster {
public static final String serverUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9Z2NtX3JlZ2lzdGVy", Base64.DEFAULT));
public static final String userServiceUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvdXNlci5waHA=", Base64.DEFAULT));

    /**
     * The text travels in the intent extra named message; the intent names no component, so it
     * reaches only receivers that filter on that action.
     */
    public static void broadcastMessage(Context context, String message) {
        Intent intent = new Intent("com.garrivia.cookbook.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
