/*
 * Holds typed references to the nine views of the app_block_list layout for data binding.
 * Instances are created by inflating that layout or by binding a view already inflated from it.
 * The class is abstract with a protected constructor, so every instance is of a subclass. Each
 * static factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.app_block_list. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones that take one.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3esandroid.R;

public abstract class AppBlockListBinding extends ViewDataBinding {
  @NonNull
  public final Group appBlockListGroup;

  @NonNull
  public final Group appBlockListEmptyGroup;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView noListIcon;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView appBlockDescription;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView title;

  /**
   * Hands the binding component, root view and local field count to ViewDataBinding, then stores
   * each view; the fields are final, so they are set only here.
   */
  protected AppBlockListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Group groupAppBlockList, Group groupAppBlockListEmpty, ImageView ivIcon, ImageView ivNoList,
      RecyclerView rvList, Toolbar toolbar, TextView tvAppblockDes, TextView tvEmpty,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBlockListGroup = groupAppBlockList;
    this.appBlockListEmptyGroup = groupAppBlockListEmpty;
    this.icon = ivIcon;
    this.noListIcon = ivNoList;
    this.list = rvList;
    this.toolbar = toolbar;
    this.appBlockDescription = tvAppblockDes;
    this.emptyText = tvEmpty;
    this.title = tvTitle;
  }

  @NonNull
  public static AppBlockListBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the deprecated two-argument overload, so the result has no parent and is not
    // attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AppBlockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppBlockListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.app_block_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static AppBlockListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the caller must add the returned root to a
    // container itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.app_block_list, null, false, component);
  }

  public static AppBlockListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppBlockListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from app_block_list, whose layout id is
    // passed to ViewDataBinding.bind.
    return (AppBlockListBinding)ViewDataBinding.bind(component, view, R.layout.app_block_list);
  }
}
