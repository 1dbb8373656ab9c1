/*
 * Holds the result handed to a ResponseListener: a success flag, a request type, an error code and
 * a map of string fields keyed by the constants below. Writers fill the map with set and readers
 * use get, so any key string works. The copy constructor gives the new object its own map, so
 * later set calls on one object do not change the other.
 */
package com.velvadex.android.socialutils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SocialResponse {
	public static final String LOGIN = "login";
	public static final String SOCIAL_NAME = "socialname";
	public static final String LOGIN_PROVIDER = "loginprovider";
	public static final String SOCIAL_ID = "socialid";
	/**
	 * Same string as NAME, so set(SOCIAL_PROVIDER, x) and set(NAME, x) write the same map entry.
	 */
	public static final String SOCIAL_PROVIDER = "name";
	public static final String PROVIDER_ID = "provider_id";
	public static final String POST = "post";
	
	public static final String UNFINISHED_ERROR = "UNFINISHED ERROR MESSAGE SOCIALRESPONSE";
	public static final String NAME = "name";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String EMAIL = "email";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String SOCIAL_UID = "id";
	public static final String USER_IMAGE = "picture";
	public static final String FACEBOOK_FRIEND_JSON = "facebookfriendjson";

	public static enum socialResponseErrorCodes {
		NO_ERROR,
		GENERIC_FAIL,
		NOT_SET,
		DENIED
	}
	
	private boolean success = false;
	private String requestType = null;
	private String errorMessage = null;
	private String providers = null;
	/**
	 * Starts as NO_ERROR even though success starts false, so callers need both values to judge
	 * the outcome.
	 */
	private socialResponseErrorCodes errorCode = socialResponseErrorCodes.NO_ERROR;

	private Map<String, String> response;
	

	public SocialResponse() {
		this.response = new HashMap<String, String>();
		// These four keys are present but null, so get returns null for them just as for absent
		// keys, while containsKey tells them apart.
		response.put("name", null);
		response.put("first_name", null);
		response.put("last_name", null);
		response.put("gender", null);
	}
	
	/**
	 * A copy of src, with its own copy of the map (none when src has none).
	 */
	public SocialResponse(SocialResponse src) {
		this.success = src.success;
		// The values are Strings, so copying the map alone keeps the two objects apart.
		this.response = src.response == null ? null : new HashMap<String, String>(src.response);
		this.requestType = src.requestType;
		this.errorCode = src.errorCode;
		this.errorMessage = src.errorMessage;
		this.providers = src.providers;
	}
	
	public SocialResponse(String raw_data, int numHits, String userInput){
		
	} 

	public void set(String key, String val){
		response.put(key, val);
	}
	
	public String get(String key){
		return response.get(key);
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setRequestType(String type) {
		this.requestType = type;
	}

	public String getRequestType() {
		return requestType;
	}

	public socialResponseErrorCodes getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(socialResponseErrorCodes errorCodeValue) {
		this.errorCode = errorCodeValue;
	}
	
	public String getErrorMessage(){
		return null;
	}
	
	public JSONArray getFriendArray(){
		return null;
	}
}
