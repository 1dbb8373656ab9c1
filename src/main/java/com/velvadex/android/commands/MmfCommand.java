/*
 * Defines the base for commands built from a string-keyed data map. Subclasses implement execute
 * against an Activity and say whether they run asynchronously, and undo does nothing unless
 * overridden. The constants name the map keys and the status data that travel with an UpdateAction
 * to MmfCommandListener.updateStatus.
 */
package com.velvadex.android.commands;

import android.app.Activity;

import java.util.Map;

public abstract class MmfCommand {
	
	
	static public final String ERROR_CODE = "errorCode";
	static public final String ERROR_MSG = "errorMessage";
	static public final String REQUEST = "request";
	
	static public final String MAP_MY_APPS_SCHEME = "mmapps";
	static public final String CLIENT_COMMAND_SCHEME = "client";
	
	static public final String COMMAND_LISTENER = "__commandListener__";
	static public final String COMMAND_IDENTIFIER = "__actionIdentifier__";
	static public final String SOCIAL_LISTENER = "__socialListener__";
	static public final String SRC = "__src__";
	
	static public enum UpdateAction {
		ASYNCH_REQUEST,
		REQUEST_URL,
		HIDE_LOADING_DISPLAY,
		FAILURE,
		SUCCESS
	}
	
	public interface MmfCommandListener {
		public void updateStatus(String message, UpdateAction action, Map<String, Object> data);
	}
	
	/**
	 * Kept as passed in; subclasses read their parameters from it after construction.
	 */
	protected Map<String, Object> data = null;

	protected MmfCommand(Map<String, Object> data) {
		this.data = data;
	}

	abstract public boolean execute(Activity a);
	
	public void undo(Activity a) {};
	
	abstract public boolean isAsynchronous();
}
