package com.velvadex.android.socialutils;

import android.app.Activity;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.socialutils.SocialProviderFactory.Provider;
import com.velvadex.android.socialutils.SocialResponseListener.ResponseListener;

/**
 * This is the master interface class that allows applications to take advantage
 * of the supported/implemented social network capabilities. In order to use
 * this interface, an application must do the following:
 * 1.) Call:  SocialConnect.getInstance() - create this master class
 * 2.) Call:  SocialConnect.login() - logging the user into the social network and adding that provider to the active provider list
 * 3.) Call:  Many different functions, depending on implementation
 * 4.) Call:  SocialConnect.killSocialConnect() - destroy this master class
 */
public class SocialConnect {

	public final static String UNFINISHED = "If you see this String, follow to UNFINISHED";

	public static final String REQUEST_FRIENDS = "friendrequest";
	public static final String SHARE_PACKAGE_IDENTIFIER = "com.android.velvadex.share";
	
	protected SocialProviderFactory spf = null;
	/**
	 * Creation is gated by this flag rather than by instance. killSocialConnect clears both, so
	 * the next getInstance builds a new factory.
	 */
	private static boolean instantiated = false;
	private static SocialConnect instance;

	
	private SocialConnect() {
		spf = new SocialProviderFactory();		
		instantiated = true;	
	}	
	
	/**
	 * Lazily creates the single instance. SocialWorkoutPost calls this from AsyncTask background
	 * threads, so the first creation is locked.
	 */
	public static synchronized SocialConnect getInstance() {
		if (!instantiated) {
			instance = new SocialConnect();
		}
		return instance;
	}
	
	/**
	 * Drops the factory; the next getInstance builds one from the saved registrations.
	 */
	public void killSocialConnect() {
		if (instantiated) {
			instantiated = false;
			spf = null;
			instance = null;
		}
	}
	
	/**
	 * This function will log the user into the specified provider For Facebook
	 * only, upon succesful login, Session.getActiveSession() will have the new
	 * Session information
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @param activity
	 *            this application's activity
	 * @param socialResponseListener
	 *            this application's SocialResponseListener
	 * @return true if this function succeeded
	 */
	public boolean login(Provider provider, Activity activity, 
			ResponseListener socialResponseListener) {
		// getSocialProvider creates and stores a missing provider, so this call registers the
		// provider before its own login runs.
		SocialProvider socialProvider = spf.getSocialProvider(provider);
		return socialProvider.login(activity, socialResponseListener);
	}

	/**
	 * This function will check if the current user as authed for publishing to the provider
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return true user is authed
	 */
	public boolean isAuthedForPublish(Provider provider) {
		boolean isAuthed = false;
		// Registration is checked first because getSocialProvider would create, and thereby
		// register, a missing provider as a side effect.
		if (!isRegistered(provider)) {
			// login needed first to register the provider
			isAuthed = false;
		}else {
			SocialProvider socialProvider = spf.getSocialProvider(provider);
			isAuthed = socialProvider.isAuthedForPublish();
		}
		return isAuthed;
	}

	/**
	 * This function will authorize the current user for publishing to the provider
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 */
	public void authorizeForPublish(Provider provider) {
		// An unregistered provider is ignored here rather than created.
		if (isRegistered(provider)) {
			SocialProvider socialProvider = spf.getSocialProvider(provider);
			socialProvider.authorizeForPublish();
		}
	}
	
	/**
	 * This function will send a post status update to the user's wall The
	 * provider value will indicate the chosen network for posting
	 * 
	 * @param msg
	 *            the status update to send to the social network
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @param socialResponseListener
	 *            this application's SocialResponseListener
	 * @return true if this function succeeded
	 */
	public boolean postUpdate(Provider provider, String msg,
			ResponseListener socialResponseListener) {
		boolean ret = false;
		// Creates and registers the provider if it is not yet present.
		SocialProvider socialProvider = spf.getSocialProvider(provider);
		
		// Logged at warn level with the full message text.
		MmfLogger.warn("In postUpdate:  msg: " + msg + " Provider: " + provider );
		
		if (socialProvider != null) {
			ret = socialProvider.postUpdate(msg, socialResponseListener);
		}
		return ret;
	}

	/**
	 * This function will remove the provider from the active provider list
	 * also, it will logout and set the session to null for Facebook
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return true if this function succeeded
	 */
	public boolean logout(Provider provider) {
		boolean ret = false;
		if (provider != Provider.NONE) {
			SocialProvider socialProvider = spf.getSocialProvider(provider);
			ret = socialProvider.logout();
		}
		// Removal runs whether or not the provider's logout succeeded.
		spf.removeRegisteredProvider(provider);

		return ret;
	}

