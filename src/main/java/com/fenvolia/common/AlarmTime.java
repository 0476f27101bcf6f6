package com.fenvolia.common;

import android.text.format.Time;

/**
 * A point in time that a countdown runs to.
 */
public class AlarmTime {
    private final Time time;

    public AlarmTime(Time time) {
        this.time = time;
    }

    /**
     * The countdown from now to this time, as computed at this call, with up to two decimals.
     */
    public AlarmCountdown getCalc() {
        Time now = new Time();
        now.setToNow();
        return new AlarmCountdown(now, time, 2);
    }
}
