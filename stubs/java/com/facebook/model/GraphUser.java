// Stand-in for the Facebook SDK 3 GraphUser (sign-in service): a Graph user around its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }
}
