/*
 * Lets the user pick one string from a list and passes it to a callback. A list of two or more
 * items shows a dialog, where a row tap or the optional retry button reports the choice and then
 * closes the dialog. A single item skips the dialog entirely.
 */
package com.fenvolia.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.functions.Callback;

import java.util.ArrayList;

public class ChoiceDialog {
	public static void showList(Context context, String title, ArrayList<String> items, Callback<String> callback){
		showListWithRetry(context, title, items, callback, false);
	}
	public static void showListWithRetry(Context context, String title, ArrayList<String> items, Callback<String> callback, boolean addRetryButton){
		// A null or empty list returns without running the callback.
		if (items==null||items.size()<=0) return;
		if (items.size()>1){
			Dialog dialog = new Dialog(context);
			dialog.setTitle(title);
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(ResourceIds.Layouts.listview_dialog,null,false);
			ListView list = (ListView) view.findViewById(ResourceIds.Ids.listViewDialog);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, ResourceIds.Layouts.list_item, items);
			list.setAdapter(adapter);            
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					// The choice is read from the row's text, so the list_item layout must be a
					// TextView. The callback receives the same string that was in items.
					onItemChosen(((TextView)view).getText().toString(),callback,dialog);
				}});
			Button buttonRetry = (Button) view.findViewById(ResourceIds.Ids.buttonRetry);
			if (!addRetryButton){
				buttonRetry.setVisibility(View.GONE);
			}else{
				// The callback has to compare against this exact marker string to tell a retry
				// from a real item.
				buttonRetry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// marker value telling the callback that retry was pressed
						onItemChosen("#$#$#$#$#RETRY=)=()$%",callback,dialog);
					}
				});
			}
			dialog.setContentView(view);
			dialog.show();
		}else{
			// A single item is handed over at once, on the caller's thread, with no dialog.
			callback.run(items.get(0));
		}
	}
	private static void onItemChosen(String chosen, Callback<String> callback, Dialog dialog) {
		// The callback runs before the dialog closes.
		callback.run(chosen);
		dialog.dismiss();
	}
}
