/*
 * Gives typed access to one inflated layout: a ConstraintLayout root and one CheckBox child.
 * inflate builds the view tree from AppResources.LayoutIds.checkBoxItem and passes it to bind.
 * bind looks up the CheckBox and either builds the binding or throws. The private constructor is
 * the only place the final fields are set, so every instance comes out of bind.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class CheckBoxItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  private CheckBoxItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox check) {
    this.rootView = rootView;
    this.checkBox = check;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckBoxItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, so the inflater can take layout params from parent without adding
   * the view. The add happens on the next line instead, which means passing true needs a non-null
   * parent.
   */
  @NonNull
  public static CheckBoxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.checkBoxItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckBoxItemBinding bind(@NonNull View rootView) {
    // id keeps the id being looked up, so after the break the code below can name the view that
    // was not found.
    int id;
    missingId: {
      id = AppResources.ViewIds.checkBox;
      // The generic result is cast to CheckBox at this assignment. A view of another class under
      // this id throws ClassCastException here and never reaches the null check.
      CheckBox check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // This cast runs only once the CheckBox was found. It throws ClassCastException if the root
      // given to bind is not a ConstraintLayout.
      return new CheckBoxItemBinding((ConstraintLayout) rootView, check);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
