/*
 * Binds the license-info screen: a toolbar and its bottom line, a title image and title, a body
 * container, a warning icon, text fields for description, email, license date and info title, and
 * register and exit buttons. The inflate paths create the layout root and hand it to bind, which
 * looks up each required child in a fixed order, casts it and stores it in a final field. One
 * missing child aborts the whole bind, so callers get either every view or an exception.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class LicenseInfoBinding implements ViewBinding {

    /**
     * A ConstraintLayout child distinct from rootView; getRoot returns rootView, not this
     * container.
     */
    @NonNull
    public final ConstraintLayout body;

    @NonNull
    public final TextView description;

    @NonNull
    public final Button exitButton;

    @NonNull
    public final TextView infoEmail;

    @NonNull
    public final TextView infoLicenseDate;

    @NonNull
    public final TextView infoTitle;

    @NonNull
    public final Button registerButton;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView titleImage;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Held as a plain View, so the layout may use any view class for this ID; bind applies no cast
     * to it.
     */
    @NonNull
    public final View toolbarBottomLine;

    @NonNull
    public final ImageView warningIcon;

    /**
     * Parameter order differs from field declaration order. The call in bind must follow this
     * order, and the adjacent TextView or ImageView parameters would accept a swap without a
     * compile error.
     */
    private LicenseInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button exitButton, @NonNull Button registerButton, @NonNull ConstraintLayout body, @NonNull ImageView warningIcon, @NonNull ImageView titleImage, @NonNull Toolbar toolbar, @NonNull View toolbarBottomLine, @NonNull TextView description, @NonNull TextView infoEmail, @NonNull TextView infoLicenseDate, @NonNull TextView infoTitle, @NonNull TextView title) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.registerButton = registerButton;
        this.body = body;
        this.warningIcon = warningIcon;
        this.titleImage = titleImage;
        this.toolbar = toolbar;
        this.toolbarBottomLine = toolbarBottomLine;
        this.description = description;
        this.infoEmail = infoEmail;
        this.infoLicenseDate = infoLicenseDate;
        this.infoTitle = infoTitle;
        this.title = title;
    }

    @NonNull
    public static LicenseInfoBinding bind(@NonNull View view) {
        View toolbarBottomLine;
        // i records the lookup in progress. Lookups run exit button, register button, body,
        // warning icon, title image, toolbar, bottom line, then the text views, and that order
        // decides which ID is reported when several are missing.
        int i = AppResources.ViewIds.btnExit;
        Button exitButton = (Button) ViewBindings.findChildViewById(view, i);
        if (exitButton != null) {
            i = AppResources.ViewIds.btnReg;
            Button registerButton = (Button) ViewBindings.findChildViewById(view, i);
            if (registerButton != null) {
                i = AppResources.ViewIds.clBody;
                ConstraintLayout body = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                if (body != null) {
                    i = AppResources.ViewIds.ivIconWarning;
                    ImageView warningIcon = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (warningIcon != null) {
                        i = AppResources.ViewIds.titleImg;
                        ImageView titleImage = (ImageView) ViewBindings.findChildViewById(view, i);
                        if (titleImage != null) {
                            i = AppResources.ViewIds.toolbar;
                            // The cast targets the AndroidX Toolbar, so a layout element of a
                            // different Toolbar class fails here with ClassCastException rather
                            // than the missing-view error.
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, i);
                            if (toolbar != null) {
                                i = AppResources.ViewIds.toolbarbottomline;
                                toolbarBottomLine = ViewBindings.findChildViewById(view, i);
                                if (toolbarBottomLine != null) {
                                    i = AppResources.ViewIds.tvDesc;
                                    TextView description = (TextView) ViewBindings.findChildViewById(view, i);
                                    if (description != null) {
                                        i = AppResources.ViewIds.tvInfoEmail;
                                        TextView infoEmail = (TextView) ViewBindings.findChildViewById(view, i);
                                        if (infoEmail != null) {
                                            i = AppResources.ViewIds.tvInfoLicenseDate;
                                            TextView infoLicenseDate = (TextView) ViewBindings.findChildViewById(view, i);
                                            if (infoLicenseDate != null) {
                                                i = AppResources.ViewIds.tvInfoTitle;
                                                TextView infoTitle = (TextView) ViewBindings.findChildViewById(view, i);
                                                if (infoTitle != null) {
                                                    i = AppResources.ViewIds.tvTitle;
                                                    TextView title = (TextView) ViewBindings.findChildViewById(view, i);
                                                    if (title != null) {
                                                        // Reached only when all twelve children were found;
                                                        // the root itself must also be a ConstraintLayout or
                                                        // this cast throws.
                                                        return new LicenseInfoBinding((ConstraintLayout) view, exitButton, registerButton, body, warningIcon, titleImage, toolbar, toolbarBottomLine, description, infoEmail, infoLicenseDate, infoTitle, title);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full resource name, so the message carries the package, type
        // and entry of the first ID whose lookup returned null.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static LicenseInfoBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the inflater discards the root's layout attributes, and adding the
        // returned root to a container is left to the caller.
        return inflateWithParent(layoutInflater, null, false);
    }

    @NonNull
    public static LicenseInfoBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(AppResources.LayoutIds.licenseInfo, viewGroup, false);
        if (attachToParent) {
            // Requires a non-null viewGroup whenever attachToParent is true; the inflate overload
            // always passes false, so it never reaches this call.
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
