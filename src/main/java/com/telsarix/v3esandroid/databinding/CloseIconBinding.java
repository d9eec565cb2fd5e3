/*
 * Gives typed access to a small layout whose root is a LinearLayout holding a close button and an
 * icon. inflate loads the layout and passes its root to bind. bind finds both children by id and
 * throws with the resource name of the first one absent.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class CloseIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageView ivIcon;

  private CloseIconBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull ImageView ivIcon) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public LinearLayout b() {
    return rootView;
  }

  @NonNull
  public static CloseIconBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root stays detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloseIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens in the addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(AppResources.LayoutIds.closeIcon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloseIconBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = AppResources.ViewIds.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // This line is reached only after btnClose was found, so a break from here leaves id naming
      // ivIcon.
      id = AppResources.ViewIds.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      return new CloseIconBinding((LinearLayout) rootView, btnClose, ivIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
