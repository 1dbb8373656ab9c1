// Stand-in for the maker's SDK type User: a user of the service, here known by id.
package com.ua.sdk.user;

public class User {

    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
