// Stand-in for the Facebook SDK 3 Request (sign-in service): Graph requests answered from local data in memory, with
// no network. "me" is the signed-in user (what a test put in, else the app's signed-in user) and an edge such as "me/friends" a {"data":[..]} list: both hold what a
// test's own call put in (an edge with nothing put in is empty). A POST adds its parameters to the path's list, so
// a post to "me/feed" can be seen there.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.velvadex.android.storage.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static void putGraphObject(String graphPath, JSONObject object) {
        graph.put(graphPath, object);
    }

    public static JSONObject getGraphObject(String graphPath) {
        JSONObject object = graph.get(graphPath);
        if (object == null && "me".equals(graphPath) && UserInfo.getIsLoggedIn()) {
            // The app's own signed-in user stands for the Facebook user.
            try {
                object = new JSONObject().put("id", UserInfo.getUserId()).put("name", UserInfo.getUserName());
            } catch (JSONException e) {
                object = null;
            }
        }
        return object;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphObject me = response.getGraphObject();
                callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(new GraphUser(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    /**
     * Returns nothing here, while the SDK's executeAsync returns the RequestAsyncTask it starts.
     */
    public void executeAsync() {
        new RequestAsyncTask(this).execute();
    }

    void complete() {
        if (session == null || !session.isOpened()) {
            callback.onCompleted(new Response(null, new FacebookRequestError("The session is not open.")));
            return;
        }
        try {
            JSONObject node = getGraphObject(graphPath);
            if (node == null) {
                node = new JSONObject().put("data", new JSONArray());
            }
            if (httpMethod == HttpMethod.POST) {
                graph.put(graphPath, node);
                JSONArray data = node.getJSONArray("data");
                JSONObject post = new JSONObject().put("id", graphPath + "/" + data.length());
                for (String key : parameters.keySet()) {
                    post.put(key, parameters.getString(key));
                }
                data.put(post);
                // The answer is the whole stored post with all its parameters, while the Graph API
                // answers a post with only its id.
                node = post;
            }
            callback.onCompleted(new Response(new GraphObject(node), null));
        } catch (JSONException e) {
            callback.onCompleted(new Response(null, new FacebookRequestError(e.toString())));
        }
    }
}
