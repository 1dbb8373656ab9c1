package com.velvadex.android.dal.friend.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.myjson.Gson;

import java.io.StringReader;

import org.junit.Test;

public class FriendDataTest {

    @Test
    public void friendRoundTripsUnderItsJsonNames() {
        Gson gson = new Gson();
        FriendData friend = gson.fromJson(new StringReader(
                "{\"friend_id\":\"12\",\"friend_name\":\"Ann Lee\",\"username\":\"ann\",\"first_name\":\"Ann\"}"),
                FriendData.class);

        assertEquals("12", friend.getFriendId());
        assertEquals("Ann Lee", friend.getName());
        assertEquals("ann", friend.getUserNamel());

        StringBuilder out = new StringBuilder();
        gson.toJson(friend, out);
        String json = out.toString();
        assertTrue(json, json.contains("\"friend_id\":\"12\"") && json.contains("\"first_name\":\"Ann\""));
        assertEquals("Ann", gson.fromJson(new StringReader(json), FriendData.class).getFirstName());
    }
}
