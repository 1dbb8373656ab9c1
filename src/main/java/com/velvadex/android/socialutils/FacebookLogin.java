/*
 * Logs the user in through a Facebook SDK session and hands the result to one statically
 * registered callback. When there is no session or it is closed, onCreate opens a read session
 * asking for birthday and email, and the SDK then reports state changes to call. Once the session
 * is open, a /me request is sent, and its reply arrives in onCompleted(GraphUser, Response). The
 * callback gets either the user's JSON as a string or the name of
 * SessionState.CLOSED_LOGIN_FAILED, and the activity finishes after reporting.
 */
package com.velvadex.android.socialutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.velvadex.android.common.MmfLogger;

import java.util.Arrays;

public class FacebookLogin extends Activity implements Session.StatusCallback, Request.Callback, Request.GraphUserCallback {
    /**
     * Facebook authorization file
     */
    private SharedPreferences mPrefs;

    protected static final String REQUEST_FIELDS =   "me?fields=id,first_name,last_name,gender,birthday,email,picture,publish_stream,user_birthday";
    /**
     * One static slot: register replaces any earlier callback, and the slot outlives the activity
     * until deregister clears it.
     */
    private static FbLoginCallback fbLoginCallback = null;

    public static void register(FbLoginCallback callback) {
    	fbLoginCallback = callback;
    }

    public static void deregister() {
    	fbLoginCallback = null;
    }

    public interface FbLoginCallback {
        public void finishedLoging(String response);
    }

    public FacebookLogin() {}

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        Session session = Session.getActiveSession();

        mPrefs = getSharedPreferences("facebook_storage", Context.MODE_PRIVATE);
        mPrefs.getString("access_token", null);

        // Only a missing or closed session starts a login; openForRead receives the request that
        // names this activity as its status callback.
        if (session == null || session.isClosed()) {
            // no session, open
            Session.OpenRequest request = new Session.OpenRequest(this);

            if (request != null) {
                request.setCallback(this);
                request.setPermissions(Arrays.asList(new String[] { "user_birthday", "email"}));
                // The SDK tries single sign-on through the installed app first and falls back to a
                // web dialog.
                request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            }

            session = new Session(getApplicationContext());
            Session.setActiveSession(session);

            session.openForRead(request);

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login result to the active session so the SDK can finish opening it and call
        // back into call.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    public void call(Session session, SessionState state,
            Exception exception) {

    	MmfLogger.warn("Open callback. Session state is: " + state);

        if (session == null) {
			MmfLogger.error("FacebookLogin session == null in call()");
			finish();
			return;
		}

        // Open sends the /me request; a closed session with failed login reports failure; any
        // other state except OPENING also reports failure; OPENING waits for the next callback.
        if (session.isOpened()) {
        	MmfLogger.debug("Session.StatusCallback success: " + session.getState());
            Request request = Request.newMeRequest(session, this);
			request.executeAsync();

        } else if (session.isClosed() && session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
        	//user cancelled or login attempt aborted
        	MmfLogger.warn("Facebook login failed. Most likely due to user canceling");
        	if (fbLoginCallback != null) {
        		// The receiver compares against this enum name, "CLOSED_LOGIN_FAILED", to tell
        		// failure from user JSON.
        		fbLoginCallback.finishedLoging(SessionState.CLOSED_LOGIN_FAILED.toString());
        	}
            finish();
            return;
        } else if(!session.getState().equals(SessionState.OPENING)) {

        	// neither opened or state is opening, non-recoverable error
   			MmfLogger.warn("Facebook login failed. " + session.toString());
			if (fbLoginCallback != null) {
				fbLoginCallback.finishedLoging(SessionState.CLOSED_LOGIN_FAILED.toString());
			}
			finish();
        }
    }
   
	public void onCompleted(GraphUser user, Response response) {
		System.out.println("graph user callback");
		Session session = Session.getActiveSession();
		if(session != null)
		{
		    // Removing this activity stops later session changes from reaching call after it has
		    // finished.
		    session.removeCallback(this);
		}
		if(fbLoginCallback != null)
		{
		    // A null response reports nothing to the callback, but the activity still finishes.
		    if(response != null)
		    {
		    	 try
		    	 {
		    	     // The receiver treats any string other than the failure marker as JSON. A reply
		    	     // without a user (a failed /me) is reported as a failed login.
		    	     fbLoginCallback.finishedLoging(response.getGraphObject().getInnerJSONObject().toString());
		    	 }
		    	 catch(Exception ex)
		    	 {
		    		 MmfLogger.error("FacebookLogin onCompleted error: " + ex);
		    		 fbLoginCallback.finishedLoging(SessionState.CLOSED_LOGIN_FAILED.toString());
		    	 }
		    }
		}
		else
		{
			MmfLogger.debug("Callback called but not registered. Probably not a problem");
		}
		
		// Reached on every path, including when no callback is registered.
		finish();
	}
	
	@Override
	public void onCompleted(Response response) {
		MmfLogger.debug("Facebook login");
		
	}

}
