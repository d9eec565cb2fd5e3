/*
 * Concrete binding for web_filter_list that maps the layout's views into the nine fields and keeps
 * the standard dirty-flag cycle, but has no variables or expressions to apply. The constructor
 * sets the single dirty bit through invalidateAll, and hasPendingBindings reports it until
 * executeBindings runs. executeBindings only clears the bit under the object lock. setVariable
 * writes nothing and onFieldChange reports no change, so after the first rebind the binding stays
 * clean unless invalidateAll is called again.
 */
package com.telsarix.v3esandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3esandroid.R;

public class WebFilterListBindingImpl extends WebFilterListBinding  {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a slot of the ten-entry array that mapBindings fills. Slot 0 is the root
        // ConstraintLayout, and the constructor casts slots 1 to 9 in the order the base
        // constructor expects.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.description_text, 3);
        sViewsWithIds.put(R.id.title_text, 4);
        sViewsWithIds.put(R.id.list, 5);
        sViewsWithIds.put(R.id.no_list_icon, 6);
        sViewsWithIds.put(R.id.empty_text, 7);
        sViewsWithIds.put(R.id.group_web_filter_list, 8);
        sViewsWithIds.put(R.id.group_web_filter_list_empty, 9);
    }
    // views
    @androidx.annotation.NonNull
    private final ConstraintLayout mboundView0;
    // all bits dirty until the first bind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WebFilterListBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The count 10 covers the root plus the nine ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private WebFilterListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Group) bindings[8]
            , (Group) bindings[9]
            , (ImageView) bindings[2]
            , (ImageView) bindings[6]
            , (RecyclerView) bindings[5]
            , (Toolbar) bindings[1]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Only the root's tag is cleared; the child views keep theirs.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One flag bit is enough here because nothing else in this class marks the binding
                // dirty.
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

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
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
        synchronized(this) {
            // There are no views to update, so the flags are reset and nothing else happens;
            // hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }
}
