/*
 * Puts the AMP exception table on a list screen: DatabaseListActivity takes its layout, table
 * helper, adapter and each row's title from these overrides. The add button opens a dialog whose
 * name, condition and regex switch become a new AmpException. The dialog inserts it through the
 * table helper and then refreshes the list.
 */
package com.fenvolia.deampify.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.databinding.ControlAmpExceptionBinding;
import com.fenvolia.deampify.databinding.DialogNewAmpExceptionBinding;
import com.fenvolia.deampify.exceptions.AmpException;
import com.fenvolia.deampify.exceptions.AmpExceptionAdapter;
import com.fenvolia.deampify.exceptions.AmpExceptionDB;
import com.fenvolia.deampify.exceptions.AmpExceptions;
import com.fenvolia.reactive.list.DatabaseListActivity;
import com.fenvolia.ui.itemlist.ItemListActivity;

/**
 * The AMP exceptions: the links that are opened unchanged (or, as a white list, the only ones that
 * are deAMPified). Add one from the menu, delete one from its row's actions.
 */
public class ActivityAmpExceptions extends DatabaseListActivity<AmpExceptions, AmpException, AmpExceptionDB, AmpExceptionAdapter, ControlAmpExceptionBinding> {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected AmpExceptionDB createTableHelper() {
        // onAddClicked calls this again to insert, so both the list and the new row go through
        // whatever helper getHelper returns.
        return AmpExceptionDB.getHelper();
    }

    @Override
    protected AmpExceptionAdapter createAdapter(ItemListActivity activity, AmpExceptions items, RecyclerView recyclerView, Callback<AmpException> callback) {
        return new AmpExceptionAdapter(activity, items, recyclerView, callback);
    }

    @Override
    protected String getItemTitle(AmpException exception) {
        // The row's title is the name typed in the add dialog, not its condition.
        return exception.getName();
    }

    @Override
    protected void onAddClicked() {
        // Inflated with no parent because the dialog hosts the view; the binding is final so the
        // button's listener can read the fields later.
        final DialogNewAmpExceptionBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_new_amp_exception, null, false);
        // Cancel has no listener, so it only closes the dialog and inserts nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.amp_exception_new)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when Add is pressed, and their text goes in as
                        // typed: an empty name or condition is inserted too.
                        createTableHelper().insert(new AmpException()
                                .setName(binding.editTextName.getText().toString())
                                .setException(binding.editTextCondition.getText().toString())
                                .setUseRegex(binding.useRegexSwitch.isChecked()));
                        // Reloads the items so the row just inserted shows in the list.
                        refreshItems();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
