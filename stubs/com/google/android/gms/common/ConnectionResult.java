// Stand-in for Google Play services' ConnectionResult: the outcome of a connection that never happens.
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the real ConnectionResult.
 */
public final class ConnectionResult {
    ConnectionResult() {
    }
}
