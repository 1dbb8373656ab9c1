/*
 * Shows the sign-out label with the current user name as extra text, and passes that name to the
 * listener on a tap. The name is read from UserInfo once, when the row is built. The arrow is
 * hidden.
 */
package com.velvadex.android.activity.components;

import android.content.Context;

import com.velvadex.android.R;
import com.velvadex.android.storage.UserInfo;

/**
 * The sign-out row, showing who is signed in; its data is that user name.
 */
public class MmfItemLogout extends MmfItemButton<String> {

	public MmfItemLogout(Context context, OnClickListener<String> listener) {
		super(context, context.getString(R.string.signOut), UserInfo.getUserName(), true, UserInfo.getUserName(), listener);
	}
}
