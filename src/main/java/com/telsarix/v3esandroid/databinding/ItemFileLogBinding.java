/*
 * Gives typed access to the views of a file-log list item. Both inflate paths create the layout
 * root and pass it to bind, which finds each required child by ID, casts it and keeps it in a
 * final field, and getRoot hands that root back to the caller. Nothing else is stored, so one
 * instance belongs to exactly one inflated root.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class ItemFileLogBinding implements ViewBinding {

    @NonNull
    public final TextView appName;

    @NonNull
    public final TextView filePath;

    @NonNull
    public final ImageView icon;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    /**
     * Views arrive by position, and four TextView parameters sit side by side, so swapping two of
     * them in the call from bind still compiles but wires the wrong views.
     */
    private ItemFileLogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon, @NonNull TextView appName, @NonNull TextView filePath, @NonNull TextView time, @NonNull TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.appName = appName;
        this.filePath = filePath;
        this.time = time;
        this.title = title;
    }

    @NonNull
    public static ItemFileLogBinding bind(@NonNull View view) {
        // i is reassigned before each lookup so that, once a lookup returns null, it still holds
        // the failing ID for the error message.
        int i = AppResources.ViewIds.ivIcon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(view, i);
        if (icon != null) {
            i = AppResources.ViewIds.tvAppName;
            TextView appName = (TextView) ViewBindings.findChildViewById(view, i);
            if (appName != null) {
                i = AppResources.ViewIds.tvFilePath;
                TextView filePath = (TextView) ViewBindings.findChildViewById(view, i);
                if (filePath != null) {
                    i = AppResources.ViewIds.tvTime;
                    TextView time = (TextView) ViewBindings.findChildViewById(view, i);
                    if (time != null) {
                        i = AppResources.ViewIds.tvTitle;
                        TextView title = (TextView) ViewBindings.findChildViewById(view, i);
                        if (title != null) {
                            // The root itself is cast to ConstraintLayout, so a root of another
                            // type throws ClassCastException here instead of the missing-view
                            // error.
                            return new ItemFileLogBinding((ConstraintLayout) view, icon, appName, filePath, time, title);
                        }
                    }
                }
            }
        }
        // Only the first missing child is reported: if tvAppName and tvTime are both absent, the
        // chain stops at tvAppName and i names it.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ItemFileLogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }

    @NonNull
    public static ItemFileLogBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout params without adding
        // the view. Adding happens below only when asked, and that needs a non-null parent.
        View view = layoutInflater.inflate(AppResources.LayoutIds.itemFileLog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
