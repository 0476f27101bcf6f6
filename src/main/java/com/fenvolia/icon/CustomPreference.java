/*
 * Dialog preference for picking an icon name from a list built by reflection over the platform
 * drawables, with icons from iconClass placed first when that class is set. The chosen name is
 * persisted as a string, and unknown or missing names fall back to an ic_launcher default item
 * with resource id 0.
 */
package com.fenvolia.icon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvolia.common.ResourceIds;

public final class CustomPreference extends DialogPreference {

	private String iconName;
	private static boolean selected = false;

	private ListView listView;
	private Class<?> iconClass;

    SystemIconList icons;
    /**
     * Built once on first use; the SystemIconList constructor already scans the drawable fields,
     * and the anonymous IconList scans iconClass in its own constructor before being inserted at
     * index 0.
     */
    private SystemIconList getIcons() {
        if (icons == null) {
            icons = new SystemIconList(0, "ic_launcher");
            if (iconClass != null) {
               IconList additionalIcons = new IconList() {
                    @Override
                    public Class<?> getIconClass() {
                        return iconClass;
                    }
                };
                if (additionalIcons.size()>0) icons.addAll(0,additionalIcons);
            }
        }
        return icons;
    }

	@Override
	protected View onCreateDialogView() {
		if (iconName == null)
			iconName = getPersistedIconName();
		// findByName normalises the name, so a persisted name not in the list becomes ic_launcher
		// and the factory below gets a non-null name.
		iconName = getIcons().findByName(iconName)
				.getName();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceIds.Layouts.dialog_system_icons, null);
		view.setBackgroundColor(Color.GRAY);
		listView = (ListView) view
				.findViewById(ResourceIds.Ids.listViewSystemIcons);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IconView iconView = (IconView) view;
				iconView.setSelectedIcon( true);
				iconName = iconView.getItem()
						.getName();
				getDialog().dismiss();
			}
		});
		// The cast requires the preference to be shown from an Activity context.
		listView.setAdapter(new IconAdapter((Activity) getContext(),
				getIcons(), new IconViewFactory(iconName),
				listView));
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// iconName is persisted whatever positiveResult is, so closing the dialog without a pick
		// stores the name it opened with.
		if (shouldPersist()) {
			persistString(iconName);
		}
		notifyChanged();
	}

    @Override
    public CharSequence getSummary() {
        return "Icon: "+getPersistedItem().getName();
    }

    private String getPersistedIconName() {
		return getPersistedString("ic_launcher");
	}

	private IconItem getPersistedItem() {
		return getIcons().findByName(
				getPersistedIconName());
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
