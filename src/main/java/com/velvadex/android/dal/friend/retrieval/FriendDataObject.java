/*
 * Carries one friend or friend candidate for display. Callers fill it in one of two ways: through
 * one of the two full constructors, which also derive the avatar URL from the user id, or field by
 * field through the no-argument constructor and the setters. All state is plain mutable fields
 * with no validation, so a field never set stays null and the pending flag stays false.
 */
package com.velvadex.android.dal.friend.retrieval;

import android.net.Uri;

import com.velvadex.android.common.MMFApplication;

public class FriendDataObject {

	// Picture
	private static String PICTURE_BASE = "http://api.fitnessapp.example/3.1/users/get_avatar?&size=&uid=";
    
    // Members
    private String name = null;
    /**
     * Every field starts null, so getters return null for anything the chosen constructor or
     * setters did not fill; FriendManager's Facebook path, for example, sets only the name and the
     * Facebook id.
     */
    private String firstName = null;
    private String lastName = null;
    private String keyId = null;
    private String source = null;
    private String mmfFriendUserId = null;
    private String friendState = null;
    private String pictureUrl = null;
    private String location = null;
    private String facebookUserId = null;
    private String twitterUserId = null;
    private String email = null;
    private Uri userImage = null;
    /**
     * Only the second full constructor sets this; every other path leaves it false.
     */
    private boolean isPending = false;

    /**
     * Leaves pictureUrl null, since only the full constructors build it, so call setPictureUrl if
     * an avatar is needed.
     */
    public FriendDataObject( ) {
    	
    	
    }
    
    public FriendDataObject(String key, String fname, String lname, String src, String user, String state, String loc, String nm) {
    	keyId = key;
    	firstName = fname;
    	lastName = lname;
    	source = src;
    	mmfFriendUserId = user;
    	friendState = state;
    	location = loc;
    	// The picture URL is built from the user id only here, so setUserId does not update it.
    	// User "42" gives a URL ending in "uid=42", and a null user gives one ending in
    	// "uid=null".
    	pictureUrl = pictureBase() + user;
    	name = nm;
    }


    /**
     * Repeats the first constructor's assignments instead of delegating, so a change to one must
     * be copied to the other; it also records whether the friend request is still pending.
     */
    public FriendDataObject(String key, String fname, String lname, String src, String user, String state, String loc, String nm, boolean isPendingFriend) {
        keyId = key;
        firstName = fname;
        lastName = lname;
        source = src;
        mmfFriendUserId = user;
        friendState = state;
        location = loc;
        pictureUrl = pictureBase() + user;
        name = nm;
        isPending = isPendingFriend;
    }
    
    public boolean isPending() {
        return isPending;
    }

    public String getName() {
    	return name;
    }
    
    public String getFirstName() {
    	return firstName;
    }
	
    public String getLastName() {
    	return lastName;
    }

    
    public String getKeyId() {
    	return keyId;
    }
	
    public String getSource() {
    	return source;
    }
	
    public String getMmfUserId() {
    	return mmfFriendUserId;
    }
	
    public String getFriendState() {
    	return friendState;
    }
	
    public String getPictureUrl() {
    	return pictureUrl;
    }
	
    public String getLocation() {
    	return location;
    }
	
    public String getFacebookUserId() {
    	return facebookUserId;
    }
	
    public String getTwitterUserId() {
    	return twitterUserId;
    }
	
    /**
     * 
     * @param nm
     */
    public void setName (String nm) {
    	name = nm;
    }
   
    public void setFirstName (String fname) {
    	firstName = fname;
    }
    
    public void setLastName (String lname) {
    	lastName = lname;
    }
    
    /**
     * 
     * @param key
     */
    public void setKeyId(String key) {
    	keyId = key;
    }
    
    /**
     * 
     * @param src
     */
    public void setSource(String src) {
    	source = src;
    }
    
    /**
     * 
     * @param id
     */
    public void setUserId(String id) {
    	mmfFriendUserId = id;
    }
    
    /**
     * 
     * @param state
     */
    public void setFriendState(String state) {
    	friendState = state;
    }

    /**
     * 
     * @param url
     */
    public void setPictureUrl(String url) {
    	// Replaces any URL a constructor derived, and nothing rebuilds it afterwards.
    	pictureUrl = url;
    }
    
    /**
     * 
     * @param loc
     */
    public void setLocation(String loc) {
    	location = loc;
    }
    
    /**
     * 
     * @param id
     */
    public void setFacebookUserId(String id) {
    	facebookUserId = id;
    }
    
    /**
     * 
     * @param id
     */
    public void setTwitterUserId(String id) {
    	twitterUserId = id;
    }


    /**
     * Store the contact user image
     * @param userImage
     */
	public void setContactImage(Uri userImage) {
		// Stores the given Uri reference as is; it is separate from pictureUrl, and getPictureUrl
		// does not consult it.
		this.userImage = userImage;
	}

    /**
     * Return the contact user image
     */
	public Uri getContactImage() {
		return userImage;
	}


	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

    

    /** The API host setting (MMFApplication.apiEndpoint), when given, points the avatars at that host too. */
    private static String pictureBase() {
        // Read on every construction, so a later change to the endpoint affects only objects built
        // afterwards; the endpoint is joined without a separator, so one ending in a slash yields
        // the endpoint followed by 3.1/users/get_avatar?&size=&uid=.
        return MMFApplication.apiEndpoint == null ? PICTURE_BASE : MMFApplication.apiEndpoint + "3.1/users/get_avatar?&size=&uid=";
    }
}
