/*
 * Holds typed references to the four required child views of the alarm_cancel layout, whose root
 * is a ConstraintLayout. Both inflate overloads inflate the layout, optionally add it to a parent,
 * and hand the root to bind. bind looks each child up by id in a fixed order and builds the
 * instance through the private constructor. If any child is missing, bind throws a
 * NullPointerException naming that view's resource, so a returned binding never carries a null
 * view.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;
import com.skyfishjy.library.RippleBackground;

public final class AlarmCancelBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final RippleBackground rippleBackground;

  @androidx.annotation.NonNull
  public final Button cancelButton;

  @androidx.annotation.NonNull
  public final ImageView alarmImage;

  @androidx.annotation.NonNull
  public final ImageView iconImage;

  private AlarmCancelBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull RippleBackground rippleBackground,
      @androidx.annotation.NonNull Button cancelButton, @androidx.annotation.NonNull ImageView alarmImage,
      @androidx.annotation.NonNull ImageView iconImage) {
    this.rootView = rootView;
    this.rippleBackground = rippleBackground;
    this.cancelButton = cancelButton;
    this.alarmImage = alarmImage;
    this.iconImage = iconImage;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static AlarmCancelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static AlarmCancelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching so that inflate returns the new root rather than the
    // parent. The parent is still given so the root's layout params are built for it.
    View root = inflater.inflate(R.layout.alarm_cancel, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static AlarmCancelBinding bind(@androidx.annotation.NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // Each lookup sets id before searching, so on a break id names the view that was not found.
    // For example, if cancelButton is absent, id holds R.id.cancelButton when the message is
    // built.
    missingId: {
      id = R.id.rippleBackground;
      RippleBackground rippleBackground = ViewBindings.findChildViewById(rootView, id);
      if (rippleBackground == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.alarmImage;
      ImageView alarmImage = ViewBindings.findChildViewById(rootView, id);
      if (alarmImage == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new AlarmCancelBinding((ConstraintLayout) rootView, rippleBackground, cancelButton,
          alarmImage, iconImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
