// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK. Answers from the configured stand-in user
// (FacebookSdk): "/me" or "/{id}" (fields id, name, email), "/me/friends" and "/me/invitable_friends" ({"data":[{id,
// name}]}); a missing or foreign token gives a Graph error (code 190). No network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(accessToken, graphPath, parameters, httpMethod, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        // httpMethod is ignored: every path is answered as a read, where the SDK sends the request
        // with that method.
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        try {
            return answer();
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    /** Runs off the main thread and calls the callback on the main thread. */
    public void executeAsync() {
        // Returns nothing, where the SDK hands back the GraphRequestAsyncTask it starts.
        new Thread(() -> {
            final GraphResponse response = executeAndWait();
            if (callback != null)
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse answer() throws JSONException {
        String[] user = FacebookSdk.standInUser();
        if (accessToken == null || user == null || !user[0].equals(accessToken.getUserId()))
            return error(190, "Invalid OAuth access token.");
        String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
        if (path.equals("/me/friends") || path.equals("/me/invitable_friends")) {
            JSONArray data = new JSONArray();
            for (String[] friend : FacebookSdk.standInFriends())
                data.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
            return ok(new JSONObject().put("data", data));
        }
        if (path.equals("/me") || path.equals("/" + user[0])) {
            String fields = parameters == null ? null : parameters.getString("fields");
            List<String> wanted = Arrays.asList((fields == null ? "id,name" : fields).split(","));
            JSONObject me = new JSONObject();
            if (wanted.contains("id")) me.put("id", user[0]);
            if (wanted.contains("name")) me.put("name", user[1]);
            if (wanted.contains("email") && !user[2].isEmpty()) me.put("email", user[2]);
            return ok(me);
        }
        return error(803, "Unknown path components: " + graphPath);
    }

    private static GraphResponse ok(JSONObject json) {
        return new GraphResponse(json, json.toString());
    }

    private static GraphResponse error(int code, String message) {
        String raw;
        try {
            raw = new JSONObject().put("error", new JSONObject().put("message", message).put("code", code)).toString();
        } catch (JSONException e) {
            raw = "{}";
        }
        return new GraphResponse(null, raw);
    }
}
