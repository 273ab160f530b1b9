// Stand-in for the Google Now auth library's NowAuthService: there is no Now service to give an auth code.
package com.google.android.now;

import android.content.Context;

import java.io.IOException;

public final class NowAuthService {
    private NowAuthService() {
    }

    public static String getAuthCode(Context context, String webClientId) throws IOException,
            TooManyRequestsException, DisabledException, UnauthorizedException, HaveTokenAlreadyException {
        // Always throws, so callers only ever reach their IOException branch.
        throw new IOException("The Google Now auth service is not available");
    }

    public static class TooManyRequestsException extends Exception {
    }

    public static class DisabledException extends Exception {
    }

    public static class UnauthorizedException extends Exception {
    }

    public static class HaveTokenAlreadyException extends Exception {
        private final String accessToken;

        public HaveTokenAlreadyException(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
