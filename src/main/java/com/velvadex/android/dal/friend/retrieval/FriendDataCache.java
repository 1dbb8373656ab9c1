/*
 * Keeps the list in a static field, so every new FriendDataCache sees the same list, including the
 * one retrieveData makes on each call; volatile makes a list put on one thread visible to the
 * others.
 */
package com.velvadex.android.dal.friend.retrieval;

import java.util.List;

/**
 * The signed-in user's friends and pending requests as last loaded by FriendDataRetriever, kept in
 * memory so the list can be shown while the device is offline. delete() forgets it (at logout).
 */
public class FriendDataCache {

    private static volatile List<FriendDataObject> friends = null;

    /**
     * Null when nothing was loaded since the last delete.
     */
    public List<FriendDataObject> get() {
        return friends;
    }

    public void put(List<FriendDataObject> friendList) {
        friends = friendList;
    }

    public void delete() {
        friends = null;
    }
}
