/*
 * Binds the four child views of the item-arrow layout to final fields for direct access. inflate
 * creates the view tree from AppResources.LayoutIds.itemArrow and delegates to bind. bind looks up
 * arrow, divider, icon and the title text by id below the root and throws if any is absent.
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

public final class ItemArrowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  /**
   * Bound from the view whose id is titlelayout, which must be a TextView for the assignment in
   * bind to succeed.
   */
  @NonNull
  public final TextView titleText;

  private ItemArrowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull View divider, @NonNull ImageView icon, @NonNull TextView titlelayout) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.divider = divider;
    this.icon = icon;
    this.titleText = titlelayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's root, so bind always receives this layout
    // rather than parent. Attaching happens afterwards only on request, and then parent must be
    // non-null.
    View root = inflater.inflate(AppResources.LayoutIds.itemArrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArrowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run arrow, divider, icon, titlelayout. With divider and icon both missing, the
    // exception names divider.
    missingId: {
      id = AppResources.ViewIds.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = AppResources.ViewIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = AppResources.ViewIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.titlelayout;
      TextView titlelayout = ViewBindings.findChildViewById(rootView, id);
      if (titlelayout == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or the cast fails after all four children were found.
      return new ItemArrowBinding((ConstraintLayout) rootView, arrow, divider, icon, titlelayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the full resource name returned above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
