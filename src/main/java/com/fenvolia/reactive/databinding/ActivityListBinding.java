/*
 * Binds the activity_list layout to fields. The constructor maps the inflated tree's tagged views
 * into a RecyclerView field and the root ConstraintLayout, then marks everything dirty. The layout
 * declares no variables, so setVariable and onFieldChange refuse every call, and a rebind only
 * clears the dirty flags.
 */
package com.fenvolia.reactive.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.fenvolia.deampify.R;

public class ActivityListBinding extends ViewDataBinding {
    private static final IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    public final RecyclerView listView;
    private final ConstraintLayout mboundView0;
    public final View root;
    /**
     * Bit set of pending work, read and written only while synchronized on this. Any nonzero value
     * makes hasPendingBindings report true until executeBindings resets it to 0.
     */
    private long mDirtyFlags;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        // listView (the list that ItemListActivity finds as listViewFences) goes to slot 1 of the
        // bindings array and the root takes slot 0, which is why mapBindings is given a count of 2.
        viewsWithIds.put(R.id.listViewFences, 1);
    }

    public ActivityListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // mapBindings walks the tree once and fills an array of 2 slots using the ids in
        // viewsWithIds. Because includes is null, no included layouts are looked up.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.listView = (RecyclerView) bindings[1];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.root = (View) bindings[0];
        this.root.setTag(null);
        // setRootTag stores this binding on the root view, so the binding can be reached from the
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ActivityListBinding bind(View root, DataBindingComponent bindingComponent) {
        // Only a root whose tag equals the layout's marker string is accepted. Any other tag, null
        // included, ends in a RuntimeException that names the tag.
        if ("layout/activity_list_0".equals(root.getTag())) {
            return new ActivityListBinding(bindingComponent, root);
        }
        throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
    }
}
