/*
 * Binds the item_row layout to one object holding its root and six child views. inflate builds the
 * view tree and hands its root to bind, and bind can also be called directly on a root inflated
 * elsewhere. Every child must exist, and the root must be a ConstraintLayout.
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

public final class ItemRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageArrow;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final ImageView imageState;

  @NonNull
  public final TextView textDes;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View viewLineTop;

  private ItemRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageArrow,
      @NonNull ImageView imageIcon, @NonNull ImageView imageState, @NonNull TextView textDes,
      @NonNull TextView textTitle, @NonNull View viewLineTop) {
    this.rootView = rootView;
    this.imageArrow = imageArrow;
    this.imageIcon = imageIcon;
    this.imageState = imageState;
    this.textDes = textDes;
    this.textTitle = textTitle;
    this.viewLineTop = viewLineTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching, so the root is left without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // When parent is given, it only shapes the root's layout params here. Adding the root by hand
    // afterwards keeps root pointing at the inflated layout rather than at parent.
    View root = inflater.inflate(AppResources.LayoutIds.item_row, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order image_arrow, image_icon, image_state, text_des, text_title,
    // view_line_top. The first null jumps past the return with id still set to that view's ID.
    missingId: {
      id = AppResources.ViewIds.image_arrow;
      ImageView imageArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageArrow == null) {
        break missingId;
      }

      id = AppResources.ViewIds.image_icon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.image_state;
      ImageView imageState = ViewBindings.findChildViewById(rootView, id);
      if (imageState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.text_des;
      TextView textDes = ViewBindings.findChildViewById(rootView, id);
      if (textDes == null) {
        break missingId;
      }

      id = AppResources.ViewIds.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view_line_top;
      // Typed as a plain View, so any view class carrying this ID satisfies the lookup.
      View viewLineTop = ViewBindings.findChildViewById(rootView, id);
      if (viewLineTop == null) {
        break missingId;
      }

      return new ItemRowBinding((ConstraintLayout) rootView, imageArrow, imageIcon, imageState,
          textDes, textTitle, viewLineTop);
    }
    // A missing view is reported as a NullPointerException whose message carries the resource name
    // rather than the number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
