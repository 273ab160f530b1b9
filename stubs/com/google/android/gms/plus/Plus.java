// Stand-in for Google Play services' Plus: the current person is the account signed in through Auth, if any.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Plus.API");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            // Ignores the client and reads Auth.signedInAccount; the real API asks the connected
            // client.
            final GoogleSignInAccount account = Auth.signedInAccount;
            if (account == null) {
                return null;
            }
            return new Person() {
                @Override
                public String getId() {
                    return account.getId();
                }

                @Override
                public String getDisplayName() {
                    return account.getDisplayName();
                }

                @Override
                public Cover getCover() {
                    return null;
                }

                @Override
                public Image getImage() {
                    return account.getPhotoUrl() == null ? null : new Image() {
                        @Override
                        public String getUrl() {
                            return account.getPhotoUrl();
                        }
                    };
                }

                @Override
                public String getUrl() {
                    return null;
                }

                /** The account gives no gender. */
                @Override
                public int getGender() {
                    return -1;
                }
            };
        }
    };

    private Plus() {
    }
}
