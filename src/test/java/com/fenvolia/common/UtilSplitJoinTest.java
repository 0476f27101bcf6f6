/*
 * Checks that each split method reads back what its join partner writes, including empty middle
 * elements, empty input and null input. It also stores an array through SharedPrefs and reads it
 * back, covering both a filled array and an empty one.
 */
package com.fenvolia.common;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The split and join pairs on empty and separated input, and what SharedPrefs stores with them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilSplitJoinTest {

    @Test
    public void splitTakesTheSeparatorAsPlainTextAndGivesAMutableList() {
        // A regex "." would split at every character, so getting three parts shows that the
        // separator is taken literally.
        ArrayList<String> keys = Util.split("parent.child.leaf", ".");
        assertEquals(Arrays.asList("parent", "child", "leaf"), keys);
        // Removing an element works, so the result is not a fixed-size list view.
        keys.remove(0);
        assertEquals(Arrays.asList("child", "leaf"), keys);
        assertTrue(Util.split("", ".").isEmpty());
        assertTrue(Util.split(null, ".").isEmpty());
    }

    @Test
    public void listSplitsReadWhatTheJoinsWrite() {
        ArrayList<String> values = new ArrayList<>(Arrays.asList("1", "", "3"));
        assertEquals("1,,3", Util.join(values, ","));
        // The empty middle element survives both round trips.
        assertEquals(values, Util.splitToList(Util.joinList(values)));
        assertEquals(values, Util.splitValues(Util.joinValues(values)));
        assertTrue(Util.splitToList(null).isEmpty());
        assertEquals("", Util.joinList(new ArrayList<String>()));
        // A null array joins to null, not to an empty string.
        assertNull(Util.join((String[]) null, ","));
    }

    @Test
    public void splitStringReadsWhatJoinArrayWrites() {
        String[] values = {"a b", "c.d", ""};
        assertArrayEquals(values, Util.splitString(Util.joinArray(values, "|"), "|"));
        // A separator of several characters is matched as a whole.
        assertArrayEquals(new String[]{"a", "b"}, Util.splitString("a=:=b", "=:="));
        assertArrayEquals(new String[0], Util.splitString("", ","));
        // splitNames splits only at the comma and keeps the space before "two".
        assertArrayEquals(new String[]{"%one", " two"}, Util.splitNames("%one, two"));
    }

    @Test
    public void sharedPrefsReadsBackTheJoinedArray() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.putStringArray(context, "array", new String[]{"x", "y z"});
        assertArrayEquals(new String[]{"x", "y z"}, SharedPrefs.getStringArray(context, "array"));
        // An empty array reads back as empty, not as one empty string.
        SharedPrefs.putStringArray(context, "array", new String[0]);
        assertArrayEquals(new String[0], SharedPrefs.getStringArray(context, "array"));
    }
}
