/*
 * Checks CollectionUtils' filter, find and map when the function throws. A handler installed with
 * Util.setExceptionHandler collects each reported error, and the After step removes it so it
 * doesn't outlive the test.
 */
package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.common.functions.ThrowingFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * An item whose function throws is reported and counts as no match or is left out; the other items
 * go on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionUtilsTest {
    private final List<Throwable> reported = new ArrayList<>();

    @After
    public void resetHandler() {
        Util.setExceptionHandler(null);
    }

    @Test
    public void aThrowingItemIsReportedAndSkipped() {
        Util.setExceptionHandler(reported::add);
        Context context = RuntimeEnvironment.getApplication();
        ThrowingFunction<String, Boolean> startsWithB = item -> item.charAt(0) == 'b';
        // The empty string makes charAt(0) throw, and the null in the mapped array makes length
        // throw.
        List<String> items = Arrays.asList("", "apple", "banana", "berry");

        assertEquals(Arrays.asList("banana", "berry"), CollectionUtils.filter(context, items, startsWithB));
        assertEquals("banana", CollectionUtils.find(context, items, startsWithB));
        assertEquals(Arrays.asList(5, 6), CollectionUtils.map(context, new String[]{"apple", null, "banana"}, String::length));
        // Three reports: filter and find each hit the empty string once, since find stops at
        // banana before berry, and map hits the null once.
        assertEquals(3, reported.size());
    }

    @Test
    public void mappingNoArrayGivesNull() {
        assertNull(CollectionUtils.map(RuntimeEnvironment.getApplication(), (String[]) null, String::length));
    }
}
