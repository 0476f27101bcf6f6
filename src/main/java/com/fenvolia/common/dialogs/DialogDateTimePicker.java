/*
 * Asks for a date and then a time, and returns both as a DateTimeResult. A DateTimeResult can be
 * built from a Calendar, turned back into one, and converted to and from JSON with the shared Gson
 * from JsonHelper.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.dialogs.DialogDatePicker.DateResult;
import com.fenvolia.common.dialogs.DialogTimePicker.TimeResult;

import java.util.Calendar;

public class DialogDateTimePicker {
	public static DateTimeResult pickDateTime(final Context context, final String title,DateTimeResult dateTimeResult){
		// If a previous value is given, its parts become the pickers' starting values.
		DateResult dateResult = DialogDatePicker.pickDate(context,title,dateTimeResult!=null?dateTimeResult.dateResult:null);
		if (dateResult!=null){
			// The time picker is shown only after a date came back. A null from either picker
			// makes the whole result null.
			TimeResult timeResult = DialogTimePicker.pickTime(context, title,dateTimeResult!=null?dateTimeResult.timeResult:null);
			return timeResult!=null?new DateTimeResult(dateResult,timeResult):null;
		}
		return null;
	}
	public static class DateTimeResult {
		public DateResult dateResult;
		public TimeResult timeResult;
		public DateTimeResult(){
			this(null);
		}
		public DateTimeResult(Calendar calendar){
			// A null calendar means the current date and time.
			if (calendar==null) calendar=Calendar.getInstance();
			dateResult = new DateResult(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			timeResult = new TimeResult(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		}
		public DateTimeResult(DateResult dateResult, TimeResult timeResult) {
			super();
			this.dateResult = dateResult;
			this.timeResult = timeResult;
		}
		
		public String toString(){
			// Joins the two toString forms with a space, giving the date part, a space, then
			// HH:mm.
			return dateResult + " " + timeResult;
		}
		
		public String toJson(){
			return JsonHelper.getGson().toJson(this);
		}
		
		/**
		 * Both parts must be non-null. It starts from the current time, so fields not set here,
		 * such as milliseconds, keep their current values, while seconds are set to zero.
		 */
		public Calendar getCalendar(){
			Calendar current = Calendar.getInstance();
			current.set(Calendar.YEAR, dateResult.year);
			current.set(Calendar.MONTH, dateResult.monthOfYear);
			current.set(Calendar.DAY_OF_MONTH, dateResult.dayOfMonth);
			current.set(Calendar.HOUR_OF_DAY, timeResult.hour);
			current.set(Calendar.MINUTE, timeResult.minute);
			current.set(Calendar.SECOND, 0);
			return current;
		}
		
		/**
		 * Gson fills the fields by name, matching what toJson writes.
		 */
		public static DateTimeResult fromJson(String json){
			return JsonHelper.getGson().fromJson(json, DateTimeResult.class);
		}
	}
}
