/*
 * Binds the permission_guide layout, giving typed access to its guide icons, close button, texts,
 * inner guide layout and a Lottie animation view. Both inflate overloads inflate the layout and
 * pass the root to bind. bind checks seven children by id in a fixed order, stops at the first one
 * missing and throws a NullPointerException with that view's resource name. The root appears both
 * as getRoot's value and as rootContainer. Once built, every field is final and non-null, so
 * callers can use any view without null checks.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;
import com.airbnb.lottie.LottieAnimationView;

public final class PermissionGuideBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final ImageView checkIcon;

  @androidx.annotation.NonNull
  public final ImageView closeButton;

  @androidx.annotation.NonNull
  public final ConstraintLayout guideLayout;

  @androidx.annotation.NonNull
  public final TextView guideText;

  @androidx.annotation.NonNull
  public final ConstraintLayout rootContainer;

  @androidx.annotation.NonNull
  public final LottieAnimationView toggleSwitch;

  @androidx.annotation.NonNull
  public final TextView guidePermissionText;

  @androidx.annotation.NonNull
  public final TextView productNameText;

  private PermissionGuideBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull ImageView checkIcon, @androidx.annotation.NonNull ImageView closeButton,
      @androidx.annotation.NonNull ConstraintLayout guideLayout,
      @androidx.annotation.NonNull TextView guideText,
      @androidx.annotation.NonNull ConstraintLayout rootContainer,
      @androidx.annotation.NonNull LottieAnimationView toggleSwitch,
      @androidx.annotation.NonNull TextView guidePermissionText,
      @androidx.annotation.NonNull TextView productNameText) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.closeButton = closeButton;
    this.guideLayout = guideLayout;
    this.guideText = guideText;
    this.rootContainer = rootContainer;
    this.toggleSwitch = toggleSwitch;
    this.guidePermissionText = guidePermissionText;
    this.productNameText = productNameText;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PermissionGuideBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PermissionGuideBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so inflate returns the layout's root. When attachToParent is
    // true, the explicit addView attaches it and needs parent to be non-null.
    View root = inflater.inflate(R.layout.permission_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PermissionGuideBinding bind(@androidx.annotation.NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // The lookup order decides which id is reported when several views are missing. With both
    // close_button and guide_text absent, the break happens at close_button and only that name
    // appears in the message.
    missingId: {
      id = R.id.check_icon;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      ConstraintLayout guideLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      // Sits between the lookups but involves no search. It is just the root cast, and the same
      // cast is repeated for rootView in the constructor call.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      // The view under this id must be a LottieAnimationView. findChildViewById's generic return
      // lets the assignment compile, and a view of another type throws ClassCastException here.
      id = R.id.toggle_switch;
      LottieAnimationView toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = R.id.guide_permission_text;
      TextView guidePermissionText = ViewBindings.findChildViewById(rootView, id);
      if (guidePermissionText == null) {
        break missingId;
      }

      id = R.id.product_name_text;
      TextView productNameText = ViewBindings.findChildViewById(rootView, id);
      if (productNameText == null) {
        break missingId;
      }

      return new PermissionGuideBinding((ConstraintLayout) rootView, checkIcon, closeButton,
          guideLayout, guideText, rootContainer, toggleSwitch, guidePermissionText,
          productNameText);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
