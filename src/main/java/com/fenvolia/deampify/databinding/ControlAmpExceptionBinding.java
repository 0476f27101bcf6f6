/*
 * Binds the control_amp_exception layout: a root LinearLayout plus three TextViews for an
 * exception's name, its condition and its regex flag. The layout declares no binding variables, so
 * setVariable accepts no id and executeBindings only clears the dirty flags. Callers fill the
 * TextViews directly.
 */
package com.fenvolia.deampify.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.deampify.R;

public class ControlAmpExceptionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    /**
     * Maps each child view id to its slot in the bindings array; slot 0 is taken by the root view.
     */
    private static final SparseIntArray sViewIds = new SparseIntArray();

    static {
        sViewIds.put(R.id.textViewException, 1);
        sViewIds.put(R.id.textViewExceptionCondition, 2);
        sViewIds.put(R.id.textViewUsesRegex, 3);
    }

    public final TextView textViewException;
    public final TextView textViewExceptionCondition;
    public final TextView textViewUsesRegex;
    private final LinearLayout mboundView0;
    /**
     * Starts at -1, with all bits set, and the constructor's invalidateAll resets it to 1. Any
     * nonzero value means a rebind is pending.
     */
    private long mDirtyFlags = -1;

    public ControlAmpExceptionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count of 4 is the root plus the three mapped views, and it must cover the indices 0
        // to 3 read below.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludedLayouts, sViewIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the plain tag on the root, which bindView checked to confirm the layout.
        this.mboundView0.setTag(null);
        this.textViewException = (TextView) bindings[1];
        this.textViewExceptionCondition = (TextView) bindings[2];
        this.textViewUsesRegex = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which hasPendingBindings and executeBindings also read and
        // write under the same monitor.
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

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = false;
            // Always false, because no variable id is accepted.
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
        // Swaps the flags to zero under the lock; with no variables there is nothing else to
        // apply.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static ControlAmpExceptionBinding bindView(View view, DataBindingComponent bindingComponent) {
        // Throws RuntimeException when the view's tag is not this layout's tag, for example a null
        // tag or one naming another layout.
        if (!"layout/control_amp_exception_0".equals(view.getTag()))
        {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ControlAmpExceptionBinding(bindingComponent, view);
    }
}
