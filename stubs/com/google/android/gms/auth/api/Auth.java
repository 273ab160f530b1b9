// Stand-in for Google Play services' Auth: a Google sign-in succeeds with the account that the account chooser's
// result Intent carries (extras "id", "email", "displayName", "photoUrl"); the chooser itself is the host's part.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    /** The account of the last successful sign-in, null when signed out; Plus answers for it. */
    public static GoogleSignInAccount signedInAccount;

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                // No account came back: 12501 is the code of a cancelled sign-in.
                return new GoogleSignInResult(null, new Status(12501));
            }
            signedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("displayName"), data.getStringExtra("photoUrl"));
            return new GoogleSignInResult(signedInAccount, new Status(0));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            signedInAccount = null;
            return new PendingResult<Status>(new Status(0));
        }
    };

    private Auth() {
    }
}
