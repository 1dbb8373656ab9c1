/*
 * Each call builds one request: get_friends for a reload, or process_friend_request with the
 * friend's user id and the accept flag, both with the page size as "limit". The answer is parsed
 * into FriendListWrapper and turned into FriendDataObjects, pending requests before friends. The
 * list is stored in FriendDataCache and returned. Offline, the cached list is returned and no
 * request is made. Failures set a status and return null.
 */
package com.velvadex.android.dal.friend.retrieval;

import android.app.Activity;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;
import com.velvadex.android.dal.friend.FriendManager;
import com.velvadex.android.thread.NetworkThread;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in user's friends and pending friend requests from the server, pending ones
 * first, and accepts or denies a pending request. Both calls deliver the whole list as the server
 * then has it; the list is kept in FriendDataCache and given from there while the device is offline.
 */
public class FriendDataRetriever extends Retriever<FriendDataObject, List<FriendDataObject>, FriendManager.FriendDataCallback> {

    public static final String FRIENDS_PATH           = "friends/";
    public static final String GET_FRIENDS            = "get_friends";
    public static final String PROCESS_FRIEND_REQUEST = "process_friend_request";

    private final int pageSize;
    private Activity activity = null;
    /**
     * Set by processFriendRequest just before execute, and read in retrieveData to fill "approve".
     */
    private boolean accept = false;

    public FriendDataRetriever(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The activity showing the list; it tells whether the device is online.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the friends and pending requests again from the server.
     */
    public void resetAllFriendData() {
        execute();
    }

    /**
     * Accepts or denies the pending request of this friend on the server.
     */
    public void processFriendRequest(boolean accept, FriendDataObject pendingFriend) {
        this.accept = accept;
        execute(pendingFriend);
    }

    @Override
    protected List<FriendDataObject> retrieveData(FriendDataObject pendingFriend) {
        FriendDataCache cache = new FriendDataCache();
        // Without an activity the online check is skipped and the server is always asked. The
        // cached list may be null when nothing has been loaded since the last delete.
        if (activity != null && !NetworkThread.isOnline(activity)) {
            return cache.get();
        }
        try {
            MMFAPIParameters parameters = new MMFAPIParameters("json");
            parameters.put("limit", pageSize);
            String method = GET_FRIENDS;
            if (pendingFriend != null) {
                parameters.put("friend_user_id", pendingFriend.getMmfUserId());
                parameters.put("approve", accept);
                method = PROCESS_FRIEND_REQUEST;
            }
            FriendListRequest request = new FriendListRequest();
            int status = request.doGetRequest(MMFAPI.composeUrl(FRIENDS_PATH, method, parameters.getParameters()));
            // With no HTTP response, result stays null and the check below counts it as a failure.
            FriendDataResult<FriendData> result = request.hasHttpResponse() ? request.getHttpResponse().getData() : null;
            // A status other than 200, such as 404, is reported as it is; a 200 without a parsed
            // list becomes 400. The cache is left untouched in both cases.
            if (status != HttpURLConnection.HTTP_OK || result == null) {
                // A 200 answer without a list is a refusal in the result's status.
                setStatus(status == HttpURLConnection.HTTP_OK ? HttpURLConnection.HTTP_BAD_REQUEST : status);
                return null;
            }
            List<FriendDataObject> friends = new ArrayList<FriendDataObject>();
            addFriends(friends, result.getFriendRequests(), true);
            addFriends(friends, result.getFriends(), false);
            // Only a full successful answer replaces the cache, so a later offline load shows what
            // the server last sent.
            cache.put(friends);
            return friends;
        } catch (InvalidParameterException | UnsupportedEncodingException e) {
            // Reported as 400, and the cache is left as it was.
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
            return null;
        }
    }

    /**
     * Appends in the order given; a null list adds nothing. The same pending flag picks the
     * "PENDING" or "FRIEND" text and is passed again as the last argument.
     */
    private static void addFriends(List<FriendDataObject> into, List<FriendData> friends, boolean pending) {
        if (friends != null) {
            for (FriendData friend : friends) {
                into.add(new FriendDataObject(friend.getFriendKey(), friend.getFirstName(), friend.getLastName(), "MMF",
                        friend.getFriendUserId(), pending ? "PENDING" : "FRIEND", null, friend.getFriendName(), pending));
            }
        }
    }

    /**
     * The server's answer to a friend list call: {"result":{"status","output":{count, friends,
     * friend_requests},"errors"}}.
     */
    public static class FriendListWrapper extends Response31<FriendDataResult<FriendData>> {
    }

    /**
     * Parses the body with Response31.fromJson. Malformed JSON gives a wrapper with status -1 and
     * no output, which retrieveData sees as a null result and reports as 400 when the HTTP status
     * is 200.
     */
    public static class FriendListRequest extends ServerRequest<FriendListWrapper> {
        @Override
        public FriendListWrapper parseResponse(InputStream inputStream) {
            return FriendListWrapper.fromJson(inputStream, FriendListWrapper.class);
        }
    }
}
