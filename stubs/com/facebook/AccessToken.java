// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook login, holding the account that the login
// screen returned. The current token is kept in the stand-in's own preferences, so that it outlives a restart.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public final class AccessToken {
    private static final String PREFERENCES = "com.facebook.AccessToken";
    private static Context context;
    private static AccessToken current;
    private final Bundle account;

    public AccessToken(Bundle account) {
        this.account = account;
    }

    Bundle getAccount() {
        return account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current (null: none), keeps it and reports the change to the started trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (context != null) {
            SharedPreferences.Editor kept = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear();
            if (token != null) {
                for (String key : token.account.keySet()) {
                    kept.putString(key, token.account.getString(key));
                }
            }
            kept.commit();
        }
        if (old != token) {
            AccessTokenTracker.report(old, token);
        }
    }

    /** Reads the token that an earlier start kept. */
    static void load(Context appContext) {
        context = appContext;
        Map<String, ?> kept = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll();
        Bundle account = new Bundle();
        for (Map.Entry<String, ?> entry : kept.entrySet()) {
            account.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        current = kept.isEmpty() ? null : new AccessToken(account);
    }
}
