// Stand-in for Play services Tag Manager's Container: an empty container (every string value is "")
// that keeps the callbacks registered on it.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

	public interface FunctionCallMacroCallback {
		Object getValue(String functionName, Map<String, Object> parameters);
	}

	public interface FunctionCallTagCallback {
		void execute(String tagName, Map<String, Object> parameters);
	}

	private final String containerId;
	private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<String, FunctionCallMacroCallback>();
	private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<String, FunctionCallTagCallback>();

	Container(String containerId) {
		this.containerId = containerId;
	}

	public String getContainerId() {
		return containerId;
	}

	public String getString(String key) {
		return "";
	}

	public void registerFunctionCallMacroCallback(String customMacroName, FunctionCallMacroCallback callback) {
		macroCallbacks.put(customMacroName, callback);
	}

	public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
		tagCallbacks.put(customTagName, callback);
	}
}
