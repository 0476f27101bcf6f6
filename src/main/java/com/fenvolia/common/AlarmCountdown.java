/*
 * Measures the absolute gap between two instants and exposes it in several units, each both as a
 * number and as text formatted by one shared pattern with a set maximum number of fraction digits.
 * The units are derived in a chain: seconds from milliseconds, then minutes, hours and days, then
 * years from days, then months from years. Each value is computed on its first request and kept in
 * a cache field. The "cumulative" getters cut a unit down to a whole number and wrap it into that
 * unit's range, so they can be shown together as a split-up countdown. The text getters carry
 * TaskerVariable annotations with a suffix and a label.
 */
package com.fenvolia.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common8.AndroidVersion;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AlarmCountdown {

	private long startMillis;
	private long endMillis;
	private long differenceMillis;
	/**
	 * Shared by every text getter except the milliseconds and cumulative-years ones, which format
	 * with Long.toString and Integer.toString instead.
	 */
	DecimalFormat formatter;
	/**
	 * -1 marks "not yet computed"; the difference is an absolute value, so a computed value is
	 * never negative and cannot be mistaken for the marker, and a zero gap caches 0.
	 */
	private double secondsCache = -1;
	private double minutesCache = -1;
	private double hoursCache = -1;
	private double daysCache = -1;
	private double monthsCache = -1;
	private double yearsCache = -1;
	
	@SuppressLint("NewApi")
	public AlarmCountdown (long startMillis, long endMillis, int maxDecimalDigits)
	{
		this.startMillis = startMillis;
		this.endMillis=endMillis;
		// Math.abs makes the argument order irrelevant: (1000, 4000) and (4000, 1000) both give
		// 3000.
		this.differenceMillis=Math.abs(startMillis-endMillis);
		// Builds the DecimalFormat pattern: 0 digits gives "#" (whole numbers only), and 2 digits
		// gives "#." plus two "#", i.e. "#.##", which shows at most two fraction digits and drops
		// trailing zeros.
		String decimals = maxDecimalDigits==0?"#":"#.";
		for (int i=0;i<maxDecimalDigits;i++)
		{
			decimals+="#";
		}
		formatter = new DecimalFormat(decimals);
		// RoundingMode.DOWN truncates rather than rounds, so 1.999 hours with two digits shows
		// "1.99" and not "2", and a countdown never shows a larger value than is left; below the
		// version check DecimalFormat keeps its default rounding, and the SuppressLint on the
		// constructor covers this guarded call.
		if (AndroidVersion.isAtLeast(9)) formatter.setRoundingMode(RoundingMode.DOWN);
			
	}
	
	public AlarmCountdown(Time startTime, Time endTime, int maxDecimalDigits)
	{
		// Converts both Time values to epoch milliseconds and delegates, so both constructors
		// share the same caches and formatter setup.
		this(startTime.toMillis(false), endTime.toMillis(false), maxDecimalDigits);
	}

	public long getDifferenceMillis() {
		return differenceMillis;
	}
	
	@TaskerVariable(suffix="milis", label="Miliseconds to next alarm")
	public String getMillisText()
	{
		return Long.toString(getDifferenceMillis());
	}

	public double getSeconds() {
		// Example: a difference of 90500 ms gives 90.5 seconds; minutes, hours and days each build
		// on the previous cached value, so asking for days first fills the seconds, minutes and
		// hours caches too.
		if (secondsCache==-1) secondsCache = (double)getDifferenceMillis()/1000.0;
		return secondsCache;
	}
	
	@TaskerVariable(suffix="seconds", label="Seconds to next alarm")
	public String getSecondsText()
	{
		return formatter.format(getSeconds());
	}

	public double getMinutes() {
		if (minutesCache==-1) minutesCache = getSeconds()/60.0;
		return minutesCache;
	}
	
	@TaskerVariable(suffix="minutes", label="Minutes to next alarm")
	public String getMinutesText()
	{
		return formatter.format(getMinutes());
	}

	public double getHours() {
		if (hoursCache==-1) hoursCache = getMinutes()/60.0;
		return hoursCache;
	}
	
	@TaskerVariable(suffix="hours", label="Hours to next alarm")
	public String getHoursText()
	{
		return formatter.format(getHours());
	}

	public double getDays() {
		if (daysCache==-1) daysCache = getHours()/24.0;
		return daysCache;
	}
	
	@TaskerVariable(suffix="days", label="Days to next alarm")
	public String getDaysText()
	{
		return formatter.format(getDays());
	}
	
	public double getMonths() {
		// Months come from years rather than days, so a month counts as 365.2425 / 12 ≈ 30.44
		// days; calling this also fills the years and days caches.
		if (monthsCache==-1) monthsCache = getYears()*12.0;
		return monthsCache;
	}
	
	@TaskerVariable(suffix="months", label="Months to next alarm")
	public String getMonthsText()
	{
		return formatter.format(getMonths());
	}
	
	public double getYears() {
		// 365.2425 is the mean Gregorian year length in days, so leap years are averaged in rather
		// than counted.
		if (yearsCache==-1) yearsCache = getDays()/365.2425;
		return yearsCache;
	}
	
	@TaskerVariable(suffix="years", label="Years to next alarm")
	public String getYearsText()
	{
		return formatter.format(getYears());
	} 
	
	public double getCumulativeSeconds()
	{
		// The int cast drops the fraction before wrapping: 3725.8 seconds becomes 3725, and 3725 %
		// 60 gives 5; the result is always a whole number, so the text shows no fraction digits.
		int trunc = (int)getSeconds();
		if (trunc>=60) return trunc%60;
		return trunc;
	}

	@TaskerVariable(suffix="secondsc", label="Cumulative Seconds to next alarm")
	public String getCumulativeSecondsText()
	{
		return formatter.format(getCumulativeSeconds());
	}
	
	public double getCumulativeMinutes()
	{
		// Same wrap at 60 on total minutes: 3725.8 seconds is about 62.1 minutes, giving 62 % 60 =
		// 2, which pairs with the 5 seconds above as "1 h 2 min 5 s".
		int trunc = (int)getMinutes();
		if (trunc>=60) return trunc%60;
		return trunc;
	}
	
	@TaskerVariable(suffix="minutesc", label="Cumulative Minutes to next alarm")
	public String getCumulativeMinutesText()
	{
		return formatter.format(getCumulativeMinutes());
	}
	
	public double getCumulativeHours()
	{
		int trunc = (int)getHours();
		// Wraps at 24 so the whole days are left to the days field: 50 hours gives 2.
		if (trunc>=24) return trunc%24;
		return trunc;
	}
	
	@TaskerVariable(suffix="hoursc", label="Cumulative Hours to next alarm")
	public String getCumulativeHoursText()
	{
		return formatter.format(getCumulativeHours());
	}
	
	public double getCumulativeDays()
	{
		int trunc = (int)getDays();
		// Days wrap at a fixed 30: 45 days gives 15, while months for 45 days are 45 / 365.2425 ×
		// 12 ≈ 1.48, truncated to 1.
		if (trunc>=30) return trunc%30;
		return trunc;
	}
	
	@TaskerVariable(suffix="daysc", label="Cumulative Days to next alarm")
	public String getCumulativeDaysText()
	{
		return formatter.format(getCumulativeDays());
	}
	
	public double getCumulativeMonths()
	{
		int trunc = (int)getMonths();
		// Wraps at 12: 1.5 years is 18 months, giving 18 % 12 = 6.
		if (trunc>=12) return trunc%12;
		return trunc;
	}
	
	@TaskerVariable(suffix="monthsc", label="Cumulative Months to next alarm")
	public String getCumulativeMonthsText()
	{
		return formatter.format(getCumulativeMonths());
	}
	
	@TaskerVariable(suffix="yearsc", label="Cumulative Years to next alarm")
	public String getCumulativeYearsText()
	{
		// Years are truncated but not wrapped, since they are the largest unit: 2.9 years shows
		// "2".
		return Integer.toString((int)getYears());
	}
	
}
