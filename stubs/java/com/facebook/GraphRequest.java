/*
 * Stand-in for the Facebook SDK's Graph API requests (the Graph API can't be had): a request answers, at once, the
 * JSON a test set for its path (setResponse), or null.
 */
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final Map<String, JSONObject> sResponses = new HashMap<>();

    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /** A test's call: what the Graph API answers for the path */
    public static void setResponse(String graphPath, JSONObject json) {
        sResponses.put(graphPath, json);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        if (callback != null) {
            callback.onCompleted(new GraphResponse(sResponses.get(graphPath)));
        }
    }
}
