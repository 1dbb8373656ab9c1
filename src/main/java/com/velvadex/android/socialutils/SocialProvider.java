/*
 * The set of calls that each social network implements. SocialProviderFactory creates the Facebook
 * and Twitter versions, and SocialConnect forwards its calls to them by Provider.
 */
package com.velvadex.android.socialutils;

import android.app.Activity;

import com.velvadex.android.socialutils.SocialProviderFactory.Provider;
import com.velvadex.android.socialutils.SocialResponseListener.ResponseListener;

public interface SocialProvider {

	/**
	 * Interface fields are implicitly static and final, so this always stays null.
	 */
	public static SocialResponse response = null;

	public boolean login(Activity activity, ResponseListener socialResponseListener);
	
	public boolean isAuthedForPublish();

	public void authorizeForPublish();

	public boolean postUpdate(String msg,
			ResponseListener socialResponseListener);
	
	public boolean postEditableUpdate(Activity activity, String Capitalize,
			String txttitle, String msg, String desc, Provider provider, 
			ResponseListener responseListener);
	
	public boolean postLink(String title, String msg, String desc, String urlLink,
			String imgLink, ResponseListener responseListener);
	
	public void getFriends(ResponseListener socialResponseListener, Activity activity);
	
	public boolean logout();
}
