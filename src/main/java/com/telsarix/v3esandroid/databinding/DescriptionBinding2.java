/*
 * Binds the description2 layout, a RelativeLayout holding one required TextView, to a typed field.
 * Callers either use inflate, which inflates the layout and then calls bind, or pass an already
 * inflated view straight to bind; both paths reach the private constructor only after the TextView
 * is found.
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

public final class DescriptionBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descriptionText;

  private DescriptionBinding2(@NonNull RelativeLayout rootView,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.descriptionText = tvDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DescriptionBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params; a
    // true flag then needs a non-null parent for the addView below.
    View root = inflater.inflate(AppResources.LayoutIds.description2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DescriptionBinding2 bind(@NonNull View rootView) {
    int id = AppResources.ViewIds.tv_description;
    TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
    // A missing TextView fails at once with tv_description's full resource name rather than
    // yielding a binding with a null field.
    if (descriptionText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new DescriptionBinding2((RelativeLayout) rootView, descriptionText);
  }
}
