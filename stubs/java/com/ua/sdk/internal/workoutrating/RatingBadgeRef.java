// Stand-in for the maker's SDK RatingBadgeRef: a rating badge by href (the program's RunRating name).
package com.ua.sdk.internal.workoutrating;

import java.io.Serializable;

public class RatingBadgeRef implements Serializable {

    private final String href;

    public RatingBadgeRef(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }
}
