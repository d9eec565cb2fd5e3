/*
 * Binds the auto-auth layout. inflate creates the view tree, bind resolves seven required children
 * beneath the root into public final fields, and a single private constructor stores them. The
 * search order is description, email, text, bottomLayout, endButton, nextButton, warningIcon. The
 * first child not found aborts the bind with a NullPointerException naming its id. No field
 * aliases the root, and the root's type is checked only by the cast at construction, after every
 * lookup has succeeded.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * View Binding for com.telsarix.v3esandroid.AppResources.LayoutIds.autoAuth.
 */
public final class AutoAuthBinding implements ViewBinding {
  /**
   * This is the root view exactly as passed to bind, and getRoot returns this same reference.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView text;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button endButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageView warningIcon;

  /**
   * The constructor is private, so bind is the only way to build an instance. That keeps every
   * field non-null.
   */
  private AutoAuthBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull TextView email, @NonNull TextView text, @NonNull LinearLayout bottomLayout,
      @NonNull Button endButton, @NonNull Button nextButton, @NonNull ImageView warningIcon) {
    this.root = rootView;
    this.description = description;
    this.email = email;
    this.text = text;
    this.bottomLayout = bottomLayout;
    this.endButton = endButton;
    this.nextButton = nextButton;
    this.warningIcon = warningIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AutoAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoAuthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false because with true the inflater would return parent, not the new root,
    // and bind would then look under and cast the wrong view.
    View root = inflater.inflate(AppResources.LayoutIds.autoAuth, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoAuthBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // findChildViewById searches the root's children and their descendants, not the root itself.
      // If the root is not a ViewGroup, every lookup yields null and the description id is the one
      // reported.
      id = AppResources.ViewIds.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = AppResources.ViewIds.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = AppResources.ViewIds.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = AppResources.ViewIds.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.endButton;
      Button endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningIcon;
      ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
      if (warningIcon == null) {
        break missingId;
      }

      // Reached only once all seven views exist. The cast throws ClassCastException here if the
      // root is not a ConstraintLayout.
      return new AutoAuthBinding((ConstraintLayout) rootView, description, email, text, bottomLayout,
          endButton, nextButton, warningIcon);
    }
    // id still holds the last value assigned before the break, which is the id of the view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
