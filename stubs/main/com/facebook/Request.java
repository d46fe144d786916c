// Stand-in for the Facebook SDK 3.x class com.facebook.Request. It answers the two Graph paths
// the app asks for from a profile file, stubs/facebook-profile.json (id, name, email, picture):
// "me" gives the profile (email only when the session holds the email permission) and
// "/me/picture" gives {"data": {"url": ...}}, the picture path resolved next to the profile file.
// A session that is not open gets an error, as the Graph API answers without a valid token.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs answer() on the AsyncTask thread pool through executeAsync and hands the Response to the
 * callback on the main thread; newMeRequest wraps its GraphUserCallback so that it receives the
 * response's graph object together with the response.
 */
public class Request {
    static final File PROFILE = new File("stubs/facebook-profile.json");

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new MeCallback(callback));
    }

    /**
     * The SDK's executeAsync returns the RequestAsyncTask it starts; this stub returns nothing.
     */
    public void executeAsync() {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return answer();
            }

            @Override
            protected void onPostExecute(Response response) {
                callback.onCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        try {
            JSONObject profile = new JSONObject(new String(Files.readAllBytes(PROFILE.toPath()), StandardCharsets.UTF_8));
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (path.equals("me")) {
                JSONObject me = new JSONObject();
                me.put("id", profile.getString("id"));
                me.put("name", profile.getString("name"));
                if (session.isPermissionGranted("email")) {
                    me.put("email", profile.getString("email"));
                }
                return new Response(me, null);
            } else if (path.equals("me/picture")) {
                URI base = PROFILE.getAbsoluteFile().getParentFile().toURI();
                JSONObject data = new JSONObject();
                data.put("url", base.resolve(profile.getString("picture")).toString());
                data.put("is_silhouette", false);
                if (parameters.containsKey("width")) data.put("width", Integer.parseInt(parameters.getString("width")));
                if (parameters.containsKey("height")) data.put("height", Integer.parseInt(parameters.getString("height")));
                if (parameters.getBoolean("redirect", true)) {
                    return new Response(null, new FacebookRequestError("The stand-in answers /me/picture with redirect=false only."));
                }
                return new Response(new JSONObject().put("data", data), null);
            }
            return new Response(null, new FacebookRequestError("Unknown path components: /" + path));
        } catch (Exception ex) {
            return new Response(null, new FacebookRequestError(String.valueOf(ex.getMessage())));
        }
    }

    private static class MeCallback implements Callback {
        private final GraphUserCallback callback;

        MeCallback(GraphUserCallback callback) {
            this.callback = callback;
        }

        public void onCompleted(Response response) {
            callback.onCompleted(response.getGraphObject(), response);
        }
    }
}
