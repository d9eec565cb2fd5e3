/*
 * Concrete binding for app_item that copies two values of the current WebFilterBrowserData into
 * the icon and name views. Setting the item through setVariable or setBrowserItem marks bit 0x1 of
 * mDirtyFlags, invalidateAll marks bit 0x2, and either one calls requestRebind. When
 * executeBindings runs, it takes and clears the flags under the object lock. It then reads
 * component3 and component2 from the item and passes them to InstalledAppsViewModel.loadAppIcon
 * and TextViewBindingAdapter.setText.
 */
package com.telsarix.v3esandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.setting.InstalledAppsViewModel;

public class AppItemBindingImpl extends AppItemBinding  {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the divider is mapped by id here, to slot 3. Slots 0 to 2 of the four-slot array
        // hold the root, icon and app name, as the constructor's casts show.
        sViewsWithIds.put(R.id.divider, 3);
    }
    // views
    @androidx.annotation.NonNull
    private final ConstraintLayout mboundView0;
    // all bits dirty until the first bind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public AppItemBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings fills a four-entry array of views, which the private constructor then casts
        // by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AppItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        // Clears the tags of the views this binding writes, leaving the divider's untouched.
        this.icon.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.appName.setTag(null);
        setRootTag(root);
        // Sets dirty bit 0x2 so the first executeBindings writes the views even if no item is ever
        // set; in that case both receive null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than OR-ing them, which also clears bit 0x1. 0x2 alone
                // still passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is browserItem; any other id is ignored and reported with false. The cast
        // throws ClassCastException for a value that is not a WebFilterBrowserData.
        if (1 == variableId) {
            setBrowserItem((app.entity.WebFilterBrowserData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBrowserItem(@androidx.annotation.Nullable app.entity.WebFilterBrowserData BrowserItem) {
        this.browserItem = BrowserItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged tells observers of this binding that variable 1 changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags in one locked step means a setter that runs during the
        // binding sets a fresh bit and calls requestRebind again, so its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String browserItemComponent3 = null;
        app.entity.WebFilterBrowserData browserItem = this.browserItem;
        java.lang.String browserItemComponent2 = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item both strings stay null and are still passed on, so both views
                // are updated with null rather than left unchanged.
                if (browserItem != null) {
                    // read browserItem.component3()
                    browserItemComponent3 = browserItem.component3();
                    // read browserItem.component2()
                    browserItemComponent2 = browserItem.component2();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            InstalledAppsViewModel.loadAppIcon(this.icon, browserItemComponent3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.appName, browserItemComponent2);
        }
    }
}