	/**
	 * This function will remove all providers from the active provider list
	 * also, it will logout and set the all session to null
	 */
	public void logout() {
		SocialProvider socialProvider;
		// Registration is checked first so that logging out never creates a provider just to log
		// it out.
		if (spf.isProviderRegistered(Provider.FACEBOOK)) {
			socialProvider = spf.getSocialProvider(Provider.FACEBOOK);
			socialProvider.logout();
			spf.removeRegisteredProvider(Provider.FACEBOOK);
		}
		if (spf.isProviderRegistered(Provider.TWITTER)) {
			MmfLogger.warn("SocialConnect logging out of Twitter");
			socialProvider = spf.getSocialProvider(Provider.TWITTER);
			socialProvider.logout();
			spf.removeRegisteredProvider(Provider.TWITTER);
		}
	}

	
	/**
	 * This function will return true if the user has registered with the
	 * provider
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return true if the provider is registered
	 */
	public boolean isRegistered(Provider provider) {
		return spf.isProviderRegistered(provider);
	}

	/**
	 * This function will return the String representation of the specified
	 * provider
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @return the provider's id string
	 */
	public String getProviderString(Provider provider) {
		return spf.getProviderString(provider);
	}

	/**
	 * The id is matched without regard to case. Unknown ids give Provider.NONE, and a null id
	 * throws NullPointerException.
	 */
	public Provider getProvider(String providerId) {
		return spf.getProvider(providerId);
	}
	/**
	 * This function will send a post update to the specified network. A dialog
	 * will pop up allowing the user to edit the message before posting. The
	 * provider value will indicate the chosen network for posting
	 * 
	 * @param txttitle
	 *            the title of the link
	 * @param msg
	 * 			  the message present on the post.  The URL will not be auto added
	 * @param desc
	 *            the description of the text
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @param responseListener
	 *            the listener that will respond to events fired from this
	 * @param activity
	 *            this application's activity
	 */
	public void postEditableUpdate(Activity activity, String capitalize, String txttitle, String msg,
			String desc, Provider provider,
			ResponseListener responseListener) {

		// Creates and registers the provider if absent, like postUpdate.
		SocialProvider socialProvider = spf.getSocialProvider(provider);
		
		MmfLogger.warn("In postEditableUpdate: Activity: " + activity 
				+ " capitalize: "+capitalize+ " txttitle: " + txttitle
				+ " msg: " + msg + " string: "
				+  desc + " Provider: " + provider );
		
		if (socialProvider != null) {
			socialProvider.postEditableUpdate(activity, capitalize, txttitle, msg, desc, provider,
					responseListener);
		}

	}

	/**
	 * This function will send a post using attached link to the specified
	 * network. The provider value will indicate the chosen network for posting
	 * 
	 * @param title
	 *            the title of the link
	 * @param msg
	 * 			  the message present on the post.  The URL will not be auto added
	 * @param desc
	 *            the description of the link
	 * @param urlLink
	 *            the link to post to the provider
	 * @param imgLink
	 *            the link to the image that is to be posted with the link to content
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @param responseListener
	 *            the listener that will respond to events fired from this
	 * @param activity
	 *            this application's activity
	 */
	public void postLink(String title, String msg, String desc, String urlLink, String imgLink,
			Provider provider,
			ResponseListener responseListener, Activity activity) {

		// Creates and registers the provider if absent. The listener may be null, as
		// SocialWorkoutPost passes null.
		SocialProvider socialProvider = spf.getSocialProvider(provider);
		
		MmfLogger.warn("In postLink: title: "+title+ " desc: " + desc
				+ " urllink: " + urlLink
				+ " imgLink: " + imgLink + " Provider: " + provider );
		
		if (socialProvider != null) {
			socialProvider.postLink(title, msg, desc, urlLink, imgLink, responseListener);
		}
		
	}

	/**
	 * Posts the link to the chosen network as postLink does: the providers have no editing step for
	 * links. Always returns true.
	 * 
	 * @return true
	 */
	public boolean postEditableLink(Activity activity, String Capitalize,
			String title, String msg, String desc, String urlLink, String imgLink, Provider provider,
			ResponseListener responseListener) {
		boolean ret = true;
		postLink(title, msg, desc, urlLink, imgLink, provider, responseListener, activity);

		return ret;
	}
	
	

	/**
	 * This call retrieves the user's friends from the specified network. The
	 * provider value will indicate the chosen network
	 * 
	 * @param provider
	 *            an enum representing the provider the user wants to use
	 * @param socialResponseListener
	 *            this application's SocialResponseListener
	 * @param activity
	 *            this application's activity
	 * @return always true
	 */
	public boolean getFriends(Provider provider, ResponseListener socialResponseListener, 
			Activity activity) {
		// Returns true whether or not a provider was found or the request started.
		boolean ret = true;

		SocialProvider socialProvider = spf.getSocialProvider(provider);
		if (socialProvider != null) {
			socialProvider.getFriends(socialResponseListener, activity);
		}
		return ret;
	}
	
	

}
