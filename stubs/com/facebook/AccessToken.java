// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook login (none is ever made).
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }
}
