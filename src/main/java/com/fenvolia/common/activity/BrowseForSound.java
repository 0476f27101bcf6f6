/*
 * Preference picker for a sound. On a background thread, runAction asks whether to take an audio
 * file or a system sound. It then writes the file path or the sound's value to the preference, or
 * null if the user backs out at any step.
 */
package com.fenvolia.common.activity;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.preference.EditTextPreference;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.dialogs.ItemList;
import com.fenvolia.common.dialogs.SingleChoiceDialog;
import com.fenvolia.common.items.ListItem;
import com.fenvolia.common.tasker.TaskerPreferenceActivity;

public class BrowseForSound extends PreferenceActivityPicker  {

    public BrowseForSound(TaskerPreferenceActivity activity, int requestCode, EditTextPreference preference) {
		super(activity,requestCode,preference);
	}

	@Override
	public String getPromptText() {
		return null;
	}



	@Override
	public String getTitle() {
		return activity.getString(ResourceIds.Strings.sound);
	}



	@Override
	public String getBody() {
		return activity.getString(ResourceIds.Strings.do_you_want_help_picking_sound);
	}

	
	
	@Override
	public void runAction() {
		new Thread(){
			
			@Override
			public void run() {
			Boolean filesOrSystem = AlertDialogs.confirm(activity, "Sound", "Pick from files or from system sounds?", "Files", "System");
			if (filesOrSystem == null) {
				applyToPreference(null);
			} else {
				if (filesOrSystem) {
					String file = FilePicker.pickFileAndWait(activity, false, "audio/*",60000);
					applyToPreference(file);
				} else {
					RingtoneManager manager = new RingtoneManager(activity);
					// Limited to notification sounds. In RingtoneManager's cursor, columns 0, 1
					// and 2 hold the ringtone id, title and URI.
					manager.setType(RingtoneManager.TYPE_NOTIFICATION);
					Cursor cursorSounds = manager.getCursor();
					ItemList items = new ItemList();
					while(cursorSounds.moveToNext()) {
						String name = cursorSounds.getString(1);
						String path = cursorSounds.getString(2);
						String id = cursorSounds.getString(0);
						items.add(new ListItem(path + "/" + id, name));
					}
					// Closed before the dialog opens, since the items already hold the needed
					// strings.
					cursorSounds.close();
					ListItem selectedItem = SingleChoiceDialog.chooseItem(activity, "Select Sound", items);
					if (selectedItem == null) {
						applyToPreference(null);
					} else {
						applyToPreference(selectedItem.getValue());
					}
						
				}
				
			}
			
			}
		}.start();
	}

	@Override
	protected String getExtraName() {
		return null;
	}
	
	

}
