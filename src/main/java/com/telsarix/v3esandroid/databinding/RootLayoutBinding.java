/*
 * Binds the inflated rootLayout, which has no bound children, and exposes only its RelativeLayout
 * root. The inflate overloads build the tree and pass the root to bind, which rejects null and
 * casts the view.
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

public final class RootLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private RootLayoutBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RootLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned; a true attachToParent then needs
    // a non-null parent.
    View root = inflater.inflate(AppResources.LayoutIds.rootLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RootLayoutBinding bind(@NonNull View rootView) {
    // In Java, a cast of null succeeds. Without this check, a null view would yield a binding
    // whose getRoot returns null, since no child lookup runs first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RootLayoutBinding((RelativeLayout) rootView);
  }
}
