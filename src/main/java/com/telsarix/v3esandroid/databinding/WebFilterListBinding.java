/*
 * Abstract data-binding type for the web_filter_list layout that exposes nine views: two
 * constraint Groups, two icons, the RecyclerView list, a Toolbar and three text views. It declares
 * no bindable variables, so it only carries view references. The static inflate and bind overloads
 * pass the web_filter_list layout id to ViewDataBinding.inflateInternal or ViewDataBinding.bind.
 * The shorter forms supply DataBindingUtil's default component. WebFilterListBindingImpl supplies
 * the views to the protected constructor.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3esandroid.R;

public abstract class WebFilterListBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final Group groupWebFilterList;

  @androidx.annotation.NonNull
  public final Group groupWebFilterListEmpty;

  @androidx.annotation.NonNull
  public final ImageView icon;

  @androidx.annotation.NonNull
  public final ImageView noListIcon;

  @androidx.annotation.NonNull
  public final RecyclerView list;

  @androidx.annotation.NonNull
  public final Toolbar toolbar;

  @androidx.annotation.NonNull
  public final TextView emptyText;

  @androidx.annotation.NonNull
  public final TextView titleText;

  @androidx.annotation.NonNull
  public final TextView descriptionText;

  /**
   * Parameter names differ from the fields: ivIcon goes to icon, ivNoList to noListIcon, rvList to
   * list, tvEmpty to emptyText, tvTitle to titleText and tvWebfilteringDes to descriptionText.
   */
  protected WebFilterListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Group groupWebFilterList, Group groupWebFilterListEmpty, ImageView ivIcon, ImageView ivNoList,
      RecyclerView rvList, Toolbar toolbar, TextView tvEmpty, TextView tvTitle,
      TextView tvWebfilteringDes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupWebFilterList = groupWebFilterList;
    this.groupWebFilterListEmpty = groupWebFilterListEmpty;
    this.icon = ivIcon;
    this.noListIcon = ivNoList;
    this.list = rvList;
    this.toolbar = toolbar;
    this.emptyText = tvEmpty;
    this.titleText = tvTitle;
    this.descriptionText = tvWebfilteringDes;
  }

  @androidx.annotation.NonNull
  public static WebFilterListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static WebFilterListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Inflates without a parent, so the root is not attached and gets no container layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.web_filter_list, null, false, component);
  }

  @androidx.annotation.NonNull
  public static WebFilterListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static WebFilterListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater.inflate, and component is the
    // DataBindingComponent handed to the binding.
    return ViewDataBinding.inflateInternal(inflater, R.layout.web_filter_list, root, attachToRoot, component);
  }

  public static WebFilterListBinding bind(@androidx.annotation.NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebFilterListBinding bind(@androidx.annotation.NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // The cast holds only for a view inflated from web_filter_list, since ViewDataBinding.bind
    // selects the binding for that layout id.
    return (WebFilterListBinding)bind(component, view, R.layout.web_filter_list);
  }
}
