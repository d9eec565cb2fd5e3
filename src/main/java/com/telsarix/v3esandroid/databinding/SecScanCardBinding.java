/*
 * Binds the inflated secScanCard layout, whose root is a RelativeLayout, and exposes it both as
 * rootView and as rlCard, along with four looked-up children. The inflate overloads build the tree
 * and delegate to bind. bind casts the root first, then resolves the four children in order, and
 * throws a NullPointerException naming the first one missing.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class SecScanCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind assigns the root here rather than searching for it.
   */
  @NonNull
  public final RelativeLayout rlCard;

  @NonNull
  public final RelativeLayout rlSecScanButton;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvBtn;

  @NonNull
  public final TextView tvDescription;

  private SecScanCardBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rlCard,
      @NonNull RelativeLayout rlSecScanButton, @NonNull RelativeLayout rlTitle,
      @NonNull TextView tvBtn, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.rlCard = rlCard;
    this.rlSecScanButton = rlSecScanButton;
    this.rlTitle = rlTitle;
    this.tvBtn = tvBtn;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecScanCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecScanCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root, which is added to parent below.
    // A true attachToParent requires a non-null parent.
    View root = inflater.inflate(AppResources.LayoutIds.secScanCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecScanCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This cast runs before any lookup and before id is first assigned. A root of the wrong type
      // therefore fails with ClassCastException and never reaches the missing-view message.
      RelativeLayout rlCard = (RelativeLayout) rootView;

      id = AppResources.ViewIds.rlSecScanButton;
      // Assigning to a RelativeLayout casts the found view, so a different class under this id
      // throws ClassCastException rather than breaking out.
      RelativeLayout rlSecScanButton = ViewBindings.findChildViewById(rootView, id);
      if (rlSecScanButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlTitle;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvBtn;
      TextView tvBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed.
      return new SecScanCardBinding((RelativeLayout) rootView, rlCard, rlSecScanButton, rlTitle,
          tvBtn, tvDescription);
    }
    // id is always one of the four looked-up ids here, because no break can occur before the first
    // assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
