/*
 * Implements SocialProvider over the Facebook SDK session: login, logout, posting a link or a text
 * update to the user's feed, and fetching the friends list. Results go back through one
 * SocialResponse object, created on first use and reused, and through listeners passed by the
 * caller. Posting needs the publish_stream permission. When it is missing, the post method stores
 * its content in the shared Bundle, sets a pending flag, registers itself as a session callback
 * and starts the reauthorization activity; call later repeats the post with null arguments, which
 * reuses that Bundle. Login runs in the FacebookLogin activity, which reports back through
 * finishedLoging.
 */
package com.velvadex.android.socialutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.socialutils.FacebookLogin.FbLoginCallback;
import com.velvadex.android.socialutils.SocialResponse.socialResponseErrorCodes;
import com.velvadex.android.socialutils.SocialResponseListener.ResponseListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProvider  implements SocialProvider, FbLoginCallback, Session.StatusCallback, Request.GraphUserListCallback, Request.Callback {

	protected static final String REQUEST_FRIEND = "me/friends?fields=id,first_name,last_name,gender,birthday,email,picture";
	
	/**
	 * Fields set by one request, such as login profile fields, stay on this object for later
	 * replies.
	 */
	private SocialResponse socialResponse = null;
	private ResponseListener responseListener = null;
	/**
	 * Each pending flag marks a request waiting on reauthorization; call clears each flag it finds
	 * set before retrying.
	 */
	private boolean authedForPublishPlusPostLink = false;
	private boolean authedForPublishPlusPostUpdate = false; 
	private boolean authedForFriendRequest = false;

	/**
	 * Filled only when null, so a retry after reauthorization sends the content of the first call;
	 * it is cleared once the post is sent or dropped.
	 */
	private Bundle parameters = null;
	
	/**
	 * A missing or closed session starts the login activity and is answered later through
	 * finishedLoging. An open session is answered at once with NO_ERROR, and an existing session
	 * that is neither open nor closed gets no answer. Returns true in every case.
	 */
	public boolean login(Activity a, ResponseListener socialListener) {

		responseListener = socialListener;
		if(socialResponse == null) {
			socialResponse = new SocialResponse();
		}
		
		Session session = Session.getActiveSession();
		if(session == null || session.isClosed()) {

			socialResponse.setRequestType("login");

			//call facebook login Activity
			FacebookLogin.register(this);
		
			// start facebook login activity
			Intent fbLogin = new Intent(MMFApplication.context, FacebookLogin.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			fbLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MMFApplication.context.startActivity(fbLogin);

		} else {
			if(session.isOpened()) {
				if(socialListener != null) {
					socialResponse.setErrorCode(socialResponseErrorCodes.NO_ERROR);
					socialListener.response(socialResponse);
				}
			}
		}
		
		return true;
	}

	public boolean logout() {
		Session session = Session.getActiveSession();
		
		if(session != null) {
			MmfLogger.debug("FacebookProvider logout");
			// Clearing the token makes the next login go through the full login activity.
			session.closeAndClearTokenInformation();
		} else {
			MmfLogger.debug("FacebookProvider no session to logout");
		}

		
		return true;
	}
	
	@Override
	public boolean isAuthedForPublish() {
		boolean result = false;
		Session session = Session.getActiveSession();
		if(session != null) {
			List<String> permissions = session.getPermissions();
			result = permissions.contains("publish_stream");
		} else {
			result = false;
		}
		return result;
	}	

	@Override
	public void authorizeForPublish() {
		Session session = Session.getActiveSession();
		if(session == null) {
			MmfLogger.error("FaceBook authorizeForPublish called on null session. abort.");
		} else {
			List<String> permissions = session.getPermissions();
			if(!permissions.contains("publish_stream")) {
				session.addCallback(this);
				
				//call reauth activity
				Intent reauth = new Intent(MMFApplication.context, FacebookReauth.class);
				reauth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MMFApplication.context.startActivity(reauth);
				
			}
		}
	}

	/**
	 * The listener resp is not called, and true is returned on every path. While an earlier post
	 * is waiting on reauthorization, the pending Bundle is kept and these arguments are ignored.
	 */
	@Override
	public boolean postLink(String title, String msg, String description, String urlLink, String imgLink, ResponseListener resp) {
		
		if(resp == null) {
			MmfLogger.warn("Facebook postLink resp is null. Perhaps the way it should be");
		} 
		
		if(parameters == null) {
			parameters = new Bundle();
			parameters.putString("message", msg);	
			parameters.putString("caption", title);
			parameters.putString("description", description);			
			parameters.putString("picture", imgLink);
			parameters.putString("link", urlLink);		
		}
		
		if(socialResponse == null) {
			socialResponse = new SocialResponse();
		}
		Session session = Session.getActiveSession();
		if(session != null) {
			// A closed session is only logged; the method still goes on to the permission check.
			if(session.isClosed()) {
				MmfLogger.warn("Facebook postLink session is closed");
			} 
			List<String> permissions = session.getPermissions();
			if(!permissions.contains("publish_stream")) {
				session.addCallback(this);
				authedForPublishPlusPostLink = true;
				
				//call reauth activity
				Intent reauth = new Intent(MMFApplication.context, FacebookReauth.class);
				reauth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MMFApplication.context.startActivity(reauth);
				
			} else {

				MmfLogger.info("FacebookProvider postLink: title: "+title+" desc: "+description+" urllink: "+urlLink+" imgLink: "+imgLink);
				
				Request.Callback callback= new Request.Callback() {
					public void onCompleted(Response response) {
						
					}
				};

				Request request = new Request(session, "me/feed", parameters, HttpMethod.POST, callback);			

				final RequestAsyncTask task = new RequestAsyncTask(request);
				// The task is started through the main looper, so postLink can be called from any
				// thread, including from call.
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
				    @Override
				    public void run() {
						task.execute();
				    }
				});
				
				// Nulling the field does not affect the request, which already refers to the
				// Bundle object.
				parameters = null;
				socialResponse.setErrorCode(socialResponseErrorCodes.NO_ERROR);
				socialResponse.setRequestType("post");
			}						
		} else {
			MmfLogger.warn("FacebookProvider postLink session is null");
			parameters = null; // not sent: the next post builds its own bundle
		}
		
		// Sent on every call, including calls that only started reauthorization or found no
		// session.
		EasyTracker.getTracker().sendEvent("Social", "post_link_facebook", MMFApplication.getTrackingInfo(), 0L);
		
		return true;
	}

	@Override
	public boolean postEditableUpdate(Activity a, String capitalize, String txttitle, String msg, String desc,
			SocialProviderFactory.Provider provider,ResponseListener responseListener) {
		
		MmfLogger.warn("Facebook.Provider postEditableUpdate called.");
		
		// Only msg and the listener are used; the other arguments do not reach the post.
		return postUpdate(msg, responseListener); 
	}

	/**
	 * Unlike postLink, the task runs on the calling thread. resp gets NO_ERROR right away whenever
	 * it is non-null, even if the post is only pending reauthorization or there is no session.
	 * Returns true only when resp is non-null, so the retry from call, which passes null, logs an
	 * error and returns false.
	 */
	public boolean postUpdate(String msg, ResponseListener resp) {
		if(socialResponse == null) {
			socialResponse = new SocialResponse();
		}
		if(parameters == null){
			parameters = new Bundle();
			parameters.putString("message", msg); 			
		}
		final Session session = Session.getActiveSession();
		if(session != null) {
			List<String> permissions = session.getPermissions();
			if(!permissions.contains("publish_stream")) {
				session.addCallback(this);
				authedForPublishPlusPostUpdate = true;
				
				//call reauth activity
				Intent reauth = new Intent(MMFApplication.context, FacebookReauth.class);
				reauth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MMFApplication.context.startActivity(reauth);
				
			} else {

				Request.Callback callback= new Request.Callback() {
					public void onCompleted(Response response) {
						// Server errors are only logged; the caller has already been answered.
						if(response.getError() != null) {
							MmfLogger.warn("Facebook Post update onComplete error: " + response.getError());
						}
					}
				};

				Request request = new Request(session, "me/feed", parameters, HttpMethod.POST, callback);
				
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
				parameters = null;
				socialResponse.setErrorCode(socialResponseErrorCodes.NO_ERROR);
				socialResponse.setRequestType("post");
			}
			
		} else {
			MmfLogger.warn("Facebook.postUpdate session is null");
			parameters = null; // not sent: the next post builds its own bundle
		}
		
		boolean result = false;
		if(resp != null) {
			socialResponse.setErrorCode(socialResponseErrorCodes.NO_ERROR);
			socialResponse.setRequestType("post");
			resp.response(socialResponse);
			result = true;
			EasyTracker.getTracker().sendEvent("Social", "post_update_facebook", MMFApplication.getTrackingInfo(), 0L);
		} else {
			MmfLogger.error("Facebook.Provider postUpdate ResponseListener is null. This is none of the buenos");
		}
		return result;
	}

	/**
	 * Deregistering first empties the static slot. The string "CLOSED_LOGIN_FAILED" means failure,
	 * and any other string is parsed as user JSON. For example, {"id":"42","first_name":"Ann"}
	 * sets id and first_name, sets the other profile fields to null and reports NO_ERROR. A parse
	 * error only prints a stack trace, and the listener is not called.
	 */
	public void finishedLoging(String response) {
		
		FacebookLogin.deregister();
		
		//deal with socialResponse
		if(socialResponse == null) {
			socialResponse = new SocialResponse();
		}
		
		ResponseListener rl = responseListener;
		if (response.equals("CLOSED_LOGIN_FAILED")) {

			if(rl != null) {
				socialResponse.setErrorCode(socialResponseErrorCodes.GENERIC_FAIL);
				rl.response(socialResponse);
			}
		} else {

			JSONObject json;
			try {
				json = Util.parseJson(response);
				// provider_id and socialid are fixed at "1", with socialname "facebook".
				socialResponse.set("provider_id", "1");
				socialResponse.set("first_name", json.has("first_name")?json.getString("first_name"):null);
				socialResponse.set("last_name", json.has("last_name")?json.getString("last_name"):null);
				socialResponse.set("name", json.has("name")?json.getString("name"):null);
				socialResponse.set("email", json.has("email")?json.getString("email"):null);
				socialResponse.set("gender", json.has("gender")?json.getString("gender"):null);
				socialResponse.set("id", json.has("id")?json.getString("id"):null);
				socialResponse.set("birthday", json.has("birthday")?json.getString("birthday"):null);
				socialResponse.set("socialid", "1");
				socialResponse.set("socialname", "facebook");
				
				if(rl != null) {
					socialResponse.setErrorCode(socialResponseErrorCodes.NO_ERROR);
					rl.response(socialResponse);
				}
	
			} catch (FacebookError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
	}

	/**
	 * Each pending flag is cleared and the callback removed before its retry, so one state change
	 * repeats each waiting post at most once. If publish_stream is still missing, the stored
	 * Bundle is dropped and nothing is posted.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if(authedForPublishPlusPostLink) {
			authedForPublishPlusPostLink = false;
			session.removeCallback(this);
			List<String> permissions = session.getPermissions();
			if(permissions.contains("publish_stream")) {
				this.postLink(null,null,null,null,null, null);
			} else {
				parameters = null; // declined: the next post builds its own bundle
			}
		}

		if(authedForPublishPlusPostUpdate) {
			authedForPublishPlusPostUpdate = false;
			session.removeCallback(this);
			List<String> permissions = session.getPermissions();
			if(permissions.contains("publish_stream")) {
				this.postUpdate(null,null);
			} else {
				parameters = null; // declined: the next post builds its own bundle
			}
		}

		if(authedForFriendRequest) {
			authedForFriendRequest = false;
			session.removeCallback(this);
			this.getFriends(responseListener, null);
		}
	}

	@Override
	public void getFriends(ResponseListener socialListener, Activity a) {
		
		responseListener = socialListener;
		Session session = Session.getActiveSession();
		if(socialResponse == null) {
			socialResponse = new SocialResponse();
		}
		if(session != null && !session.isClosed() && session.isOpened()) {

    		Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
    	        @Override
    	        public void onCompleted(List<GraphUser> users, Response response) {        	
    	            System.out.println("Got results: " + response.toString());

    	            if(response != null) {
    					try {
    	    	           	// Stores the raw friends JSON. A reply without it (an error) is reported
    	    	           	// to the listener as a failure.
    	    	           	socialResponse.set("facebookfriendjson", response.getGraphObject().getInnerJSONObject().toString());
    	    	           	socialResponse.setRequestType(SocialConnect.REQUEST_FRIENDS);
    	    	           	if(responseListener != null) {
    	    					socialResponse.setErrorCode(socialResponseErrorCodes.NO_ERROR);
    		    	           	responseListener.response(socialResponse);
    	    	           	} 
    				    } catch (Exception e) {
    				    	MmfLogger.error("Facebook getFriends failed", e);
    				    	if(responseListener != null) {
    				    		// On failure the friends JSON is set to null, so a list left from
    				    		// an earlier call is not reported along with the failure.
    				    		socialResponse.set("facebookfriendjson", null);
    				    		socialResponse.setRequestType(SocialConnect.REQUEST_FRIENDS);
    				    		socialResponse.setErrorCode(socialResponseErrorCodes.GENERIC_FAIL);
    				    		responseListener.response(socialResponse);
    				    	}
    				    }	           	
    	            	
    	            }
    	        }
    	    });
    		
    		// Started through the main looper in the same way as in postLink.
    		final RequestAsyncTask task = new RequestAsyncTask(request);
    		Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
			    @Override
			    public void run() {
					task.execute();
			    }
			});
		}
	}

	@Override
	public void onCompleted(List<GraphUser> users, Response response) {

	}

	@Override
	public void onCompleted(Response response) {

	}

}
