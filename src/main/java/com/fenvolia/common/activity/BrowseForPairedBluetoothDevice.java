/*
 * Preference picker that fills a preference with a paired Bluetooth device's name or MAC address.
 * On a background thread, runAction checks for an adapter and for bonded devices, lets the user
 * pick one from a list, then asks whether to store its name or its address. A missing adapter, no
 * bonded devices, no pick or no answer all write null to the preference, and the first two cases
 * also show a message.
 */
package com.fenvolia.common.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.dialogs.picker.ListPickerDialog;
import com.fenvolia.common.dialogs.picker.PickerItem;
import com.fenvolia.common.functions.ThrowingFunction;

import java.util.Set;

public class BrowseForPairedBluetoothDevice extends PreferenceActivityPicker {
    @Override
    public String getPromptText() {
        return null;
    }

    @Override
    public String getTitle() {
        return activity.getString(ResourceIds.Strings.bluetooth_device);
    }

    @Override
    public String getBody() {
        return activity.getString(ResourceIds.Strings.do_you_want_help_bluetooth_device);
    }

    @Override
    public void runAction() {
        new Thread() {
            @Override
            public void run() {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // If the adapter is null, then Bluetooth is not supported
                if (mBluetoothAdapter == null) {
                    applyToPreference(null);
                    Util.showMessage(activity, "Bluetooth adapter not found. Is Bluetooth off?");
                    return;
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // A null set and an empty set are handled alike: null goes to the preference and
                // the user is told to pair a device first.
                if (pairedDevices == null || pairedDevices.size() == 0) {
                    applyToPreference(null);
                    Util.showMessage(activity, "You don't have any paired devices. Please pair a device first to continue.");
                    return;
                }

                // The first function builds each list row from the device's address and name, and
                // the second gives the device's address as its value. A null result is treated as
                // no pick.
                BluetoothDevice pickedDevice = ListPickerDialog.pickItem(getActivity(), activity.getString(ResourceIds.Strings.bluetooth_device), pairedDevices, new ThrowingFunction<BluetoothDevice, PickerItem>() {
                    @Override
                    public PickerItem call(BluetoothDevice details) throws Exception {
                        return new PickerItem(details.getAddress(), details.getName(), null);
                    }
                }, new ThrowingFunction<BluetoothDevice, String>() {
                    @Override
                    public String call(BluetoothDevice details) throws Exception {
                        return details.getAddress();
                    }
                });
                if (pickedDevice == null) {
                    applyToPreference(null);
                } else {
                    // The code reads true as the "Name" button and false as "MAC". A null answer
                    // writes null to the preference and stops.
                    Boolean nameOrMac = AlertDialogs.confirm(activity, "Name or MAC", "Do you want to use this device's name or MAC Address?", "Name", "MAC");
                    if (nameOrMac == null) {
                        applyToPreference(null);
                        return;
                    }
                    if (nameOrMac)
                        applyToPreference(pickedDevice.getName());
                    else
                        applyToPreference(pickedDevice.getAddress());
                }
            }
        }.start();

    }

    @Override
    protected String getExtraName() {
        return null;
    }

    protected BrowseForPairedBluetoothDevice() {
        super(null, 0, null);
    }
}
