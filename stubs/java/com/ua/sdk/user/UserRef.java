// Stand-in for the maker's SDK type UserRef: a reference to a user by id.
package com.ua.sdk.user;

public class UserRef {

    private final String id;

    private UserRef(String id) {
        this.id = id;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public static class Builder {
        private String id;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public UserRef build() {
            return new UserRef(id);
        }
    }
}
