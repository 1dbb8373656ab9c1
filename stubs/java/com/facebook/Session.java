// Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt): opening signs in at once, with no
// login screen and no network, as the user whose "me" the local Graph data holds (see Request); with no such
// user the login fails. Status callbacks are delivered on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {}

        public void setCallback(StatusCallback callback) {
            this.callback = callback;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public void setLoginBehavior(SessionLoginBehavior loginBehavior) {}
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {}

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void openForRead(OpenRequest request) {
        // No state check here. The SDK throws UnsupportedOperationException when an already opened
        // session is opened again; this stub opens it, or fails it, once more.
        addCallback(request.callback);
        if (Request.getGraphObject("me") == null) {
            setState(SessionState.CLOSED_LOGIN_FAILED);
        } else {
            permissions.addAll(request.permissions);
            setState(SessionState.OPENED);
        }
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // No check that the session is open. The SDK throws UnsupportedOperationException when new
        // permissions are asked of a session that is not open; here any session becomes
        // OPENED_TOKEN_UPDATED.
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /** Nothing is pending here: opening and new permissions need no login screen. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void closeAndClearTokenInformation() {
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(final SessionState newState) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            });
        }
    }
}
