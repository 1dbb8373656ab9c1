// Stand-in for the maker's SDK ActivityTypeRef: a reference to an activity type by id.
package com.ua.sdk.activitytype;

import java.io.Serializable;

public class ActivityTypeRef implements Serializable {

    private final String id;

    private ActivityTypeRef(String id) {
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

        public Builder setActivityTypeId(String id) {
            this.id = id;
            return this;
        }

        public ActivityTypeRef build() {
            return new ActivityTypeRef(id);
        }
    }
}
