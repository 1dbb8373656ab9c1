/*
 * Holds one friend record read from the server's JSON. Gson fills each private field from the key
 * named in its SerializedName annotation, and the getters only read those fields back. With no
 * setters or constructor logic, a key missing from the JSON leaves its field null. Being
 * Serializable, instances can also go through Java object serialization.
 */
package com.velvadex.android.dal.friend.retrieval;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendData implements Serializable {
    
    /**
     * Java serialization checks this value when reading, so changing it makes instances written
     * with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 13L;

    // Set up to serialize JSON to local list object
    @SerializedName( "friend_id" )
    private String     friendId;

    /**
     * Gson matches on these annotation names, not the Java field names, so renaming a field keeps
     * parsing intact but editing an annotation value changes which JSON key is read.
     */
    @SerializedName( "friend_key" )
    private String     friendKey;
    
    @SerializedName( "friend_user_id" )
    private String     friendUserId;

    @SerializedName( "friend_name" )
    private String     friendName;

    @SerializedName( "name" )
    private String     name;

    @SerializedName( "friend_email" )
    private String     friendEmail;

    /**
     * The approval and denial flags stay raw strings rather than booleans, so callers compare
     * text.
     */
    @SerializedName( "approved_flag" )
    private String     approvedFlag;

    @SerializedName( "denied_flag" )
    private String     deniedFlag;

    @SerializedName( "user_key" )
    private String     userKey;
    
    @SerializedName( "username" )
    private String     userName;

    @SerializedName( "first_name" )
    private String     firstName;

    @SerializedName( "last_name" )
    private String     lastName;


    public String getFriendId() {
        return friendId;
    }
    
    public String getFriendKey() {
        return friendKey;
    }

    public String getFriendUserId() {
        return friendUserId;
    }


    public String getFriendName() {
        return friendName;
    }


    public String getName() {
        return friendName;
    }

    
    public String getFriendEmail() {
        return friendEmail;
    }


    public String getApprovedFlag() {
        return approvedFlag;
    }


    public String getDeniedFlag() {
        return deniedFlag;
    }
    
    
    public String getUserKey() {
        return userKey;
    }
    
    
    public String getUserName() {
        return userName;
    }
    

    public String getFirstName() {
        return firstName;
    }
    
    public String getLastName() {
        return lastName;
    }
    
    /**
     * Joins every field into one line, labelled mostly by its JSON key, and a null field prints as
     * the word null.
     */
    public String toString() {
        return "friend_id: " +        friendId +
                    " friend_key: " +        friendKey +
                    " friend_user_id: " +    friendUserId +
                    " friend_name: " +       friendName +
                    " friend_email: " +      friendEmail +
                    " approved_flag: " +     approvedFlag +
                    " denied_flag: " +       deniedFlag +
                    " user_key: " +          userKey +
                    " username: " +          userName +
                    " first_name: " +        firstName +
                    " last_name " +           lastName +
                    " name " +                name;
    }
}
