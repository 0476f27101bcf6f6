package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.common.functions.ThrowingFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Filters, searches and maps collections with functions that may throw. An item whose function
 * throws is reported through Util.handleException and counts as no match (filter, find) or is left
 * out (map); the other items go on. The forms without a context report to the application.
 */
public class CollectionUtils {

    public static <T> ArrayList<T> filter(Collection<T> items, ThrowingFunction<T, Boolean> predicate) {
        return filter(CommonApplication.getInstance(), items, predicate);
    }

    public static <T> ArrayList<T> filter(Context context, Collection<T> items, ThrowingFunction<T, Boolean> predicate) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            if (matches(context, predicate, item)) result.add(item);
        }
        return result;
    }

    /**
     * The first item that the predicate accepts, or null.
     */
    public static <T> T find(Context context, Collection<T> items, ThrowingFunction<T, Boolean> predicate) {
        for (T item : items) {
            if (matches(context, predicate, item)) return item;
        }
        return null;
    }

    @SafeVarargs
    public static <T> boolean anyMatch(Context context, ThrowingFunction<T, Boolean> predicate, T... items) {
        return find(context, Arrays.asList(items), predicate) != null;
    }

    public static <T, R> ArrayList<R> map(Collection<T> items, ThrowingFunction<T, R> function) {
        return map(CommonApplication.getInstance(), items, function);
    }

    /**
     * A null array gives null.
     */
    public static <T, R> ArrayList<R> map(Context context, T[] items, ThrowingFunction<T, R> function) {
        return items == null ? null : map(context, Arrays.asList(items), function);
    }

    private static <T, R> ArrayList<R> map(Context context, Collection<T> items, ThrowingFunction<T, R> function) {
        ArrayList<R> result = new ArrayList<>();
        for (T item : items) {
            try {
                result.add(function.call(item));
            } catch (Exception e) {
                Util.handleException(context, e);
            }
        }
        return result;
    }

    private static <T> boolean matches(Context context, ThrowingFunction<T, Boolean> predicate, T item) {
        try {
            return Boolean.TRUE.equals(predicate.call(item));
        } catch (Exception e) {
            Util.handleException(context, e);
            return false;
        }
    }
}
