// Stand-in for the maker's SDK RatingBadge: one badge a workout can be rated with.
package com.ua.sdk.internal.workoutrating;

import java.io.Serializable;

public class RatingBadge implements Serializable {

    private final String code;
    private final String name;

    public RatingBadge(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public RatingBadgeRef getRef() {
        return new RatingBadgeRef(code);
    }
}
