// Stand-in for Google Play services' AdRequest: a request that no ad ever answers.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code an ad listener hears when no ad is served. */
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
