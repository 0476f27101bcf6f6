/*
 * Shows a date picker and can wait for its answer. pickDate hands showDatePicker a listener that
 * stores the picked date as a DateResult in the CallbackTask supplied by
 * CallbackFutureTask.getNoExceptionsStatic. showDatePicker builds the dialog on the main thread,
 * starting at the given date or today. DateResult keeps the month zero-based, as Calendar and
 * DatePickerDialog do.
 */
package com.fenvolia.common.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DialogDatePicker extends DatePickerDialog {

	public DialogDatePicker(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
	
	/**
	 * The listener hands the chosen date to the callback task; what is returned is whatever
	 * getNoExceptionsStatic yields for that task within the 60 * 1000 limit.
	 */
	public static DateResult pickDate(final Context context, final String title, final DateResult date){
		return (DateResult) CallbackFutureTask.getNoExceptionsStatic(60 * 1000, new Callback(){

			@Override
			public void run(Object data) {
				// The Callback receives the CallbackTask as its data, and the listener below
				// stores the picked date there with setResult.
				showPicker((CallbackFutureTask.TimedCallbackTask.CallbackTask) data);
			}
			public void showPicker(final CallbackFutureTask.TimedCallbackTask.CallbackTask callbackTask) { 
				showDatePicker(context, title, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						DateResult dateResult = new DateResult(year, monthOfYear, dayOfMonth);
						callbackTask.setResult(dateResult);
					}
				},date);
			}
		
		});
		
 }
	
	public static void showDatePicker(
			final Context context,
			final String title,
			final OnDateSetListener listener,
			final DateResult date) {
		// The dialog is built on the main thread, so this method can be called from a worker
		// thread.
		new MainThreadRunner().runOnMainThread(new Runnable(){

			@Override
			public void run() {
				Calendar now = Calendar.getInstance();
				 
				int year=now.get(Calendar.YEAR);
				int monthOfYear=now.get(Calendar.MONTH);
				int dayOfMonth=now.get(Calendar.DAY_OF_MONTH);
				// A null date starts the picker at today's date from Calendar.getInstance().
				if (date!=null){
					year = date.year;
					monthOfYear = date.monthOfYear;
					dayOfMonth = date.dayOfMonth;
				}
		    	DialogDatePicker datePickerDialog = new DialogDatePicker(context, new DatePickerDialog.OnDateSetListener() {
		    		@Override
					public void onDateSet(DatePicker view, int year,
					    int monthOfYear, int dayOfMonth) {
						Util.dismissDialog((DialogDatePicker)null);
						// The caller's listener gets the date exactly as the picker reports it,
						// with the month still zero-based.
						listener.onDateSet(view, year, monthOfYear, dayOfMonth);
					}
				}, year, monthOfYear, dayOfMonth);
		    	datePickerDialog.setTitle(title);
		    	datePickerDialog.show();
			}
			
		});

	}
	
	/**
	 * Plain holder of a picked date, where monthOfYear runs 0 to 11 like Calendar.MONTH.
	 */
	public static class DateResult {
		public int year;
		public int monthOfYear;
		public int dayOfMonth;
		
		 
		public DateResult(int year, int monthOfYear, int dayOfMonth) {
			super();
			this.year = year;
			this.monthOfYear = monthOfYear;
			this.dayOfMonth = dayOfMonth;
		}


		/**
		 * Fills the fields with the current date in the default time zone.
		 */
		public DateResult() {
			GregorianCalendar now = new GregorianCalendar();
			year = now.get(Calendar.YEAR);
			monthOfYear = now.get(Calendar.MONTH);
			dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
		}


		public String toString(){
			// Adds one to the zero-based month and zero-pads month and day to two digits. For
			// example, monthOfYear 0 and dayOfMonth 5 print as "01" and "05".
			return year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
		}

	}
}
