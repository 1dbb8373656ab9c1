/*
 * An Activity that finishes Twitter OAuth sign-in with a client and request token handed over
 * earlier through the static register method. On create, if the private preferences already hold
 * an access token, that token is set on the registered client and the listener is told at once; if
 * not, the request token's authentication page is shown in a WebView. The browser's redirect back
 * to the callback address arrives through onNewIntent, which reads oauth_verifier and swaps it for
 * an access token on a background task. The token is then stored, and the listener is told the
 * result. register must run before the activity starts, because onCreate reads the static client
 * and token.
 */
package com.velvadex.android.socialutils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.AppConfig;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLogin extends Activity{

   /**
    * Keys of the stored token pair; TwitterProvider reads the same preference file and keys to
    * rebuild a client.
    */
   public static final String PREF_ACCESS_TOKEN = "accessToken";
   public static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
   public static final String TWITTER_PREF_KEY = "twitterPrefs";
   
   /**
    * Static, so a caller can pass these in through register before the activity exists; deregister
    * clears them again.
    */
   private static RequestToken mReqToken = null;
   private static Twitter mTwitter = null;
   private static final String CALLBACK_URL = AppConfig.getTwitterCallback()+"://TwitterLogin";
   private static LoginListener loginListener = null;

   private WebView twitterSite;

   protected SharedPreferences mPrefs;
   protected String oauthVerifier;
   /**
    * Written by TwitOauthAsynch on its worker thread and read by authoriseNewUser after
    * onPostExecute.
    */
   protected AccessToken at;

   public interface LoginListener{
	   public void finishedLoging(Twitter twit);
   }
   
   public static void register(LoginListener listener, Twitter twit, RequestToken token){
	   loginListener = listener;
	   mTwitter = twit;
	   mReqToken = token;
   }
   
   public static void deregister(){
	   loginListener = null;
	   mTwitter = null;
	   mReqToken = null;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   
      mPrefs = getSharedPreferences(TWITTER_PREF_KEY, MODE_PRIVATE);

      // Only the token key is checked; the secret is read with a null default.
      if(mPrefs.contains(PREF_ACCESS_TOKEN)){
    	  MmfLogger.warn("Logging in authorized user");
          loginAuthorisedUser();
      } else{
    	  MmfLogger.warn("Logging in new user");
          loginNewUser();
      }
   }
   
   

    private void loginNewUser(){
		try{

			twitterSite = new WebView(this);
			// Needs a registered request token; a failure here shows a toast and returns without
			// calling the listener.
			twitterSite.loadUrl(mReqToken.getAuthenticationURL());
	        setContentView(twitterSite);
	    
		} catch (Exception e){
	    	Toast.makeText(this, "Twitter Login error, try again later", Toast.LENGTH_SHORT).show();
            MmfLogger.error("Twitter.loginNewUser exception: " + e);
			return;
		}
    }

    private void loginAuthorisedUser(){
    	
    	String token = mPrefs.getString(PREF_ACCESS_TOKEN, null);
    	String secret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET, null);
    	// Create the twitter access token from the credentials we got previously
    	AccessToken at = new AccessToken(token, secret);
    	// The client's consumer key and secret must already be set; TwitterProvider.login sets
    	// them before registering.
    	mTwitter.setOAuthAccessToken(at);
        if(loginListener != null)
        	loginListener.finishedLoging(mTwitter);
    	finish();
    }
    
   @Override
   protected void onNewIntent(Intent intent) 
   {
      super.onNewIntent(intent);

      if(intent != null)
    	  dealWithTwitterResponse(intent);
      else
  	      Toast.makeText(this, "TwitterLogin callback Intent is null", Toast.LENGTH_SHORT).show();
   }

   private void dealWithTwitterResponse(Intent intent)
   {
	  try{
	      Uri uri = intent.getData();
	      System.out.println(uri.toString());
	      // Any other URI counts as a failed login.
	      if(uri != null && uri.toString().startsWith(CALLBACK_URL))
	      {
	         // A missing verifier means there is nothing to exchange, so the login is reported as
	         // failed.
	         oauthVerifier = uri.getQueryParameter("oauth_verifier");
	         if(oauthVerifier == null)
	         {
	        	 loginListener.finishedLoging(null);
	        	 finish();
	         }
	         else
	        	 new TwitOauthAsynch().execute();
	      }
	      else
	      {
	          MmfLogger.error("TwitterLogin.dealWithTwitterResponse failure. uri: " + uri.toString());
	          loginListener.finishedLoging(null);
	          finish();
	      }
	  } catch (Exception e){
		  MmfLogger.error("TwitterLogin dealWithTwitterResponse error: " + e);
		  loginListener.finishedLoging(null);
		  finish();
	  }
   }
   
   /**
    * If the exchange throws, `at` is null and authoriseNewUser reports a failed login.
    */
   private class TwitOauthAsynch extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Uses the same request token whose authentication page was shown.
				at = mTwitter.getOAuthAccessToken(mReqToken, oauthVerifier);
			} catch (Exception e) {
	            MmfLogger.error("Failed to get OAuthAccessToken", e);
	            at = null;
			}
	        return null;
		}

	    @Override
	    protected void onPostExecute(Void result){
	    	authoriseNewUser();
	    }
   }

	private void authoriseNewUser(){
		try{
			mTwitter.setOAuthAccessToken(at);
			saveAccessToken(at);
	        if(loginListener != null){
	        	System.out.println("loginListener.finishedLoging(mTwitter)");
	        	loginListener.finishedLoging(at == null ? null : mTwitter);
			}
		} catch (Exception e){
			MmfLogger.error("TwitterLogin authoriseNewUser error: " + e);
		} finally{
			System.out.println("TwitterLogin finish()");
			// Runs in finally, so the activity closes even if the listener throws.
			finish();
		}
	}
	   
   private void saveAccessToken(AccessToken accessToken){
	   try{
		   // A null token leaves the preferences unchanged, so the next launch takes the new-user
		   // path again.
		   if(accessToken != null) {
		        MmfLogger.warn("TwitterLogin saveAccessToken");
			   System.out.println("saveAccessToken");
			   String token = accessToken.getToken();
			   String secret = accessToken.getTokenSecret();
			   SharedPreferences.Editor editor = mPrefs.edit();
			   editor.putString(PREF_ACCESS_TOKEN, token);
			   editor.putString(PREF_ACCESS_TOKEN_SECRET, secret);
			   // commit writes at once, so a later contains check sees the token.
			   editor.commit();
		   } else{
	            MmfLogger.error("Twitter AccessToken is null in TwitterLogin.saveAccessToken");
		   }
	   }catch(Exception e){
          MmfLogger.error("Error in TwitterLogin.saveAccessToken: " + e);
	   }
   }
}
