// Stand-in for the Facebook SDK 3.x class com.facebook.Session (the SDK is not used in this build).
// A sign-in service reduced to what the app calls: a session opens with the read permissions it
// asks for, less those the user declines (setDeclinedPermissions plays the user's choice in the
// login dialog), gets a fresh access token, and keeps token and permissions in a preferences file
// so openActiveSessionFromCache can restore it. State changes reach the callbacks on the main
// thread, as the SDK's do.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Session {
    private static final String CACHE = "com.facebook.stand-in.session";
    private static Session activeSession;
    private static final Set<String> declinedPermissions = new HashSet<>();

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private Session(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The permissions the user declines in the following login dialogs (none by default). */
    public static void setDeclinedPermissions(String... permissions) {
        declinedPermissions.clear();
        declinedPermissions.addAll(Arrays.asList(permissions));
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens from the token cache when it holds a token; otherwise shows the "login dialog" if
     * allowed, which grants the asked permissions less the declined ones. Without either it
     * returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        if (!session.restore()) {
            if (!allowLoginUI) {
                return null;
            }
            session.grant(permissions);
            session.accessToken = UUID.randomUUID().toString().replace("-", "");
            session.store();
        }
        activeSession = session;
        session.callbacks.add(callback);
        session.setState(SessionState.OPENED);
        return session;
    }

    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (!session.restore()) {
            return null;
        }
        session.state = SessionState.OPENED;
        activeSession = session;
        return session;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request.permissions);
        store();
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear().apply();
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /** The stand-in logs in without an activity of its own, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void grant(List<String> asked) {
        for (String permission : asked) {
            if (!declinedPermissions.contains(permission)) {
                permissions.add(permission);
            }
        }
    }

    private boolean restore() {
        SharedPreferences prefs = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        accessToken = prefs.getString("token", null);
        if (accessToken == null) {
            return false;
        }
        permissions.addAll(prefs.getStringSet("permissions", new HashSet<String>()));
        return true;
    }

    private void store() {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit()
                .putString("token", accessToken)
                .putStringSet("permissions", new HashSet<>(permissions))
                .apply();
    }

    private void setState(final SessionState newState) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            });
        }
    }
}
