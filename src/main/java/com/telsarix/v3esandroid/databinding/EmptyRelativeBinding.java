/*
 * Wraps the empty_relative layout, whose RelativeLayout root has no child views looked up, so bind
 * only checks for null and casts. Both inflate overloads inflate without attaching, optionally add
 * the view to parent, then go through bind.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telsarix.v3esandroid.AppResources;

public final class EmptyRelativeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private EmptyRelativeBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyRelativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyRelativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.empty_relative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyRelativeBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly because no child lookup touches rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a RelativeLayout; any other view type fails here with a ClassCastException.
    return new EmptyRelativeBinding((RelativeLayout) rootView);
  }
}
