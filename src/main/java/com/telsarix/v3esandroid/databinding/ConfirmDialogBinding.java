/*
 * Binds the confirm-dialog layout to typed fields. inflate builds the tree, bind fetches
 * negativeButton, positiveButton, content and title beneath the root in that order, and the
 * private constructor stores them. The root itself doubles as alertMain and is cast before any
 * lookup. Any absent child stops the bind with a NullPointerException naming the first missing id,
 * so a returned binding always has every field set.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * View Binding for com.telsarix.v3esandroid.AppResources.LayoutIds.confirmDialog.
 */
public final class ConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Refers to the same ConstraintLayout as root and the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout alertMain;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView title;

  private ConfirmDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alertMain, @NonNull Button negativeButton,
      @NonNull Button positiveButton, @NonNull TextView content, @NonNull TextView title) {
    this.root = rootView;
    this.alertMain = alertMain;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.content = content;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Has no parent, so the result is detached and carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the new root rather than parent, which is
    // the view bind needs.
    View root = inflater.inflate(AppResources.LayoutIds.confirmDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Fails with ClassCastException before any child lookup if the root is some other view type.
      ConstraintLayout alertMain = (ConstraintLayout) rootView;

      // The order only decides which id the error names. With positiveButton and title both
      // absent, the message names positiveButton's id.
      id = AppResources.ViewIds.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = AppResources.ViewIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ConfirmDialogBinding((ConstraintLayout) rootView, alertMain, negativeButton,
          positiveButton, content, title);
    }
    // The id is resolved to a package:type/entry name only for the message. An id unknown to these
    // resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
