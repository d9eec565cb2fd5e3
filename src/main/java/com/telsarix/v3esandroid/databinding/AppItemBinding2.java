/*
 * Abstract data binding for the item_appblock layout that holds its divider, icon and name views
 * and supplies static factories to inflate that layout or bind an already inflated root. The one-
 * and three-argument inflate and the one-argument bind fill in DataBindingUtil's default component
 * and forward to the deprecated overloads, which pass the layout id to ViewDataBinding to obtain
 * the binding instance.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telsarix.v3esandroid.R;

/**
 * Data binding for R.layout.item_appblock. The three view fields are fixed at construction and never
 * reassigned.
 */
public abstract class AppItemBinding2 extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  /**
   * Subclasses locate the views and pass them in; _localFieldCount tells ViewDataBinding how many
   * observable fields the subclass tracks.
   */
  protected AppItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView ivAppIcon, TextView tvAppName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.appIcon = ivAppIcon;
    this.appName = tvAppName;
  }

  @NonNull
  public static AppItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AppItemBinding2 inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without layout params from any
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static AppItemBinding2 bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AppItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which binding is built; the type argument only fixes the static return
    // type.
    return ViewDataBinding.<AppItemBinding2>inflateInternal(inflater, R.layout.item_appblock, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static AppItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<AppItemBinding2>inflateInternal(inflater, R.layout.item_appblock, null, false, component);
  }

  @Deprecated
  public static AppItemBinding2 bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an R.layout.item_appblock layout. The binding returned
    // for any other layout is not of this type.
    return (AppItemBinding2)ViewDataBinding.bind(component, view, R.layout.item_appblock);
  }
}
