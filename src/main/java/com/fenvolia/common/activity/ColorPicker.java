/*
 * Launches an external color picker through the OpenIntents PICK_COLOR intent and turns the
 * returned color into a "#RRGGBB" or "#AARRGGBB" hex string, which is written into an
 * EditTextPreference, passed to a callback, or both. An instance binds to a preference in a Tasker
 * preference activity: clicking the preference asks for confirmation, pickColor starts the picker
 * with the current text as the start color, and the host activity must forward its
 * onActivityResult so that results with the matching request code are applied. Static helpers
 * serve callers without a preference, including a blocking pickColorForResult. When transparency
 * is shown, a seek-bar dialog on the main thread picks the alpha before the value is set.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingBiFunction;
import com.fenvolia.common.functions.ThrowingSupplier;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.dialogs.SeekBarDialog;
import com.fenvolia.common.tasker.TaskerPreferenceActivity;

public class ColorPicker {
	private EditTextPreference preference;
	/**
	 * Null here is read as true when a result is applied in applyActivityResult.
	 */
	private Boolean showTransparency;
	private int requestCode;
	private Activity activity;
	/**
	 * The constructor turns null into false. When this is true and the preference already has
	 * text, the user chooses whether to append or replace.
	 */
	private Boolean addOrReplace;

	/**
	 * Sets only the activity and request code, so preference stays null unless a public
	 * constructor assigns it.
	 */
	private ColorPicker(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public ColorPicker(final TaskerPreferenceActivity taskerActivity, int requestCode,
			EditTextPreference preference, Boolean showTransparency) {
		this(taskerActivity, requestCode, preference, showTransparency, null);
	}
	
	public ColorPicker(final TaskerPreferenceActivity taskerActivity, int requestCode,
			EditTextPreference preference, Boolean showTransparency, ThrowingSupplier<Boolean> enabledCheck) {
		this(taskerActivity, requestCode, preference, showTransparency, enabledCheck, null);
	}
	
	public ColorPicker(final TaskerPreferenceActivity taskerActivity, int requestCode,
			EditTextPreference preference, Boolean showTransparency, final ThrowingSupplier<Boolean> enabledCheck, Boolean addOrReplace) {
		this(taskerActivity, requestCode);
		this.preference = preference;
		this.showTransparency = showTransparency;
		this.addOrReplace = addOrReplace;
		if (this.addOrReplace==null)
			this.addOrReplace = false;
		// With no preference or no activity, no click listener is added, and onColorPicked later
		// returns without doing anything.
		if (this.preference != null && taskerActivity!=null)
			taskerActivity.addEditTextPrefListener(this.preference,
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							try {
								// A null enabledCheck means always enabled. An exception from the
								// check or the dialog goes to Util.handleException, and the click
								// is still reported as handled.
								if (enabledCheck == null || enabledCheck.get())
									showPickDialog();
							} catch (Exception e) {
								Util.handleException(taskerActivity, e);
							}
							return true;
						}
					});
	}

	public static void startPicker(Activity activity, int requestCode, Integer startColor) {
		try {
			// ActivityNotFoundException means no installed app answers PICK_COLOR, so the user is
			// offered the Play Store page instead.
			activity.startActivityForResult(createPickIntent(startColor), requestCode);
		} catch (ActivityNotFoundException e) {
			promptInstallColorPicker(activity);
		}
	}
	
	public static Intent createDefaultPickIntent() {
		return createPickIntent(null);
	}
	
	public static Intent createPickIntent(Integer startColor) {
		Intent pickIntent = new Intent("org.openintents.action.PICK_COLOR");
		// A null start color leaves out the extra, so the picker uses its own default.
		if (startColor != null)
			pickIntent.putExtra("org.openintents.extra.COLOR", startColor);
		return pickIntent;
	}

	public static void promptInstallColorPicker(final Activity activity) {
		MessageDialog.showMessage(activity, "Can't Pick color",
				"You don't have a supported color picker installed.\n\nDownload one now?", new Runnable() {

					@Override
					public void run() {
						try {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=org.openintents.colorpicker"));
							activity.startActivity(browserIntent);
						} catch (android.content.ActivityNotFoundException e) {
							MessageDialog.showMessage(activity, "Error", "Can't open Google Play");
						}
					}

				});
	}

	private static Integer getPickedColor(Intent intent, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			// Any result other than RESULT_OK gives null, meaning cancelled. A missing extra falls
			// back to -1, which later masks to "#FFFFFF".
			return intent.getIntExtra("org.openintents.extra.COLOR", -1);
		}
		return null;

	}

	public static void applyPickedColor(Activity activity, Intent intent, int resultCode, boolean showTransparency, Callback<String> callback) {
		Integer color = getPickedColor(intent, resultCode);
		// A cancelled pick gives the callback null.
		if (color == null) {
			if (callback != null) callback.run(null);
			return;
		}
		pickTransparencyAndSet(activity, null, color, showTransparency, callback, false);
	}

	private static void pickTransparencyAndSet(final Activity activity,
			final EditTextPreference preference, final Integer color, final boolean showTransparency, final Callback<String> callback, final Boolean addOrReplace) {
		// The mask drops the alpha byte, and %06X zero-pads to six digits. For example, 0xFF0000FF
		// becomes "#0000FF".
		final String hexColor = String.format("#%06X",
				(0xFFFFFF & color));
		// Dialogs and preference writes are posted to the main thread, because callers such as
		// deliverResult reach here from worker threads.
		new MainThreadRunner().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (!showTransparency)
					setColorPreference(preference, hexColor, callback, addOrReplace);
				else
					SeekBarDialog
					.show(activity,
							"Tranparency",
							"Set transparency level.\nLeft is totally transparent, right is totally opaque.\nCancel to not set transparency.", 100,
							new Callback<Integer>() {

								@Override
								public void run(Integer progress) {
									// Scales the seek bar's 0–100 range to 0–255 with integer
									// division. For example, 50 gives 127, which is "7F", and 5
									// gives 12, which is "c", upper-cased and padded to "0C".
									String alphaHex = Integer.toString(progress * 255 / 100,
											16).toUpperCase();
									if (alphaHex.length() == 1)
										alphaHex = "0" + alphaHex;
									String colorToSetHex = "#" + alphaHex
											+ hexColor.replace("#", "");
									setColorPreference(preference, colorToSetHex, callback, addOrReplace);
								}

							}, new Runnable() {

								@Override
								public void run() {
									// Cancelling the transparency dialog still sets the six-digit
									// color, with no alpha prefix.
									setColorPreference(preference, hexColor, callback, addOrReplace);
								}
							});
			}
		});
	}

	private static void setColorPreference(final EditTextPreference preference,
			final String colorToSetHex, Callback<String> callback, Boolean addOrReplace) {
		if (preference != null)
		{
			// Closes the preference's own edit dialog if it is open, before the text is changed.
			Util.dismissDialog(preference.getDialog());
			final String existingText = preference.getText();
			// For example, with "#112233" already stored, choosing Add stores "#112233,#445566",
			// while Replace stores only "#445566".
			if (Util.isNotEmpty(existingText) && addOrReplace) {
				Context context = preference.getContext();
				AlertDialogs.showAlert(context, context.getString(ResourceIds.Strings.add_or_replace), "Add to colors or replace existing colors?", context.getString(ResourceIds.Strings.add), context.getString(ResourceIds.Strings.replace), new Runnable() {

					@Override
					public void run() {
						String allColors = existingText + "," + colorToSetHex;
						preference.setText(allColors);						
					}
				}, new Runnable() {
					
					@Override
					public void run() {
						preference.setText(colorToSetHex);						
					}
				});
			} else
				preference.setText(colorToSetHex);
			
		}
		// The callback fires right away with the picked value, even while the add-or-replace
		// dialog is still waiting, so it gets the new color and not the final preference text.
		if (callback != null)
			callback.run(colorToSetHex);
	}

	/**
	 * Starts the default pick intent under a fixed request code and waits up to timeout. The
	 * result handler runs applyPickedColor on its own thread, and its callback fills the
	 * CallbackFutureTask, so a cancelled pick yields null.
	 */
	public static String pickColorForResult(final Activity activity, final int timeout, final Boolean showTransparency) {
		return Util.getActivityResult(activity, 23123412, timeout, createDefaultPickIntent(), new ThrowingBiFunction<Intent, Integer, String>() {

			@Override
			public String apply(final Intent intent, final Integer resultCode) throws Exception {
				return CallbackFutureTask.getNoExceptionsStatic(timeout, new Callback<CallbackFutureTask.TimedCallbackTask.CallbackTask>() {

					@Override
					public void run(final CallbackFutureTask.TimedCallbackTask.CallbackTask callbackTask) {
						new Thread() {
							@Override
							public void run(){
								applyPickedColor(activity, intent, resultCode, showTransparency, new Callback<String>() {

									@Override
									public void run(String pickedColor) {
										callbackTask.setResult(pickedColor);
									}
								});	
							}
						}.start();
						
					}
				});
				
			}
		});
	}
	
	public boolean hasPreference() {
		return preference!=null;
	}

	public void showPickDialog() {
		Runnable okAction = new Runnable() {

			@Override
			public void run() {
				pickColor();
			}
		};
		// The "No" button has no action, so declining just closes the dialog.
		AlertDialogs.showAlert(activity, "Color", "Pick color?", "Yes", "No",
				okAction, null);

	}

	public void pickColor() {
		// Reads preference text directly, so it needs a non-null preference. The stored text goes
		// through Util.parseColor to seed the picker's start color.
		startPicker(activity, requestCode, Util.parseColor(preference.getText(), null));		
	}
	
	private void deliverResult(int requestCode, int resultCode, Intent intent, final Callback<Integer> callback){
        // Results for other request codes are ignored, so a host may forward every result here.
        // Cancelled picks return before the callback, and the callback runs on a new thread.
        if (requestCode == getRequestCode()) {
        	final Integer color = getPickedColor(intent, resultCode);
        	if (color == null)
        		return;
        	new Thread() {
        		@Override
        		public void run(){
        			callback.run(color);
        		}
        	}.start();
        }		
	}

	/**
	 * The entry point the host activity calls from its own onActivityResult. No callback is
	 * passed, so only the preference is updated.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		applyActivityResult(requestCode, resultCode, intent, null);
	}
	
	private void applyActivityResult(int requestCode, int resultCode, Intent intent, final Callback<String> callback) {
		deliverResult(requestCode, resultCode, intent, new Callback<Integer>() {
			@Override
			public void run(Integer color) {
				onColorPicked(color);
			}
			
			
			public void onColorPicked(Integer color) {
				if (!hasPreference())
					return;
				// A null showTransparency defaults to true here. The instance's addOrReplace
				// setting is then applied when the value is set.
				pickTransparencyAndSet(activity, preference, color, showTransparency!=null?showTransparency:true, callback, addOrReplace);
			}
		});
	}
	

	public int getRequestCode() {
		return requestCode;
	}
}
