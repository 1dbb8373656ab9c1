/*
 * Holds a request type, an error code and message, and a registered listener. It also declares
 * ResponseListener, the callback that providers call with one result or a list of results, and
 * when a post starts or is cancelled.
 */
package com.velvadex.android.socialutils;

import java.util.List;

public class SocialResponseListener {
	public static int SUCCESS = 0;
	
	private String requestType = null;

	/**
	 * Starts at -1, which differs from SUCCESS (0), and this class has no setter for it.
	 */
	private int errorCode = -1;
	private String errorMessage = null;
	
	private SocialResponseListener listener = null;

	
	
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getRequestType() {
		return requestType;
	}

	public void registerListener(SocialResponseListener listener) {
		this.listener = listener;
	}
	
	public interface ResponseListener {
		public void response(SocialResponse socialResponse);
		public void response(List<SocialResponse> socialResponse);
		// a post has started
		public void postStarted();
		// a post was canceled
		public void postCanceled();
		
	}

}
