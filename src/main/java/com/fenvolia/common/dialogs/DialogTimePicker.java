/*
 * Shows a 24-hour time picker and can wait for its answer. pickTime wraps the context, title and
 * starting time in a TimeResultInput and hands it to a TimeResultStarter. It then asks the
 * TimeResultTask built on that starter for its result. The starter's doOnStart shows the picker
 * through showTimePicker, and the picker's listener passes the chosen hour and minute to
 * setResult.
 */
package com.fenvolia.common.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.fenvolia.common.ActionParams;
import com.fenvolia.common.CallableTask;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;

import java.util.Calendar;

public class DialogTimePicker extends TimePickerDialog {
	

	public DialogTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
	
	public static TimeResult pickTime(final Context context, final String title, final TimeResult time){
		// Returns whatever getNoExceptions yields for the task.
		return new TimeResultTask(new TimeResultTask.TimeResultStarter(new TimeResultTask.TimeResultInput(context, title, time))).getNoExceptions();
	}
	
	
	/**
	 * Holds a picked time, where hour runs 0 to 23 as read from HOUR_OF_DAY.
	 */
	public static class TimeResult {
		public int hour;
		public int minute;

		public TimeResult(int hour, int minute) {
			super();
			this.hour = hour;
			this.minute = minute;
		}

		/**
		 * Takes the current hour and minute from the default calendar.
		 */
		public TimeResult() {
			Calendar calendar = Calendar.getInstance();
			hour=calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		public String toString(){
			// Zero-pads both values to two digits, so hour 9 and minute 5 give "09:05".
			return String.format("%02d", hour) + ":" + String.format("%02d", minute);
		}

	}
	
   /**
    * Binds CallbackFutureTask to this file's input and result types, and to TimeResultStarter as
    * the part that starts the work.
    */
   public static class TimeResultTask extends CallbackFutureTask<TimeResultTask.TimeResultInput, Void, TimeResult,TimeResultTask.TimeResultStarter> {
       public static class TimeResultInput extends ActionParams{
           public TimeResultInput(Context context, String title, TimeResult time) {
               super();
               this.context = context;
               this.title = title;
               this.time = time;
           }
			public Context context;
			public String title;
			public TimeResult time;
       }
       public static class TimeResultStarter extends CallableTask<TimeResultInput, Void, TimeResult>{
           public TimeResultStarter(TimeResultInput input) {
               super(input);
           }

           /**
            * Returns true as soon as the picker is posted. The result arrives later, when
            * onTimeSet calls setResult.
            */
           protected boolean showPicker(final TimeResultInput input){
               DialogTimePicker.showTimePicker(input.context, input.title, new TimePickerDialog.OnTimeSetListener() {
                   @Override
                   public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                       TimeResult timeResult = new TimeResult(hourOfDay, minute);
                       setResult(timeResult);
                   }
               },input.time);
               return true;
           }



           @Override
           protected boolean doOnStart(TimeResultInput input) throws Exception {
               return showPicker(input);
           }
		}

       public TimeResultTask(TimeResultStarter starter) {
           super(starter);
       }
   }
	
	public static void showTimePicker(
			final Context context,
			final String title,
			final OnTimeSetListener listener,
			final TimeResult time) {
		new MainThreadRunner().runOnMainThread(new Runnable(){

			@Override
			public void run() {
				Calendar now = Calendar.getInstance();
				int hourOfDay=now.get(Calendar.HOUR_OF_DAY);
				int minute=now.get(Calendar.MINUTE);
				// A null time starts the picker at the current hour and minute.
				if (time!=null){
					hourOfDay = time.hour;
					minute = time.minute;
				}
		    	// The last constructor argument, true, selects the 24-hour display.
		    	DialogTimePicker timePickerDialog = new DialogTimePicker(context, new TimePickerDialog.OnTimeSetListener() {
		    		@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
					    int minute) {
						Util.dismissDialog((DialogTimePicker)null);
						listener.onTimeSet(view, hourOfDay, minute);
					}
				}, hourOfDay, minute, true);
		    	timePickerDialog.setTitle(title);
		    	timePickerDialog.show();
			}
			
		});

	}
}
