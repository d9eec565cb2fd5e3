/*
 * Holds direct references to the views of the app list item layout so callers reach them without
 * repeated lookups. Either inflate method builds the layout from
 * AppResources.LayoutIds.appListItem and passes its root to bind. bind finds each required child
 * by id and creates the instance through the private constructor. If any child is missing, or the
 * root is not a ConstraintLayout, bind throws instead of returning a partly filled binding.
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

public final class AppItemBinding3 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView arrow;

  /**
   * Bound from the view whose id is btnDel.
   */
  @NonNull
  public final ImageView deleteButton;

  /**
   * Bound from the view whose id is btnInfo.
   */
  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView info;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final View underline;

  private AppItemBinding3(@NonNull ConstraintLayout rootView, @NonNull TextView appName,
      @NonNull ImageView arrow, @NonNull ImageView btnDel, @NonNull ImageView btnInfo,
      @NonNull ImageView icon, @NonNull TextView info, @NonNull ConstraintLayout topLayout,
      @NonNull View underline) {
    this.rootView = rootView;
    this.appName = appName;
    this.arrow = arrow;
    this.deleteButton = btnDel;
    this.infoButton = btnInfo;
    this.icon = icon;
    this.info = info;
    this.topLayout = topLayout;
    this.underline = underline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppItemBinding3 inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the root gets no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false so the inflater returns the layout's own root
    // rather than parent, and bind then searches the right tree. When attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(AppResources.LayoutIds.appListItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppItemBinding3 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Checks run in field order, so with both arrow and icon missing the block is left at arrow
    // and arrow's id is reported.
    missingId: {
      id = AppResources.ViewIds.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = AppResources.ViewIds.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = AppResources.ViewIds.btnDel;
      ImageView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = AppResources.ViewIds.btnInfo;
      ImageView btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = AppResources.ViewIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = AppResources.ViewIds.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.underline;
      View underline = ViewBindings.findChildViewById(rootView, id);
      if (underline == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout, even
      // after every child was found.
      return new AppItemBinding3((ConstraintLayout) rootView, appName, arrow, btnDel, btnInfo, icon,
          info, topLayout, underline);
    }
    // getResourceName turns the numeric id into its full resource name for the message. An id
    // unknown to these resources raises Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
