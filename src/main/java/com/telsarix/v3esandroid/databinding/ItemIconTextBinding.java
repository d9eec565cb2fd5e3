/*
 * Binds the item_icon_text layout: a ConstraintLayout root holding two image views and a title
 * text. inflate inflates the layout and passes the root to bind. bind resolves first_icon,
 * second_icon and item_title in that order and throws a NullPointerException naming the first id
 * it cannot find. The fields are final and set once, so a binding keeps pointing at the same
 * views.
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

public final class ItemIconTextBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final ImageView icon;

  @androidx.annotation.NonNull
  public final ImageView secondIcon;

  @androidx.annotation.NonNull
  public final TextView titleText;

  private ItemIconTextBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull ImageView icon, @androidx.annotation.NonNull ImageView secondIcon,
      @androidx.annotation.NonNull TextView titleText) {
    this.rootView = rootView;
    this.icon = icon;
    this.secondIcon = secondIcon;
    this.titleText = titleText;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ItemIconTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ItemIconTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view separately keeps the return value the new root
    // rather than the parent. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_icon_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ItemIconTextBinding bind(@androidx.annotation.NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // On a break, id still holds the id being looked up and the message is built from its resource
    // name. For example, id is R.id.second_icon if only that view is absent.
    missingId: {
      id = R.id.first_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ItemIconTextBinding((ConstraintLayout) rootView, icon, secondIcon, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
