/*
 * Starts a login with the FACEBOOK provider, passing the listener stored in the data map under
 * SOCIAL_LISTENER. The command reports itself as asynchronous because the login result arrives
 * later through that listener rather than through execute, which returns true once the login call
 * is made.
 */
package com.velvadex.android.commands.social;

import android.app.Activity;

import com.velvadex.android.commands.MmfCommand;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponseListener;

import java.util.Map;

public class SocialLogin extends MmfCommand {
	public static final String KEY = "sociallogin";
	private static final String ENABLED_PROVIDERS = "enabled_providers";
	
	public SocialLogin(Map<String, Object> data) {
		super(data);
	}

	public boolean execute(Activity activity) {
		SocialResponseListener.ResponseListener listener = (SocialResponseListener.ResponseListener) data.get(MmfCommand.SOCIAL_LISTENER);
		SocialConnect.getInstance().login(SocialProviderFactory.Provider.FACEBOOK, activity, listener);
		return true;
	}
	
	public boolean isAsynchronous() {
		return true;
	}
}
