/*
 * Checks the Tasker variables exported for an AlarmCountdown; getLocalVarAndValues names each one
 * with the prefix alarm and a suffix.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;

import com.fenvolia.common.tasker.TaskerIntentBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlarmCountdownTest {
    @Test
    public void eachPartOfTheCountdownIsExportedUnderItsOwnVariable() {
        // 400 days in milliseconds. The totals read 400 days, 13.14 months and 1.09 years, and the
        // variables ending in c are pinned as well.
        AlarmCountdown countdown = new AlarmCountdown(0, 400L * 24 * 60 * 60 * 1000, 2);
        HashMap<String, String> vars = TaskerIntentBase.getLocalVarAndValues(RuntimeEnvironment.getApplication(), "alarm", countdown);
        assertEquals("400", vars.get("alarmdays"));
        assertEquals("13.14", vars.get("alarmmonths"));
        assertEquals("1.09", vars.get("alarmyears"));
        assertEquals("10", vars.get("alarmdaysc"));
        assertEquals("1", vars.get("alarmmonthsc"));
        assertEquals("1", vars.get("alarmyearsc"));
    }
}
