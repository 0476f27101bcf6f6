/*
 * Lets a user fill an EditTextPreference with file paths or icon references. The sources are a
 * system content chooser, an Ipack icon chooser, installed app icons, or a downloaded Material
 * Design icon list. Clicking the preference calls showChooser, which asks which source to use. If
 * the preference allows multiple values and already holds text, it also asks whether to add or
 * replace, and keeps the answer in replaceMode. Results arrive through onActivityResult or
 * handleResult: collectResultUris gathers the returned URIs, and applyPaths turns them into one
 * joined string on the main thread, which is stored in the preference and passed to an optional
 * callback. pickFileAndWait runs the same flow so that a background caller can block until a path
 * arrives.
 */
package com.fenvolia.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.FileUtils;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.ItemList;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.dialogs.SingleChoiceDialog;
import com.fenvolia.common.dialogs.picker.GridPickerDialog;
import com.fenvolia.common.dialogs.picker.PickerItem;
import com.fenvolia.common.dialogs.picker.PickerItemList;
import com.fenvolia.common.functions.BiConsumer;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.ThrowingSupplier;
import com.fenvolia.common.items.ListItem;
import com.fenvolia.common.tasker.TaskerPreferenceActivity;
import com.fenvolia.common8.AndroidVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePicker {
	private Activity activity;
	private EditTextPreference preference;
	/**
	 * Request code for the file chooser; the Ipack chooser answers on this code plus 1000, see
	 * getIpackRequestCode.
	 */
	private int requestCode;
	private String mimeType;
	private boolean multiple;
	/**
	 * Intent handler that handlePermissionResult passes to startPicker once permission is granted,
	 * then clears; it is assigned in the Files branch of showChooser.
	 */
	private BiConsumer<Intent, Integer> pendingCallback;
	/**
	 * Optional gate consulted first by showChooser; a false result or any exception from it stops
	 * the chooser from opening.
	 */
	private ThrowingSupplier<Boolean> enabledCheck;

	public FilePicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference, boolean multiple, String mimeType) {
		this(activity, requestCode, preference, multiple, mimeType, false);
	}
	public FilePicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference, boolean multiple, String mimeType, boolean ipackEnabled) {
		this(activity, requestCode, preference, multiple, mimeType, ipackEnabled, null);
	}
	public FilePicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference, boolean multiple, String mimeType, boolean ipackEnabled, ThrowingSupplier<Boolean> enabledCheck) {
		this(activity, requestCode, preference, multiple, mimeType, ipackEnabled, enabledCheck, null);
	}

	/**
	 * A null showIconMenu falls back to ipackEnabled. With a null preference no click listener is
	 * attached, so a null activity is also accepted, as pickFileAndWait does.
	 */
	public FilePicker(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference, boolean multiple, String mimeType, boolean ipackEnabled, ThrowingSupplier<Boolean> enabledCheck, Boolean showIconMenu) {
		this(activity, requestCode);
		this.preference = preference;
		this.mimeType = mimeType;
		this.enabledCheck = enabledCheck;
		this.showIconMenu = showIconMenu == null ? ipackEnabled : showIconMenu;
		if (this.preference != null) {
			activity.addEditTextPrefListener(this.preference,
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							if (isClickEnabled()) {
								showPicker();
							}
							// Returning true marks the click as consumed whether or not the picker
							// opened.
							return true;
						}
					});

		}
		this.multiple = multiple;
		this.ipackEnabled = ipackEnabled;
	}

	private FilePicker(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/**
	 * Builds an ACTION_GET_CONTENT intent filtered by mimeType; EXTRA_ALLOW_MULTIPLE is set only
	 * from API 18 on. Without onIntent the intent is started for a result on activity; otherwise
	 * onIntent receives the intent and requestCode and launches it itself. If no app handles the
	 * intent, the user is offered a store search for file browsers.
	 */
	@SuppressLint("InlinedApi")
	public static void startFilePicker(Activity activity, int requestCode, String mimeType, boolean multiple, BiConsumer<Intent, Integer> onIntent) {

		try {
			Intent intent;
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			if (AndroidVersion.isAtLeast(18))
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
			intent.setType(mimeType);
			if (onIntent == null)
				activity.startActivityForResult(intent, requestCode);
			else
				onIntent.accept(intent, requestCode);
		} catch (ActivityNotFoundException e1) {
			MessageDialog.showMessage(activity, "Can't Browse", "You don't have a supported file browser installed.\n\nDownload one now?", new Runnable() {
				
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/search?q=file%20browser"));
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e2) {
						MessageDialog.showMessage(activity, "Error", "Can't open Google Play");
					}
				}
			});
			
		}
	}
	// Blocks until a file was picked or the timeout has passed.
	public static String pickFileAndWait(Activity activity, boolean multiple, String mimeType, int timeout) {
		// The outer task waits at most timeout ms. On the main thread the picker gets its
		// activity, and showChooser(false, ...) hands the intent to a new thread. That thread
		// gives the intent to Util.getActivityResult, whose callback receives the returned data
		// and result code. handleResult then turns that data into the joined path string this
		// method returns.
		return CallbackFutureTask.getNoExceptionsStatic(timeout, (CallbackFutureTask.TimedCallbackTask.CallbackTask task) -> {
			// The fixed request code is what collectResultUris later compares with the returned
			// code, and the null preference means no preference text is read or written.
			FilePicker filePicker = new FilePicker(null, 23123, null, multiple, mimeType);
			new MainThreadRunner().runOnMainThread(()-> {
				// The constructor received a null activity, so it has to be set before showChooser
				// uses it for intents and dialogs.
				filePicker.setActivity(activity);
				filePicker.showChooser(false, (intent, requestCode) -> {
					new Thread() {
						@Override
						public void run() {
							String path = Util.getActivityResult(activity, requestCode, timeout, intent, (data, resultCode) -> {
								// The inner wait is capped at 10000 ms. resultCode is passed to
								// handleResult as the result code.
								return CallbackFutureTask.getNoExceptionsStatic(10000, (CallbackFutureTask.TimedCallbackTask.CallbackTask innerTask) -> {
									// applyPaths calls this callback on the main thread with the
									// joined path string, which completes the inner wait.
									filePicker.handleResult(requestCode, resultCode, data, (file) -> {
										innerTask.setResult(file);
									});
								});

							});
							// Completes the outer task, so pickFileAndWait returns this path.
							task.setResult(path);
						};
					}.start();
				});
			});
		});
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reads icon metadata from the network and is only called from a background thread in
	 * showChooser. Each entry becomes a PickerItem carrying its 24-size icon URL. On an
	 * IOException it shows a toast and returns null, and that null is handed on to
	 * GridPickerDialog.
	 */
	private static PickerItemList fetchMaterialIcons() {
		PickerItemList items = null;
		try {
			IconList icons = JsonHelper.fetchJsonSimple(IconList.class, "https://cdn.materialdesignicons.com/1.7.22/meta.json");
			items = new PickerItemList();
			for (IconEntry iconEntry : icons) {
				items.add(new PickerItem(iconEntry.getId(), iconEntry.getName(), iconEntry.getIconUrl(24)));
			}
		} catch (IOException e) {
			Util.showToast(CommonApplication.getInstance(), "Sorry, couldn't fetch icons: " + e.toString());
			e.printStackTrace();
			items = null;
		}
		return items;
	}

	/**
	 * The ListItem values are the keys the switch in showChooser matches on; the second strings
	 * are the labels shown to the user.
	 */
	private static ItemList buildIconSources() {
		ItemList items = new ItemList();
		items.add(new ListItem("appicons", "App Icons"));
		items.add(new ListItem("ipackicons", "Ipack Icons"));
		items.add(new ListItem("files", "Files"));
		items.add(new ListItem("materialdesignicons", "Material Design Icons"));
		return items;
	}

	public EditTextPreference getPreference() {
		return this.preference;
	}

	public boolean hasPreference() {
		return this.preference != null;
	}

	/**
	 * Dereferences getPreference(), so callers check hasPreference first; null and empty text both
	 * count as no text.
	 */
	public boolean hasText() {
		String text = getPreference().getText();
		return text != null && !text.equals("");
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void showPicker() {
		showChooser(true, null);
	}

	/**
	 * Reacts only to this picker's request code. When Util.arePermissionsGranted reports success,
	 * it opens the file chooser with pendingCallback, clears it, and returns true so the caller
	 * knows the result was consumed.
	 */
	public boolean handlePermissionResult(int requestCode,
			String permissions[], int[] grantResults) {
		if (requestCode == this.requestCode) {
			boolean havePermission = Util.arePermissionsGranted(activity, requestCode,
					this.requestCode, permissions, grantResults, true);
			if (havePermission) {
				startPicker(pendingCallback);
				pendingCallback = null;
				return true;
			}
		}
		return false;
	}

	private boolean useFileUri;

	/**
	 * With showChoiceDialog true, the user picks a source from a dialog; with false, the dialogs
	 * are skipped and the Ipack intent or the file chooser opens directly. When onIntent is
	 * non-null it receives each intent and request code instead of them being started on activity.
	 */
	public void showChooser(boolean showChoiceDialog, BiConsumer<Intent, Integer> onIntent) {
		try {
			if (enabledCheck != null && !enabledCheck.get())
				return;
		} catch (Exception e3) {
			e3.printStackTrace();
			return;
		}
		// Wraps an action so that, on the main thread, a multiple-value preference that already
		// has text first asks Add or Replace. The answer sets replaceMode before the action runs,
		// and applyPaths reads it later; in every other case the action runs directly.
		final Callback<Runnable> withAddOrReplace = (runnable) -> {
			new MainThreadRunner().runOnMainThread(() -> {

				if (hasPreference()) {
					if (hasText() && isMultiple()) {
						AlertDialogs.showAlert(activity,
								activity.getString(R.string.add_or_replace),
								"Add file or replace selected files?",
								activity.getString(R.string.add),
								activity.getString(R.string.replace),
								new Runnable() {
									@Override
									public void run() {
										replaceMode = false;
										runnable.run();
									}
								}, new Runnable() {

									@Override
									public void run() {
										replaceMode = true;
										runnable.run();
									}
								});
					} else {
						runnable.run();
					}
				} else {
					runnable.run();
				}
			});

		};
		// Opens the file chooser through the add-or-replace check.
		final Runnable openPicker = new Runnable() {

			@Override
			public void run() {
				withAddOrReplace.run(new Runnable() {
					@Override
					public void run() {
						startPicker(onIntent);
					}
				});
			}
		};
		// Ipack chooser intent; its result returns on ipackRequestCode, which collectResultUris
		// tells apart from the file request code.
		final Intent ipackIntent = Intent.createChooser(new Intent(
				"net.dinglisch.android.ipack.actions.ICON_SELECT"),
				"Choose An Ipack");
		final int ipackRequestCode = getIpackRequestCode();
		if (showChoiceDialog) {
			final Runnable pickIpack = () -> {
				if (onIntent == null)
					activity.startActivityForResult(ipackIntent, ipackRequestCode);
				else
					onIntent.accept(ipackIntent, ipackRequestCode);
			};
			// SingleChoiceDialog.chooseItem returns the selection directly, so the icon-source
			// menu runs on a new thread instead of the caller's.
			if (showIconMenu) {
				// App icon choices go straight to applyPaths with the icon's path and no callback;
				// a null item is ignored.
				final Callback<PickerItem> onIconChosen = (chosenItem) -> {
					if (chosenItem != null)
						applyPaths((Arrays.asList(chosenItem.getIconPath())), null);
				};
				new Thread() {
					@Override
					public void run() {
						ItemList items = buildIconSources();
						ListItem icon = SingleChoiceDialog.chooseItem(activity,
								"Browse for icons?", items);
						if (icon != null) {
							switch (icon.getValue()) {
								case "materialdesignicons":
									// Fetched on this background thread before the add-or-replace
									// prompt; iconList is null if the download failed.
									PickerItemList iconList = fetchMaterialIcons();
									withAddOrReplace.run(() -> {
										GridPickerDialog.showItems(activity, "Material Design Icons", iconList, (chosenItem) -> {
											if (chosenItem != null) {
												// Another thread waits up to 60000 ms for a colour,
												// so the grid dialog's callback is not held up.
												new Thread() {
													@Override
													public void run() {
														String color = ColorPicker.pickColorForResult(activity, 60000, false);
														if (color != null) {
															// Every "24" in the path becomes "48", and every
															// "FFFFFF" becomes the colour without "#",
															// upper-cased; for example, colour #ff0000 turns a
															// path containing 24 and FFFFFF into one containing
															// 48 and FF0000.
															final String coloredIconPath = chosenItem.getIconPath().replace("24", "48").replace("FFFFFF", color.replace("#", "").toUpperCase());
															// applyPaths updates the preference and may show a
															// dialog, so it is posted back to the main thread.
															new MainThreadRunner().runOnMainThread(() -> {
																applyPaths(Arrays.asList(coloredIconPath), null);
															});
														}
													}
												}.start();
											}
										});
									});
									break;
								case "appicons":
									withAddOrReplace.run(() -> GridPickerDialog.showInstalledApps(activity, onIconChosen));
									break;
								case "ipackicons":
									withAddOrReplace.run(pickIpack);
									break;
								case "files":
									// Without storage permission, the request goes out on
									// requestCode and the chooser is opened later from
									// handlePermissionResult.
									if (Util.hasPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
										pendingCallback = onIntent;
										openPicker.run();
									} else
										Util.requestPermissions(activity, requestCode,
												new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
									break;
							}
						}
					}
				}.start();
			} else {
				// Without the icon menu, the add-or-replace question comes before the Browse for
				// files? dialog, and the Ipack Icons button appears only when ipackEnabled.
				// openPicker then routes through withAddOrReplace itself.
				withAddOrReplace.run(() -> {
					if (ipackEnabled)
						Dialog3Choices.showThreeChoices(activity, "Find files",
								"Browse for files?", "Yes", "No",
								"Ipack Icons", () -> {
									openPicker.run();
								}, null, ()->{
									pickIpack.run();
								});
					else
						AlertDialogs.showAlert(activity, "Find files",
								"Browse for files?", "Yes", "No",
								() -> {
									openPicker.run();
								}, null);
				});
			}

		} else {
			// No dialogs here: with ipackEnabled the Ipack intent goes straight to onIntent;
			// otherwise openPicker runs.
			if (ipackEnabled)
				onIntent.accept(ipackIntent, ipackRequestCode);
			else
				openPicker.run();
		}
	}

	public void startPicker(BiConsumer<Intent, Integer> onIntent) {
		startFilePicker(activity, requestCode, getMimeType(), multiple, onIntent);
	}

	/**
	 * Set by the Add or Replace prompt. While false, applyPaths keeps a multiple-value
	 * preference's existing text and appends the new paths.
	 */
	private boolean replaceMode = false;

	/**
	 * Ignores anything but RESULT_OK. For the file request code it takes the single data URI, or
	 * from API 18 on every ClipData item when there is none, and calls back on a new thread,
	 * possibly with an empty list. For the Ipack code it adds the data string and calls back on
	 * the current thread. Other codes produce no callback.
	 */
	@TargetApi(18)
	private void collectResultUris(int requestCode, int resultCode,
			Intent data, Callback<ArrayList<String>> callback) {
		if (resultCode == Activity.RESULT_OK) {
			final ArrayList<String> uris = new ArrayList<String>();
			if (requestCode == getRequestCode()) {
				String uri = data.getDataString();
				if (uri != null) {
					uris.add(uri);
				} else if(AndroidVersion.isAtLeast(18)){
					ClipData clipData = data.getClipData();
					if (clipData != null) {
						int itemCount = clipData.getItemCount();
						for (int i = 0; i < itemCount; i++)
							uris.add(clipData.getItemAt(i).getUri()
									.toString());
					}
				}

				new Thread() {
					@Override
					public void run() {
						callback.run(uris);
					}
				}.start();
			} else if (requestCode == getIpackRequestCode()) {
				uris.add(data.getDataString());
				callback.run(uris);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleResult(requestCode, resultCode, data, null);
	}

	/**
	 * The URI list is marshalled to the main thread because applyPaths updates the preference and
	 * may show a dialog; callback, if given, receives the joined string.
	 */
	public void handleResult(int requestCode, int resultCode, Intent data, Callback<String> callback) {
		collectResultUris(requestCode, resultCode, data,
				new Callback<ArrayList<String>>() {
					public void run(final ArrayList<String> uris) {

						new MainThreadRunner().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								applyPaths(uris, callback);
							}
						});
					}

				});

	}

	/**
	 * Builds the list of values to store: the existing text first when multiple and adding, then
	 * each URI converted by FileUtils to a file path, or the raw URI when conversion gives null.
	 * Util.joinList merges them into one string.
	 */
	private void applyPaths(List<String> uris, Callback<String> callback) {
		ArrayList<String> paths = new ArrayList<String>();
		if (hasPreference()) {
			if (multiple && !replaceMode) {
				String existing = getPreference().getText();
				if (existing != null && !"".equals(existing))
					paths.add(existing);
			}
		}
		for (String uri : uris) {
			String pathFromUri = FileUtils.getPathFromString(activity, uri);
			if (pathFromUri != null)
				paths.add(pathFromUri);
			else
				paths.add(uri);
		}
		String compactPaths = Util.joinList(paths);
		if (compactPaths == null || compactPaths.contains("content://")) {
			final String compactPathFinal = compactPaths;
			AlertDialogs.showAlert(activity,
					"Warning",
					"File may not work. Use a file browser to pick the file to make sure it works.\n\nDownload a compatible file browser now?",
					"Ok", "No, thanks", new Runnable() {

						@Override
						public void run() {
							activity.startActivity(Util.getFileBrowserDownloadIntent());
						}
					}, new Runnable() {
						@Override
						public void run() {
							if (hasPreference()) {
								preference.setText(compactPathFinal);
								Util.dismissDialog(preference.getDialog());
							}
							notifyResult(compactPathFinal, callback);
						}
					});

		} else {
			if (isUseFileUri()){
				if (compactPaths != null && compactPaths.startsWith("/"))
					compactPaths = "file://" + compactPaths;
			}
			if (hasPreference()) {
				preference.setText(compactPaths);
				// The change listener is invoked by hand with the new value, and its return value
				// is not used; the preference's open dialog is then dismissed.
				Preference.OnPreferenceChangeListener listener = preference
						.getOnPreferenceChangeListener();
				if (listener != null)
					listener.onPreferenceChange(preference, compactPaths);
				Util.dismissDialog(preference.getDialog());
			}
			notifyResult(compactPaths, callback);
		}
	}

	private void notifyResult(String compactPaths, Callback<String> callback) {
		if (callback != null)
			callback.run(compactPaths);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public String getMimeType() {
		return mimeType;
	}

	// Ipack results come back on their own request code, offset from the file picker's
	public int getIpackRequestCode() {
		return getRequestCode() + 1000;
	}

	/**
	 * When true, the Browse dialog gains an Ipack Icons choice, and showChooser(false, ...) goes
	 * straight to the Ipack intent.
	 */
	private boolean ipackEnabled = false;

	/**
	 * Chooses between the four-source icon menu and the plain Browse dialog in showChooser.
	 */
	private boolean showIconMenu;

	public boolean isUseFileUri() {
		return useFileUri;
	}

	/**
	 * Checked by the preference click listener before showPicker; true by default.
	 */
	private boolean clickEnabled = true;

	public boolean isClickEnabled() {
		return clickEnabled;
	}
}
