// Stand-in for the Facebook SDK's AppEventsLogger: app activations are recorded nowhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
