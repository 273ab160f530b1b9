// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook login, holding the account that the login screen returned.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private final Bundle account;

    public AccessToken(Bundle account) {
        this.account = account;
    }

    Bundle getAccount() {
        return account;
    }
}
