/*
 * Holds direct references to the twelve named child views of the app_lock layout plus its
 * ConstraintLayout root, so callers reach them as fields instead of repeated lookups. Either
 * inflate overload creates the layout and hands it to bind, which is also the entry point for a
 * view tree that already exists. bind resolves each child by ID in a fixed order and builds the
 * instance only when all of them are found. Once built, the fields do not change, and getRoot
 * returns the same root that was passed to bind.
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

import com.telsarix.v3esandroid.R;

public final class AppLockBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnApplockAdd;

  @NonNull
  public final Button btnApplockClose;

  @NonNull
  public final Button btnApplockRemove;

  @NonNull
  public final Button btnApplockStart;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ConstraintLayout clAllLayout;

  @NonNull
  public final ImageView ivInfoBi;

  @NonNull
  public final ConstraintLayout rlVersion;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvStatus;

  /**
   * Bound to the view whose ID is view_01; the field name and the ID differ, so look for view_01
   * in the layout when editing this view.
   */
  @NonNull
  public final View divider;

  /**
   * Private, so instances come only from bind, after every reference has been checked for null.
   */
  private AppLockBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnApplockAdd,
      @NonNull Button btnApplockClose, @NonNull Button btnApplockRemove,
      @NonNull Button btnApplockStart, @NonNull Button btnClose, @NonNull Button btnStart,
      @NonNull ConstraintLayout clAllLayout, @NonNull ImageView ivInfoBi,
      @NonNull ConstraintLayout rlVersion, @NonNull Toolbar toolbar, @NonNull TextView tvStatus,
      @NonNull View divider) {
    this.rootView = rootView;
    this.btnApplockAdd = btnApplockAdd;
    this.btnApplockClose = btnApplockClose;
    this.btnApplockRemove = btnApplockRemove;
    this.btnApplockStart = btnApplockStart;
    this.btnClose = btnClose;
    this.btnStart = btnStart;
    this.clAllLayout = clAllLayout;
    this.ivInfoBi = ivInfoBi;
    this.rlVersion = rlVersion;
    this.toolbar = toolbar;
    this.tvStatus = tvStatus;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static AppLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false even when the caller asks to attach, so the parent only
   * supplies the root's layout parameters and attaching is done by addView below. Passing true
   * with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static AppLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated elsewhere, provided its root is a ConstraintLayout and all
   * twelve IDs exist somewhere below it.
   */
  @NonNull
  public static AppLockBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID just tried. For
    // example, if btn_applock_add and btn_applock_close resolve but btn_applock_remove does not,
    // id is R.id.btn_applock_remove when control reaches the throw below.
    missingId: {
      id = R.id.btn_applock_add;
      Button btnApplockAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnApplockAdd == null) {
        break missingId;
      }

      id = R.id.btn_applock_close;
      Button btnApplockClose = ViewBindings.findChildViewById(rootView, id);
      if (btnApplockClose == null) {
        break missingId;
      }

      id = R.id.btn_applock_remove;
      Button btnApplockRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnApplockRemove == null) {
        break missingId;
      }

      id = R.id.btn_applock_start;
      Button btnApplockStart = ViewBindings.findChildViewById(rootView, id);
      if (btnApplockStart == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.cl_all_layout;
      ConstraintLayout clAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (clAllLayout == null) {
        break missingId;
      }

      id = R.id.iv_info_bi;
      ImageView ivInfoBi = ViewBindings.findChildViewById(rootView, id);
      if (ivInfoBi == null) {
        break missingId;
      }

      id = R.id.rl_version;
      ConstraintLayout rlVersion = ViewBindings.findChildViewById(rootView, id);
      if (rlVersion == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.view_01;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // children were found.
      return new AppLockBinding((ConstraintLayout) rootView, btnApplockAdd, btnApplockClose,
          btnApplockRemove, btnApplockStart, btnClose, btnStart, clAllLayout, ivInfoBi,
          rlVersion, toolbar, tvStatus, divider);
    }
    // The message carries the full resource name, e.g. "com.telsarix.v3esandroid:id/view_01" when
    // the divider is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning a partly filled binding means a constructed binding has
    // no null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
