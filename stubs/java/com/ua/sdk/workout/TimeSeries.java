// Stand-in for the maker's SDK TimeSeries: a workout's entries of one kind, in time order.
package com.ua.sdk.workout;

import java.util.Iterator;
import java.util.List;

public class TimeSeries<T> implements Iterable<T> {

    private final List<T> entries;

    public TimeSeries(List<T> entries) {
        this.entries = entries;
    }

    public int getSize() {
        return entries.size();
    }

    public T get(int index) {
        return entries.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
