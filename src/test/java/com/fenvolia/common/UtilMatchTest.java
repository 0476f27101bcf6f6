/*
 * Runs Util's condition and command matching against one shared Robolectric application context.
 * The helper ampMatches holds every argument of matchesCondition fixed except the text, the
 * pattern and the regex flag, so the condition tests vary only those three. The command tests pass
 * the same fourth argument each time and change only the three trailing flags. The last test
 * checks two things from one regex filter: the list of group names, and the variables map that a
 * match fills.
 */
package com.fenvolia.common;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The matching that AmpException (condition, INVALID marker, plain text or regex) and
 * IntentCommand (exact, case-insensitive, regex with named groups) rest on, called as they call it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilMatchTest {
    // AmpException.INVALID
    private static final String INVALID = "$#%&)=&()(&)&";
    /**
     * The target host sits in the middle of this URL, after another host, so a match must be
     * allowed anywhere in the text.
     */
    private static final String URL = "https://www.google.com/amp/s/www.example.com/news/story.amp.html";

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The two false flags stay fixed for every condition test, and INVALID is passed as the marker
     * that the empty-input test checks.
     */
    private static boolean ampMatches(String url, String exception, boolean regex) {
        return Util.matchesCondition(context(), url, exception, INVALID, false, false, regex);
    }

    @Test
    public void plainTextMatchesAnyPartOfTheUrlAsWritten() {
        assertTrue(ampMatches(URL, "example.com", false));
        assertFalse(ampMatches(URL, "other.com", false));
        // plain text: the dot is no wildcard, and case counts
        assertFalse(ampMatches("https://www.exampleXcom/", "example.com", false));
        assertFalse(ampMatches(URL, "EXAMPLE.com", false));
    }

    @Test
    public void regexIsFoundInTheUrl() {
        // This passes although the pattern covers only a middle stretch, so the regex is searched
        // for in the URL rather than matched against all of it.
        assertTrue(ampMatches(URL, "example\\.(com|org)/news", true));
        assertFalse(ampMatches(URL, "^www\\.example", true));
        // an invalid regex matches nothing instead of throwing
        assertFalse(ampMatches(URL, "(example", true));
    }

    @Test
    public void emptyTextAndTheInvalidMarkerNeverMatch() {
        // Empty or null text is refused even by a pattern that matches everything.
        assertFalse(ampMatches("", ".*", true));
        assertFalse(ampMatches(null, "example", false));
        assertFalse(ampMatches(URL, "", false));
        // Text equal to the marker is refused even when the regex ".*" would match it.
        assertFalse(ampMatches(INVALID, ".*", true));
        assertFalse(ampMatches(INVALID, INVALID, false));
    }

    @Test
    public void commandFilterHonoursExactAndCase() {
        // With the first flag false, "door" is found as part of "open door"; with it true, as on
        // the next line, the whole text must equal the filter.
        assertTrue(Util.matchesCommand(context(), "open door", "door", "5!#!NIDA", false, false, false));
        assertFalse(Util.matchesCommand(context(), "open door", "door", "5!#!NIDA", true, false, false));
        assertTrue(Util.matchesCommand(context(), "Open Door", "open door", "5!#!NIDA", true, true, false));
        // The two nulls act like false here: case counts, so the exact match fails.
        assertFalse(Util.matchesCommand(context(), "Open Door", "open door", "5!#!NIDA", true, null, null));
    }

    @Test
    public void regexCommandFillsNamedGroupsAndTheGroupArray() {
        String filter = "open (?<what>\\w+) at (\\d+)";
        // Only named groups are listed, so the unnamed (\d+) group does not appear.
        assertEquals(java.util.Arrays.asList("what"), Util.getRegexGroupNames(filter));
        HashMap<String, String> variables = new HashMap<>();
        // The named group is stored under its own name and also under regexgroups1, and the
        // unnamed group becomes regexgroups2, counting from 1 in pattern order.
        Util.fillCommandVariables(context(), "open door at 7", filter, "5!#!NIDA", true, false, true, variables);
        assertEquals("door", variables.get("what"));
        assertEquals("door", variables.get("regexgroups1"));
        assertEquals("7", variables.get("regexgroups2"));

        HashMap<String, String> none = new HashMap<>();
        // Text the filter does not match leaves the map untouched.
        Util.fillCommandVariables(context(), "close door", filter, "5!#!NIDA", true, false, true, none);
        assertTrue(none.isEmpty());
    }
}
