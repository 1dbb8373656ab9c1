// Stand-in for the maker's SDK EntityList: one page of entities.
package com.ua.sdk;

import java.util.List;

public class EntityList<T> {

    private final List<T> all;

    public EntityList(List<T> all) {
        this.all = all;
    }

    public List<T> getAll() {
        return all;
    }
}
