// Stand-in for Facebook's GraphRequest. The Graph API can't be reached: "me" answers the test
// account's fields (see FacebookSdk) under their Graph API names, and a delete answers empty.
// Callbacks come on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final Callback callback;
    private final GraphJSONObjectCallback objectCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(Callback callback, GraphJSONObjectCallback objectCallback) {
        this.callback = callback;
        this.objectCallback = objectCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        // The token is ignored here, and the answer comes from the test account alone.
        return new GraphRequest(null, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(callback, null);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (objectCallback != null) {
                    JSONObject me = me();
                    objectCallback.onCompleted(me, new GraphResponse(me));
                } else {
                    callback.onCompleted(new GraphResponse(new JSONObject()));
                }
            }
        });
    }

    private JSONObject me() {
        JSONObject account = FacebookSdk.getTestAccount();
        if (account == null) {
            // With no test account, the callback gets null as the object and as the response's
            // JSON, with no error; the SDK would report a request error instead.
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (!account.isNull(field)) {
                    me.put(field, account.get(field));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
