/*
 * Shows a profile inside a host activity, using a user id passed in the fragment arguments. The
 * name is filled only when that id matches the signed-in user's id. The avatar is loaded for any
 * id, by building its URL and handing it to ImageCache.
 */
package com.velvadex.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ua.sdk.user.UserRef;
import com.velvadex.android.R;
import com.velvadex.android.api.MMFAPIUser;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.storage.UserInfo;

import java.io.UnsupportedEncodingException;

/**
 * A user's profile inside the host: the user's picture, and the name when it is the signed-in
 * user (the API has no other user's details).
 */
public class ProfileFragment extends BaseFragment {

	private static final String USER_ID = "userId";

	/**
	 * Builds the arguments the fragment reads back in onCreateViewSafe; only the user's id is
	 * kept, and it is stored as a string.
	 */
	public static Bundle createArgs(UserRef userRef) {
		Bundle args = new Bundle();
		args.putString(USER_ID, userRef.getId());
		return args;
	}

	@Override
	public String getAnalyticsKey() {
		return "Profile";
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profilefragment, container, false);
		getHostActivity().setContentTitle(R.string.profile);
		String userId = getArguments().getString(USER_ID);
		// For any other user the name view keeps whatever the layout gives it.
		if (userId.equals(UserInfo.getUserId())) {
			((TextView) view.findViewById(R.id.tvUser)).setText(UserInfo.getUserName());
		}
		try {
			// The stored string id is parsed to a long to build the avatar URL at thumbnail size.
			String url = MMFAPIUser.GetAvatar.getAvatarImageUrl(Long.parseLong(userId), MMFAPIUser.GetAvatar.AvatarSize.THUMBNAIL);
			ImageCache.getInstance(getActivity()).loadImage((ImageView) view.findViewById(R.id.ivProfileImage), url);
		} catch (UnsupportedEncodingException e) {
			// If the URL cannot be encoded, the picture is left unset and the inflated view is
			// still returned.
			MmfLogger.error("", e);
		}
		return view;
	}
}
