package com.fenvolia.common.mapping;

import com.fenvolia.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Maps each item of a list with a Mapper.
 */
public class ListFilter {
    public interface Mapper<T, R> {
        R run(T item);
    }

    /**
     * A new, modifiable list of the mapped items, in the same order.
     */
    public static <T, R> ArrayList<R> map(Collection<T> items, final Mapper<T, R> mapper) {
        return CollectionUtils.map(items, mapper::run);
    }
}
