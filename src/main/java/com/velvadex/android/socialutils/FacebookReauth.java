/*
 * Gets the publish_stream permission for the active Facebook session, then closes itself. With no
 * session or a closed one, it starts FacebookLogin for a result, and onActivityResult asks for the
 * permission once the returned session is open. An open session without the permission is asked
 * directly, and one that already has it closes the activity at once. The two flags record which
 * path is in progress, and call(), the session status callback, ends the activity after a request.
 */
package com.velvadex.android.socialutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.velvadex.android.common.MmfLogger;

import java.util.Arrays;

public class FacebookReauth extends Activity implements Session.StatusCallback {

	/**
	 * Set when FacebookLogin is launched; cleared when the permission request goes out after
	 * login, or by call().
	 */
	private boolean relogin = false;
	/**
	 * Marks a planned or pending permission request, so that call() removes its callback and
	 * finishes once.
	 */
	private boolean newPermissions = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Session session = Session.getActiveSession();
		// With no session at all, FacebookLogin runs first and the permission request is made in
		// onActivityResult.
		if (session == null) {
			// logged out
			relogin = true;
			newPermissions = true;
			Intent intent = new Intent(this, FacebookLogin.class);
			startActivityForResult(intent, 0);
		} else { // permissions dont exist
			if (!session.getPermissions().contains("publish_stream")) {
				if (session.isOpened()) {
					// new permissions request
					session.addCallback(this);
					newPermissions = true;
					// If the SDK rejects the request, the error is logged and the activity closes
					// instead of waiting for a callback.
					try {
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, Arrays.asList("publish_stream")));
					}
					catch (UnsupportedOperationException e) {
						MmfLogger.error("FacebookReauth requestNewPublishPermissions failed.", e);
						finish();
					}
				}
				else {
					// relog and get the new perms
					relogin = true;
					newPermissions = true;
					Intent intent = new Intent(this, FacebookLogin.class);
					startActivityForResult(intent, 0);
				}
			} else {
				// publish_stream is there already: nothing to ask for.
				finish();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Session session = Session.getActiveSession();
		if (session != null) {
			// The result goes to the session first, so the isOpened check below sees the login
			// that just returned.
			session.onActivityResult(this, requestCode, resultCode, data);

			// Only the login path asks for permissions here; if the session is still not open,
			// nothing is requested.
			if (relogin && newPermissions) {
				if (session.isOpened()) {
					// new permissions request
					relogin = false;
					session.addCallback(this);
					newPermissions = true;
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, Arrays.asList("publish_stream")));
				}
			}
		} else {
			MmfLogger.error("FacebookReauth onActivityResult has no session.");
		}

	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (relogin) {
			relogin = false;
			finish();
		}
		if (newPermissions) {
			// Unregistering keeps later session changes from reaching this finished activity.
			session.removeCallback(this);
			newPermissions = false;
			finish();
		}
	}
}
