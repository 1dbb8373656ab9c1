/*
 * Holds one search hit as Gson reads it from the snake-case keys; there are only getters, so its
 * values come from parsing alone.
 */
package com.velvadex.android.dal.friend.retrieval;

import com.google.gson.annotations.SerializedName;

/**
 * One user found by the server side user search, named like FriendData's fields.
 */
public class UserSearchData {

    @SerializedName( "user_key" )
    private String     userKey;

    @SerializedName( "first_name" )
    private String     firstName;

    @SerializedName( "last_name" )
    private String     lastName;

    /**
     * Kept as a String, unlike UserSummary's Long userId.
     */
    @SerializedName( "user_id" )
    private String     userId;


    public String getUserKey() {
        return userKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserId() {
        return userId;
    }
}
