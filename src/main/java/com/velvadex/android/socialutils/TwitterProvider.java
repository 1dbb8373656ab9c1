/*
 * Twitter version of SocialProvider: it signs in, restores a saved session, posts status updates,
 * reads friend ids and signs out. login builds a new client and fetches a request token in the
 * background behind a progress dialog. It then registers itself, the client and the token with
 * TwitterLogin and starts that activity, which answers through finishedLoging. On success the
 * client becomes the static twitter field, and profile data is gathered into the login reply sent
 * to rl. The posting methods and getFriends use that static client, isAuthedForPublish tests it,
 * and logout clears it.
 */
package com.velvadex.android.socialutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.AppConfig;

import java.util.Arrays;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterProvider implements SocialProvider, TwitterLogin.LoginListener
{

	private SocialResponse sr = null;
	private Activity act = null;
	/**
	 * Shared across provider instances; set by the constructor or finishedLoging and cleared by
	 * logout or a failed login.
	 */
	private static Twitter twitter = null;
	protected static final String TWITTER_USER_ID = "twitterUserId";
	/**
	 * Same value as TwitterLogin.PREF_ACCESS_TOKEN, so both classes read the same entry.
	 */
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	//Twitter Friends Call Url
	private static final String FRIENDS_CALL = "https://api.twitter.com/1.1/followers/ids.json?cursor=-1&screen_name=sitestreams&count=5000";
	protected SharedPreferences mPrefs;
	
	/**
	 * Static and overwritten by each login, so login replies go to the listener of the latest
	 * call.
	 */
	private static SocialResponseListener.ResponseListener rl = null;
	private static final String CONSUMER_KEY = AppConfig.getTwitterConsumerKey();
	private static final String CONSUMER_SECRET = AppConfig.getTwitterConsumerSecret();
	private static final String CALLBACK_URL = AppConfig.getTwitterCallback()+"://TwitterLogin";
	ProgressDialog mDialog; 
	/**
	 * Client and request token for the login in progress; they are handed to TwitterLogin in
	 * continueLogin.
	 */
	private Twitter mTwitter;
	private RequestToken mReqToken;
	protected String twitThatMessage = "Well, this update shouldn't be here";

	/**
	 * A token saved by TwitterLogin in an earlier run authorizes the client again.
	 */
	public TwitterProvider() {
		mPrefs = MMFApplication.context.getSharedPreferences(TwitterLogin.TWITTER_PREF_KEY, Context.MODE_PRIVATE);
		// Builds a client only when none exists yet, so a live one set by finishedLoging is not
		// replaced.
		if (twitter == null && mPrefs.contains(PREF_ACCESS_TOKEN)) {
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			twitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(PREF_ACCESS_TOKEN, null), mPrefs.getString(TwitterLogin.PREF_ACCESS_TOKEN_SECRET, null)));
		}
	}

	public boolean login(Activity act, SocialResponseListener.ResponseListener rl)
	{
		this.rl = rl;
		// Each login answers with a fresh response: an earlier failure's error code is not carried over.
		sr = new SocialResponse();
		sr.setRequestType("login");
		this.act = act;
	        
	    mDialog = new ProgressDialog(this.act);
	    mDialog.setMessage("Loading...");
	    // Not cancellable, so the dialog stays until the request-token task dismisses it.
	    mDialog.setCancelable(false);
	     
	    mTwitter = new TwitterFactory().getInstance();
	    mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
	    
        new TwitRequestTokenAsynch().execute();        

		// Returns at once; the outcome reaches rl later, through finishedLoging.
		return true;
	}
	
    private void continueLogin(){
 	    // Must come before startActivity, because TwitterLogin.onCreate reads these statics.
 	    TwitterLogin.register(this,mTwitter,mReqToken);
        
        
        Intent intent = new Intent(MMFApplication.context, TwitterLogin.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMFApplication.context.startActivity(intent); 
     }
    
    public boolean logout() {
  	   Context context = MMFApplication.context;

  	    mPrefs = context.getSharedPreferences(TwitterLogin.TWITTER_PREF_KEY, Context.MODE_PRIVATE);
  	  // With no stored token, nothing is cleared, not even the static client; only a warning is
  	  // logged.
  	  if(mPrefs.contains(this.PREF_ACCESS_TOKEN)){
  			SharedPreferences.Editor editor = mPrefs.edit();
  		
  		    editor.remove(PREF_ACCESS_TOKEN);
  		    
  		    editor.remove("accessToken");
  		    editor.remove(TwitterLogin.PREF_ACCESS_TOKEN_SECRET);

  		    editor.commit();
  		    
  		    CookieSyncManager.createInstance(context);  
  		    CookieManager cookieManager = CookieManager.getInstance();  
  		    // Drops the WebView's session cookies, so the next login page starts without them.
  		    cookieManager.removeSessionCookie();
  		    
  		    // After this, isAuthedForPublish is false and posts are skipped until the next login.
  		    twitter = null;
  		    // no client exists when the token was saved in an earlier session
  		    if(mTwitter != null){
  		        mTwitter.setOAuthAccessToken(null);
  		    
  		        mTwitter.shutdown();
  		    }
  		    

  	  }else{
          MmfLogger.warn("Twitter logout does NOT contain PREF_ACCESS_TOKEN:");
  	  }

		return true;
	}
	
	public boolean postLink(String title, String msg, String description, String link, String img, SocialResponseListener.ResponseListener rl)
	{
		boolean sentSuccessfully = false;
		
		StringBuilder builder = new StringBuilder();
	    
	    // With no signed-in client, nothing is posted and rl gets no reply, but the analytics
	    // event is still sent and true returned.
	    if(twitter != null)
		{
	    	try
	    	{
	    		// msg wins over description; the link is then appended after a space, e.g. msg
	    		// empty, description "Great", link "L" gives "Great L".
	    		if(msg != null && msg.length() > 0)
	    			builder.append(msg);
	    		else if(description != null && description.length() > 0)
	    		{
	    			if(builder.length() > 0)
		    			builder.append(' ');
	    			builder.append(description);
	    		}
	    		if (link != null && link.length() > 0)
	    		{
	    			if(builder.length() > 0)
		    			builder.append(' ');
	    			builder.append(link);
	    		}
	    		// TwitPostAsynch takes it when it is made.
	    		twitThatMessage = builder.toString();
	    		new TwitPostAsynch(rl).execute();

			
		    } catch (Exception e) {
	            MmfLogger.error("TwitterProvider postLink failure: " + e+" "+ builder.toString());
		        return sentSuccessfully;
			}
		}
	    // Sent whether or not a post was started.
	    Tracker easyTracker = EasyTracker.getTracker();
		
		easyTracker.sendEvent("Social", "post_link_twitter", MMFApplication.getTrackingInfo(), 0L);
		
		return true;
	}
	
	public void authorizeForPublish() 
	{
	}
	
	public boolean postUpdate(String msg, SocialResponseListener.ResponseListener rl)
	{
		boolean sentSuccessfully = false;

	    // Same pattern as postLink: with no client, nothing is posted and no reply comes, yet true
	    // is returned.
	    if(twitter != null)
		{
	    	try 
	    	{
	    		twitThatMessage = msg;
				new TwitPostAsynch(rl).execute();
			} 
			catch (Exception e) 
			{
		          MmfLogger.error("TwitterProvider postUpdate failure: " + e);
		          return sentSuccessfully;
			}
		}
	    
	    Tracker easyTracker = EasyTracker.getTracker();
		
		easyTracker.sendEvent("Social", "post_update_twitter", MMFApplication.getTrackingInfo(), 0L);
		return true;
	}

	public boolean postEditableUpdate(Activity activity, String capitalize, String txttitle,
			String msg, String string, SocialProviderFactory.Provider p, SocialResponseListener.ResponseListener responseListener) {
		boolean sentSuccessfully = false;

	    // Only msg and responseListener affect the post; the other arguments are not read.
	    if(twitter != null)
		{
	    	try 
	    	{
	    		twitThatMessage = msg;
				new TwitPostAsynch(responseListener).execute();
			} 
			catch (Exception e) 
			{
		         MmfLogger.error("TwitterProvider postEditableUpdate failure: " + e);
		         return sentSuccessfully;
			}
		}
	    Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.sendEvent("Social", "post_update_twitter", MMFApplication.getTrackingInfo(), 0L);
		return true;
	}

	
	/**
	 * Reads the ids of the users the signed-in user follows, in the background, and answers a
	 * friends reply with them as a JSON array, or GENERIC_FAIL.
	 */
	public void getFriends(final SocialResponseListener.ResponseListener socialListener, Activity act)
	{	
		new AsyncTask<Void, Void, SocialResponse>() {
			@Override
			protected SocialResponse doInBackground(Void... params) {
				SocialResponse friends = new SocialResponse();
				friends.setRequestType(SocialConnect.REQUEST_FRIENDS);
				try {
					// Cursor -1 asks for the first page of ids; Arrays.toString turns them into
					// text such as "[12, 34]". With no client this throws and the reply carries
					// GENERIC_FAIL.
					friends.set("twitterfriendjson", Arrays.toString(twitter.getFriendsIDs(-1).getIDs()));
				} catch (Exception e) {
					MmfLogger.error("Twitter.Provider getFriends error: " + e);
					friends.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
				}
				return friends;
			}

			@Override
			protected void onPostExecute(SocialResponse friends) {
				socialListener.response(friends);
			}
		}.execute();
	}
	
	/**
	 * Runs on a worker thread from TwitLoginInfoAsynch, which then hands sr to rl on the main thread.
	 * Failures set the error code on sr.
	 */
	private void getUserInformation()
	{
        try{
    	    // Three network calls: screen name, profile, then numeric id; a failure part way
    	    // leaves any fields already set on sr.
    	    String userName = twitter.getScreenName();
    	    User user = twitter.showUser(userName);
    	    user.getName();
			String twitUserID = ""+twitter.getId();

            // Falls back to a new login response if none exists yet.
            if(sr == null){
    			sr = new SocialResponse();
    			sr.setRequestType("login");
    			
    		}
    		// Apart from picture, id and socialid, these are fixed values; the numeric Twitter id
    		// fills both id and socialid.
    		sr.set("provider_id", "4");
			sr.set("first_name", "BLANK");
			sr.set("last_name", "BLANK");
			sr.set("email", "BLANK");
			sr.set("picture", user.getProfileImageURL().toString());
			sr.set("gender", "BLANK");
			sr.set("id", twitUserID);
			sr.set("birthday", "BLANK");
			sr.set("socialid", twitUserID);
			sr.set("socialname", "twitter");

    	 }catch(IllegalStateException e){
	         MmfLogger.error("Twitter.Provider getUserInformation error: " + e);
		     sr.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
		 } catch (TwitterException e) {
		     MmfLogger.error("Twitter.Provider getUserInformation error: " + e);
	         sr.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
		} catch(Exception e){
	         MmfLogger.error("Twitter.Provider getUserInformation error: " + e);
	         sr.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
	     }

	}

	public void finishedLoging(Twitter twit)
	{
		// A null client means the login failed; the shared client is cleared and a new failure
		// reply is sent.
		if(twit == null)
		{
			this.twitter = null;
			sr = new SocialResponse();
			sr.setRequestType("login");
			sr.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
			rl.response(sr);
		}
		else
		{
			this.twitter = twit;
			// Clears TwitterLogin's static references; this happens only on the success path.
			TwitterLogin.deregister();
			// The profile lookup runs in the background, and rl gets sr in its onPostExecute.
			new TwitLoginInfoAsynch().execute();
		}
	}
	
	public boolean isAuthedForPublish(){
		if(twitter != null)
			return true;
		else
			return false;
	}
	
	private class TwitPostAsynch extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Initialized at construction, so two posts started back to back each send their own text.
		 */
		private final String message = twitThatMessage;
		private final SocialResponseListener.ResponseListener listener;

		TwitPostAsynch(SocialResponseListener.ResponseListener listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try 
			{
				// Uses the shared static client; only TwitterException is turned into a false
				// result.
				twitter.updateStatus(message);
				return true;
			} 
			catch (TwitterException e) 					 
			{
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean posted) {
			// With a null listener, the post still goes out but no reply is made.
			if (listener != null) {
				SocialResponse response = new SocialResponse();
				response.setRequestType(SocialResponse.POST);
				response.setErrorCode(posted ? SocialResponse.socialResponseErrorCodes.NO_ERROR : SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
				listener.response(response);
			}
		}
	}

	
	private class TwitLoginInfoAsynch extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) 
		{
			getUserInformation();
	        return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			rl.response(sr);
		}
	}
	
	private class TwitRequestTokenAsynch extends AsyncTask<Void, Void, Void>{
		@Override
	    protected void onPreExecute(){
	    	mDialog.show();
		}			
		@Override
		protected Void doInBackground(Void... params) 
		{
			try {
				// On TwitterException, mReqToken keeps whatever it held, and onPostExecute still
				// continues the login with it.
				mReqToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
	        return null;
		}
		@Override
	    protected void onPostExecute(Void result){
			// Dismissed on the main thread before TwitterLogin is launched.
			mDialog.dismiss();
	    	continueLogin();
	    }
	}
}
