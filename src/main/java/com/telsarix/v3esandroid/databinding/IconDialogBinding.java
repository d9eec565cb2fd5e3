/*
 * Holds typed references to the views of the icon_dialog layout, whose root is a ConstraintLayout.
 * The inflate overloads load the layout unattached, add it to the given parent only on request,
 * and pass the root to bind. bind checks eight child ids in a fixed order and stops at the first
 * one that is absent, throwing a NullPointerException that names it. mainContainer is never looked
 * up: it is the root view itself, so it and getRoot return the same object.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class IconDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  /**
   * Typed as a plain View, so a view of any class under divider_view satisfies the lookup.
   */
  @NonNull
  public final View divider;

  /**
   * Bound from the view with id iv_icn.
   */
  @NonNull
  public final ImageView icon;

  /**
   * The same object as rootView, set from the root in bind rather than found by id.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Bound from tv_des01; description2Text comes from tv_des02 and labelText from tv_label.
   */
  @NonNull
  public final TextView description1Text;

  @NonNull
  public final TextView description2Text;

  @NonNull
  public final TextView labelText;

  /**
   * Bound from the view with id view_icon.
   */
  @NonNull
  public final ConstraintLayout iconContainer;

  private IconDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnClose,
      @NonNull View dividerView, @NonNull ImageView ivIcn, @NonNull ConstraintLayout mainContainer,
      @NonNull ConstraintLayout topbar, @NonNull TextView tvDes01, @NonNull TextView tvDes02,
      @NonNull TextView tvLabel, @NonNull ConstraintLayout viewIcon) {
    this.rootView = rootView;
    this.closeButton = btnClose;
    this.divider = dividerView;
    this.icon = ivIcn;
    this.mainContainer = mainContainer;
    this.topBar = topbar;
    this.description1Text = tvDes01;
    this.description2Text = tvDes02;
    this.labelText = tvLabel;
    this.iconContainer = viewIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater derive the root's layout params
    // from it. A true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.icon_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconDialogBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      // The lookups run in the order of the constructor arguments, so a layout missing several
      // views reports only the first of them.
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.iv_icn;
      ImageView ivIcn = ViewBindings.findChildViewById(rootView, id);
      if (ivIcn == null) {
        break missingId;
      }

      // The root view itself is the main container.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.topbar;
      ConstraintLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.tv_des01;
      TextView tvDes01 = ViewBindings.findChildViewById(rootView, id);
      if (tvDes01 == null) {
        break missingId;
      }

      id = R.id.tv_des02;
      TextView tvDes02 = ViewBindings.findChildViewById(rootView, id);
      if (tvDes02 == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.view_icon;
      ConstraintLayout viewIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewIcon == null) {
        break missingId;
      }

      // rootView is cast twice here and once above for mainContainer, so a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new IconDialogBinding((ConstraintLayout) rootView, btnClose, dividerView, ivIcn, mainContainer, topbar, tvDes01, tvDes02, tvLabel, viewIcon);
    }
    // id keeps the last id tried; if tv_des02 is absent, for example, the message names tv_des02
    // even though the lookups before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
