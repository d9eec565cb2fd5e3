/*
 * Gives typed access to a ConstraintLayout row holding three ImageViews and one TextView, inflated
 * from AppResources.LayoutIds.mugshotItem. inflate builds the tree and passes it to bind. bind
 * looks up the four children in a fixed order and builds the binding only if every one is present.
 * The private constructor only stores the references it is given, so the public fields are fixed
 * once bind returns.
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

public final class MugshotItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView mugshot;

  @NonNull
  public final ImageView newOne;

  @NonNull
  public final TextView title;

  private MugshotItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull ImageView ivMugshot, @NonNull ImageView ivNewOne, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.icon = ivIcon;
    this.mugshot = ivMugshot;
    this.newOne = ivNewOne;
    this.title = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MugshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and the view is added by hand below. So
   * attachToParent true needs a non-null parent, while a parent with false only supplies layout
   * params.
   */
  @NonNull
  public static MugshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.mugshotItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MugshotItemBinding bind(@NonNull View rootView) {
    // Lookups run icon, mugshot, newOne, title. The first miss breaks out with id still set to
    // that view's id. If icon and title are both absent, the exception names icon only.
    int id;
    missingId: {
      id = AppResources.ViewIds.icon;
      // Each assignment narrows the generic result to the declared type, so a view of the wrong
      // class under an id fails with ClassCastException rather than the missing-view exception.
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.mugshot;
      ImageView ivMugshot = ViewBindings.findChildViewById(rootView, id);
      if (ivMugshot == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.newOne;
      ImageView ivNewOne = ViewBindings.findChildViewById(rootView, id);
      if (ivNewOne == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast throws ClassCastException if rootView
      // is not a ConstraintLayout.
      return new MugshotItemBinding((ConstraintLayout) rootView, ivIcon, ivMugshot, ivNewOne,
          tvTitle);
    }
    // getResourceName turns the numeric id held in id back into its resource name for the message,
    // so the error shows a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
