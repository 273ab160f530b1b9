// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers the logged-in account's requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread; a location is an object with its name, as the Graph API gives it. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle account = accessToken.getAccount();
                String fields = parameters.getString("fields", "id,name");
                JSONObject me = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        if (account.getString(field) != null) {
                            me.put(field, field.equals("location")
                                    ? new JSONObject().put("name", account.getString(field)) : account.getString(field));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // The response never carries an error here, unlike the Graph API on a failed
                // request.
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
