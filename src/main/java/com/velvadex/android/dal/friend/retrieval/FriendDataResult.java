package com.velvadex.android.dal.friend.retrieval;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//Class to contain the results of a friend data retrieval call
public class FriendDataResult<T> {

    /**
     * Generic Gson target for friend list responses. count, friends and friend_requests stay null
     * when the JSON omits them.
     */
    @SerializedName("count")
    private Integer count;

    @SerializedName("friends")
    private List<T> friends;

    @SerializedName("friend_requests")
    private List<T> friendRequests;


    /**
     * Gets the parsed data count
     * 
     * @return count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * Gets the parsed friends list data objects
     * 
     * @return friends
     */
    public List<T> getFriends() {
        return friends;
    }

    /**
     * Gets the parsed friend requests list data objects
     * 
     * @return friendRequests
     */
    public List<T> getFriendRequests() {
        return friendRequests;
    }


}
