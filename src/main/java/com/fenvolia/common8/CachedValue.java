/*
 * Holds one lazily built value together with an integer id and a millisecond timestamp.
 * UpdateCache uses the timestamp to expire entries and the id to look them up, and equality and
 * hashing rest on the id alone.
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.TaskerIntentBase;

import java.util.Date;
import java.util.HashMap;

public abstract class CachedValue<T> {

    private T value;
    private int id;
    private long timestamp;

    protected Context context;

    public void refreshTimestamp()
    {
        setTimestamp(new Date().getTime());
    }

    @Override
    public String toString() {
        if (value != null)
            return value.toString();
        return super.toString();
    }

    public T getValue() {
        // A null value is not cached, so createValue runs again on each call until it returns
        // non-null or setValue supplies one.
        if (value == null) {
            value = createValue();
        }
        return value;
    }

    protected T createValue() {
        return null;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void putLocalVarAndValues(HashMap<String, String> values, String name, Object value) {
        // Null values are skipped, so nothing is merged for them.
        if (value != null)
            values.putAll(TaskerIntentBase.getLocalVarAndValues(context, name, value));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
         return ((CachedValue)obj).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
