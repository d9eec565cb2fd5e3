/*
 * View binding for the at_lock layout: inflate creates the layout, and bind finds three required
 * TextViews beneath the root and wraps them with the root in an immutable holder. bind throws
 * NullPointerException naming the first missing id, and a root that is not a ConstraintLayout
 * fails the cast with ClassCastException.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class AtLockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView atLockMessage;

  @NonNull
  public final TextView atLockTime;

  @NonNull
  public final TextView atLockTitle;

  private AtLockBinding(@NonNull ConstraintLayout rootView, @NonNull TextView atLockMessage,
      @NonNull TextView atLockTime, @NonNull TextView atLockTitle) {
    this.rootView = rootView;
    this.atLockMessage = atLockMessage;
    this.atLockTime = atLockTime;
    this.atLockTitle = atLockTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the result detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params; attaching is
    // done below, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.at_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtLockBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The checks run in this order, so if both at_lock_time and at_lock_title are missing the
      // message names at_lock_time.
      id = R.id.at_lock_message;
      // The generic result is cast to TextView at this assignment, so a view of another type under
      // this id throws ClassCastException.
      TextView atLockMessage = ViewBindings.findChildViewById(rootView, id);
      if (atLockMessage == null) {
        break missingId;
      }

      id = R.id.at_lock_time;
      TextView atLockTime = ViewBindings.findChildViewById(rootView, id);
      if (atLockTime == null) {
        break missingId;
      }

      id = R.id.at_lock_title;
      TextView atLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (atLockTitle == null) {
        break missingId;
      }

      return new AtLockBinding((ConstraintLayout) rootView, atLockMessage, atLockTime, atLockTitle);
    }
    // Turns the numeric id into its resource name, so the message reads like
    // "com.telsarix.v3esandroid:id/at_lock_time" instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
