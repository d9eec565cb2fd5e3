/*
 * Binds the tabbed pager screen: a tab strip, a toolbar and a ViewPager under a ConstraintLayout
 * root. inflate creates the layout from AppResources.LayoutIds.logTabs and hands the root to bind.
 * bind resolves the three children by id and builds the binding, or throws naming the first one
 * absent.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.telsarix.v3esandroid.AppResources;
import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the view whose id is tabs.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Bound from id toolbarLog, shared with LogListBinding2 but searched only within this root.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound from the view whose id is viewpager.
   */
  @NonNull
  public final ViewPager viewPager;

  private TabPagerBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull Toolbar toolbarLog, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbarLog;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout's own root reaches bind. With attachToParent true, parent must
    // be non-null for addView.
    View root = inflater.inflate(AppResources.LayoutIds.logTabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run tabs, toolbarLog, viewpager. If tabs and viewpager are both missing, tabs is the
    // id reported.
    missingId: {
      id = AppResources.ViewIds.tabs;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.toolbarLog;
      Toolbar toolbarLog = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLog == null) {
        break missingId;
      }

      id = AppResources.ViewIds.viewpager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
      return new TabPagerBinding((ConstraintLayout) rootView, tabLayout, toolbarLog, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix with the full resource name of the missing id appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
