package com.velvadex.android.dal.friend;

import android.app.Activity;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;
import com.velvadex.android.dal.friend.retrieval.FriendDataRetriever;
import com.velvadex.android.dal.friend.retrieval.UserDataRetriever;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the MMF friend retriever, the user search retriever and the cached Facebook friend list,
 * and listens for the Facebook friends request itself.
 */
public class FriendManager implements SocialResponseListener.ResponseListener{

    /* *****************************************************
     * MMF Friend Retrievers
     * *****************************************************
     */
	
    private FriendDataRetriever			retriever                      = null;
    private UserDataRetriever			userSearchRetriever            = null;
    private SocialResponseListener.ResponseListener			externalResponseListener       = null;
    private List<FriendDataObject>      facebookFriendsList            = null;

    
    /* ***************************************************** 
     * MMF Friend Data Retrievers and Callbacks
     * *****************************************************
     */

    public interface FriendDataCallback extends ResponseCallback<List<FriendDataObject>> {
    }

    /**
     * Each call makes a new retriever, so later searches report to this callback.
     */
    public void setUserSearchRetriever(FriendDataCallback userCallback) {
        // Instantiate new retriever
        userSearchRetriever = new UserDataRetriever();
        userSearchRetriever.setCallback(userCallback);
    }

    /**
     * Replaces any earlier retriever. getFriends and acceptPendingFriend use the one set here, and
     * only pageSize reaches it.
     */
    public void setMMFFriendRetriever(int pageIndex, int pageSize, FriendDataCallback friendCallback, Activity activity) {
        retriever = new FriendDataRetriever(pageSize);
        retriever.setCallback(friendCallback);
        retriever.setActivity(activity);
    }

    /**
     * Starts a server side search for MMF users; results are delivered to the
     * user search retriever's callback.
     * 
     * @param keyword
     * @param offset
     * @param limit
     * @return always null
     */
    public FriendDataObject searchForMMFUser(String keyword, int offset, int limit) {
        
        // Made on demand, without a callback, when setUserSearchRetriever was never called.
        if (userSearchRetriever == null) {
            userSearchRetriever = new UserDataRetriever();
        }
        userSearchRetriever.searchForMMFFriend(keyword, offset, limit);
        return null;
    }

    /**
     * Only logs a warning until setMMFFriendRetriever has been called.
     */
    public void getFriends() {
        if (retriever == null) {
            MmfLogger.warn("FriendManager.getFriends() FriendDataRetriever retriever object null. Cannot retrieve friends.");
        } else 
            retriever.resetAllFriendData();
    }

    /**
     * Requests the Facebook friends list; the listener is notified once it is cached.
     * 
     * @param listener 
     */
    public void getFacebookFriends(SocialResponseListener.ResponseListener listener) {
	    
        // Kept so sortFacebookFriendsIntoCache can notify it once the list is built. A later call
        // replaces it.
        externalResponseListener = listener;
        // This object is passed as the listener, so the result comes back through
        // response(SocialResponse).
        SocialConnect.getInstance().getFriends(SocialProviderFactory.Provider.FACEBOOK, this, null);
        
	}
     
    /**
     * Null until a Facebook response has been parsed. Each response replaces the whole list and
     * never appends to it.
     */
    public List<FriendDataObject> getFacebookFriendList() {
        return facebookFriendsList;
	    
	}
    
    /**
     * 
     * @param resp
     */
    private void sortFacebookFriendsIntoCache(JSONObject resp) {
        
        
        // For a null resp the cache stays as it was and the listener is not notified.
        if (resp != null) {
            
            // A missing "data" array throws before the list is replaced, so the previous cache is
            // kept. A bad entry throws after it, so the cache holds the entries read up to that
            // point. Either is reported to the listener as a failure.
            SocialResponse.socialResponseErrorCodes errorCode = SocialResponse.socialResponseErrorCodes.NO_ERROR;
            try {
                
                // Get the FB friend data
                JSONArray jArray = resp.getJSONArray("data");
                
                // Sort the friend info into FriendDataObjects
                facebookFriendsList = new ArrayList<FriendDataObject>();
                
                // Store the FB data into the FacebookListCache to use once the user
                //  goes looking for FB users
                for(int i=0;i<jArray.length();i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    FriendDataObject temp = new FriendDataObject();
                    temp.setName( jObject.get("name").toString());
                    temp.setFacebookUserId( jObject.getString("id").toString() );

                    facebookFriendsList.add(temp);
                }
                
                // At this point we should be set to either Send an invite to a FB friend
                //  OR Look thru a list of FB friends and make a FriendRequest to a MMFUserId
                
                
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = SocialResponse.socialResponseErrorCodes.GENERIC_FAIL;
            }
            
            
            if (externalResponseListener != null) {
                SocialResponse socialResp = new SocialResponse();
                socialResp.setErrorCode(errorCode);
                externalResponseListener.response(socialResp);
            }
        }
    }
    
    public void getMmfFacebookUsers() {
        
    }

    /**
     * Requires setMMFFriendRetriever to have been called first.
     */
    public void acceptPendingFriend(FriendDataObject pendingFriendObject){

        retriever.processFriendRequest(true, pendingFriendObject);
    }
    
    
    @Override
    public void postCanceled() {
        
    }


    @Override
    public void postStarted() {
        
    }


    @Override
    public void response(SocialResponse resp) {
        
        // Check here to see which type of call this is
        //  then make sure the response object we got back is valid
        if (resp != null) 
        {
            // Only the "facebookfriendjson" entry is handled. Without it the response is marked
            // GENERIC_FAIL.
            String facebookResp = resp.get("facebookfriendjson");
            if (facebookResp != null) 
            {
                // Extract the response data
                try {
                    // On success the cache is rebuilt and the external listener is notified from
                    // sortFacebookFriendsIntoCache. On a parse failure only resp's error code
                    // changes.
                    JSONObject json = Util.parseJson(facebookResp);
                    // Set to no error since we got a good response
                    resp.setErrorCode(SocialResponse.socialResponseErrorCodes.NO_ERROR);
                    
                    // Store the data into the FacebookCache
                    sortFacebookFriendsIntoCache(json);
                    
                } catch (FacebookError e) {
                    resp.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
                    e.printStackTrace();
                } catch (JSONException e) {
                    resp.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
                    e.printStackTrace();
                }
            } else
                resp.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
        } else {
            resp = new SocialResponse();
            resp.setErrorCode(SocialResponse.socialResponseErrorCodes.GENERIC_FAIL);
        }
        
        // A success was reported by sortFacebookFriendsIntoCache; a failure is reported here.
        if (externalResponseListener != null && resp.getErrorCode() != SocialResponse.socialResponseErrorCodes.NO_ERROR) {
            externalResponseListener.response(resp);
        }
            
        
    }
    
    
    @Override
    public void response(List<SocialResponse> resp) {
        
    }

}
