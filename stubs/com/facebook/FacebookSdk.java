// Stand-in for the Facebook SDK's FacebookSdk: initializing reads the current token that an earlier start kept.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        AccessToken.load(applicationContext);
    }
}
