/*
 * Abstract data-binding type for the app_item layout, exposing its divider, icon and app-name
 * views and a bindable browserItem variable. The static inflate and bind overloads all end in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the app_item layout id. The shorter
 * forms fill in DataBindingUtil's default component. AppItemBindingImpl implements setBrowserItem,
 * storing the value in browserItem and scheduling a rebind.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telsarix.v3esandroid.R;

public abstract class AppItemBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final View divider;

  @androidx.annotation.NonNull
  public final ImageView icon;

  @androidx.annotation.NonNull
  public final TextView appName;

  @Bindable
  protected app.entity.WebFilterBrowserData browserItem;

  protected AppItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView ivAppIcon, TextView tvAppName) {
    // _localFieldCount tells the base class how many observable fields it tracks;
    // AppItemBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.icon = ivAppIcon;
    this.appName = tvAppName;
  }

  public abstract void setBrowserItem(@androidx.annotation.Nullable app.entity.WebFilterBrowserData item);

  @androidx.annotation.Nullable
  public app.entity.WebFilterBrowserData getBrowserItem() {
    return browserItem;
  }

  @androidx.annotation.NonNull
  public static AppItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static AppItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Not attached to any parent, so the returned binding's root has no container layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.app_item, null, false, component);
  }

  @androidx.annotation.NonNull
  public static AppItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static AppItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.app_item, root, attachToRoot, component);
  }

  public static AppItemBinding bind(@androidx.annotation.NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppItemBinding bind(@androidx.annotation.NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // The cast holds only for a view inflated from app_item, since ViewDataBinding.bind selects
    // the binding for that layout id.
    return (AppItemBinding)bind(component, view, R.layout.app_item);
  }
}
