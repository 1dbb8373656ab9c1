// Stand-in for Play services Tag Manager's DataLayer: keeps each pushed map in memory; nothing is sent
// anywhere.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

	private final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();

	DataLayer() {
	}

	public synchronized void push(Map<String, Object> update) {
		pushes.add(new HashMap<String, Object>(update));
	}

	public static Map<String, Object> mapOf(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
