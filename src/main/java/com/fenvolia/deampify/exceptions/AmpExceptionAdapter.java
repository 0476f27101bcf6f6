/*
 * Fills each row of a RecyclerView from an AmpExceptions list: the base BindingRecyclerAdapter
 * inflates the layout that getLayoutId names and hands each row's binding, with its AmpException,
 * to bindData. The constructor passes the click callback on to the base adapter.
 */
package com.fenvolia.deampify.exceptions;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.fenvolia.common.functions.Callback;
import com.fenvolia.deampify.R;
import com.fenvolia.deampify.databinding.ControlAmpExceptionBinding;
import com.fenvolia.reactive.list.BindingRecyclerAdapter;

/**
 * The rows of the AMP exceptions list: name, condition and whether the condition is a regex.
 */
public class AmpExceptionAdapter extends BindingRecyclerAdapter<ControlAmpExceptionBinding, AmpExceptions, AmpException> {
    public AmpExceptionAdapter(Activity activity, AmpExceptions items, RecyclerView recyclerView, Callback<AmpException> itemClickListener) {
        super(activity, items, recyclerView, itemClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_amp_exception;
    }

    @Override
    protected void bindData(ControlAmpExceptionBinding binding, AmpException exception) {
        binding.textViewException.setText(exception.getName());
        binding.textViewExceptionCondition.setText(exception.getException());
        // The third label is a string resource chosen by the flag, so it is shown in the app's
        // language rather than as true or false.
        binding.textViewUsesRegex.setText(exception.getUseRegex() ? R.string.filter_regex : R.string.amp_exception_plain_text);
    }
}
