// Stand-in for the maker's SDK Privacy: who may see a workout.
package com.ua.sdk.privacy;

import java.io.Serializable;

public class Privacy implements Serializable {

    public enum Level { PRIVATE, FRIENDS, PUBLIC }

    private final Level level;

    public Privacy(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
