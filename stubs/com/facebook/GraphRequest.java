package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Graph API request (Facebook's servers are not reached here). The "me" request
 * answers, on the main thread, with the requested fields of the profile that the token's sign-in
 * result carried; a token without a profile gets an error.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.profile == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("An active access token must be used")));
                    return;
                }
                JSONObject me = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        if (token.profile.has(field)) {
                            me.put(field, token.profile.get(field));
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
