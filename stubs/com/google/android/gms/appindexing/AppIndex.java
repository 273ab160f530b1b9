// Stand-in for Google Play services' AppIndex: nothing is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = new Api<Api.ApiOptions.NoOptions>("AppIndex.APP_INDEX_API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        // 17 is the code of a call on a client that is not connected.
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return new PendingResult<Status>(new Status(17));
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return new PendingResult<Status>(new Status(17));
        }
    };

    private AppIndex() {
    }
}
