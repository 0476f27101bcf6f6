/*
 * Binds the dialog_new_amp_exception layout: two EditTexts for a new exception's name and
 * condition and a Switch for regex use, under a root LinearLayout. No binding variables exist, so
 * values are read from and written to these views directly. executeBindings only resets the dirty
 * flags.
 */
package com.fenvolia.deampify.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.fenvolia.deampify.R;

public class DialogNewAmpExceptionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    /**
     * Maps each child view id to its slot in the bindings array; slot 0 is the root.
     */
    private static final SparseIntArray sViewIds = new SparseIntArray();

    static {
        sViewIds.put(R.id.editTextName, 1);
        sViewIds.put(R.id.editTextCondition, 2);
        sViewIds.put(R.id.switchUseRegex, 3);
    }

    public final EditText editTextCondition;
    public final EditText editTextName;
    public final Switch useRegexSwitch;
    private final LinearLayout mboundView0;
    /**
     * Holds -1 until the constructor's invalidateAll sets it to 1. Any nonzero value makes
     * hasPendingBindings report true.
     */
    private long mDirtyFlags = -1;

    public DialogNewAmpExceptionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count of 4 covers the root and the three mapped views.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludedLayouts, sViewIds);
        // The fields are assigned out of slot order: the condition field is slot 2 and the name
        // field is slot 1.
        this.editTextCondition = (EditText) bindings[2];
        this.editTextName = (EditText) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's plain tag, which bindView checked before construction.
        this.mboundView0.setTag(null);
        this.useRegexSwitch = (Switch) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for every id, since the layout declares no variables.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = false;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags under the same lock that invalidateAll uses.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static DialogNewAmpExceptionBinding bindView(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's tag is rejected with a RuntimeException instead of
        // being bound to the wrong view tree.
        if (!"layout/dialog_new_amp_exception_0".equals(view.getTag()))
        {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogNewAmpExceptionBinding(bindingComponent, view);
    }
}
