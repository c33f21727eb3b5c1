// Stand-in for the Facebook SDK's GraphRequest (com.facebook): the "me" request, answered without
// network by LocalAccount (the Facebook account of this device) on a later main-thread turn.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    /** "fields": comma-separated names of the fields wanted (default id,name). */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String fields = parameters.getString("fields");
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = LocalAccount.me(accessToken, fields);
            GraphResponse response = new GraphResponse(
                    me != null ? null : new FacebookRequestError("Invalid OAuth access token."));
            if (callback != null) {
                callback.onCompleted(me, response);
            }
        });
    }
}
