// Stand-in for com.google.myjson, a repackaged Gson: a JSON object built in code, held as a Gson
// (com.google.gson) JsonObject that com.google.myjson.Gson writes out.
package com.google.myjson;

public class JsonObject {

	final com.google.gson.JsonObject object = new com.google.gson.JsonObject();

	public void addProperty(String property, String value) {
		object.addProperty(property, value);
	}
}
