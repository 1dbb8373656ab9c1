// Stand-in for the Facebook SDK 3 android.Util (sign-in service): reads a Graph answer's JSON.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * Parses only; the Facebook SDK's parseJson throws FacebookError when the answer carries an
     * error.
     */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        return new JSONObject(response);
    }
}
