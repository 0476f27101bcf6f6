/*
 * Shows an alert with three buttons, each running its own action. showThreeChoices posts the build
 * to the main thread so it can be called from other threads. buildThreeChoices maps the three
 * texts onto the positive, negative and neutral buttons.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.MainThreadRunner;

public class Dialog3Choices {
	public enum ThreeChoices {
		One, Two, Three
	}

	public static void showThreeChoices(
			final Context context,
			final String title,
			final String message,
			final String oneText,
			final String twoText,
			final String threeText,
			final Runnable runnableOne,
			final Runnable runnableTwo,
			final Runnable runnableThree) {
		new MainThreadRunner().runOnMainThread(new Runnable() {
			public void run() {
				buildThreeChoices(context, title, message, oneText, twoText,threeText, runnableOne, runnableTwo, runnableThree);
			}
		});

	}
	
	private static AlertDialog buildThreeChoices(
			Context context,			
			String title,
			String message,
			String oneText,
			String twoText,
			String threeText,
			final Runnable runnableOne,
			final Runnable runnableTwo,
			final Runnable runnableThree) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);

		// oneText becomes the positive button, twoText the negative and threeText the neutral.
		// Android places these by its own button rules, not by argument order.
		builder.setPositiveButton(oneText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A null action only closes the dialog, since AlertDialog buttons dismiss it after
				// their listener runs.
				if(runnableOne!=null) runnableOne.run();
			}
		});

		builder.setNegativeButton(twoText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(runnableTwo!=null) runnableTwo.run();
			}
		});

		builder.setNeutralButton(threeText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(runnableThree!=null) runnableThree.run();
			}
		});

		return builder.show();
	}
}
