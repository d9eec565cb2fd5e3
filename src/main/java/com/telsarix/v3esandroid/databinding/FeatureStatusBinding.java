/*
 * Binds the views of one layout to typed fields, so callers reach them without looking each one up
 * by ID. The inflate overloads build the view tree from the layout resource and pass its root to
 * bind. bind finds every child by ID, checks that each required one exists, and hands them all to
 * the private constructor. Only the scroll view may be absent, in which case its field is null. A
 * missing required view stops binding with a NullPointerException naming that view's resource.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telsarix.v3esandroid.AppResources;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FeatureStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView applockIcon;

  @NonNull
  public final ConstraintLayout applockIconLayout;

  @NonNull
  public final TextView applockText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView rtsIcon;

  @NonNull
  public final ConstraintLayout rtsIconLayout;

  @NonNull
  public final TextView rtsText;

  /**
   * Null when the inflated layout has no view with the scroll view ID, so callers must check it
   * before use.
   */
  @Nullable
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final ImageView vpnWebFilterIcon;

  @NonNull
  public final ConstraintLayout vpnWebFilterIconLayout;

  @NonNull
  public final TextView vpnWebFilterText;

  @NonNull
  public final Button warningCancelButton;

  @NonNull
  public final Button warningConfirmButton;

  @NonNull
  public final ImageView warningIcon;

  @NonNull
  public final TextView warningDetailText;

  @NonNull
  public final TextView warningText;

  private FeatureStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTitle, @NonNull ConstraintLayout iconViewApplock,
      @NonNull ConstraintLayout iconViewRts, @NonNull ConstraintLayout iconViewVpnWebFilter,
      @NonNull ImageView ivApplock, @NonNull ImageView ivRts, @NonNull ImageView ivVpnWebFilter,
      @Nullable ScrollView scrollView, @NonNull TextView textView5, @NonNull Toolbar toolbar,
      @NonNull TextView tvApplock, @NonNull TextView tvRts, @NonNull TextView tvVpnWebFilter,
      @NonNull Button warningDetailCancel, @NonNull Button warningDetailConfirm,
      @NonNull ImageView warningDetailIcon, @NonNull TextView warningDetailText,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.titleLayout = clTitle;
    this.applockIconLayout = iconViewApplock;
    this.rtsIconLayout = iconViewRts;
    this.vpnWebFilterIconLayout = iconViewVpnWebFilter;
    this.applockIcon = ivApplock;
    this.rtsIcon = ivRts;
    this.vpnWebFilterIcon = ivVpnWebFilter;
    this.scrollView = scrollView;
    // The textView5 parameter carries the view that bind found under the header text ID.
    this.headerText = textView5;
    this.toolbar = toolbar;
    this.applockText = tvApplock;
    this.rtsText = tvRts;
    this.vpnWebFilterText = tvVpnWebFilter;
    this.warningCancelButton = warningDetailCancel;
    this.warningConfirmButton = warningDetailConfirm;
    this.warningIcon = warningDetailIcon;
    this.warningDetailText = warningDetailText;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the view passed to bind, already cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static FeatureStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the tree stands alone and the XML layout parameters of its
    // root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than the parent. The parent still supplies its layout parameters.
    View root = inflater.inflate(AppResources.LayoutIds.featureStatus, parent, false);
    // Here parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureStatusBinding bind(@NonNull View rootView) {
    // Holds the ID of the most recent lookup, so after a break it names the view that was missing.
    int id;
    // Each failed required lookup breaks out of this labelled block to the error path below,
    // skipping the return.
    missingId: {
      id = AppResources.ViewIds.titleLayout;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.applockIconLayout;
      ConstraintLayout applockIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (applockIconLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rtsIconLayout;
      ConstraintLayout rtsIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (rtsIconLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.vpnWebFilterIconLayout;
      ConstraintLayout vpnWebFilterIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (vpnWebFilterIconLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.applockIcon;
      ImageView applockIcon = ViewBindings.findChildViewById(rootView, id);
      if (applockIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rtsIcon;
      ImageView rtsIcon = ViewBindings.findChildViewById(rootView, id);
      if (rtsIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.vpnWebFilterIcon;
      ImageView vpnWebFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (vpnWebFilterIcon == null) {
        break missingId;
      }

      // Optional view: may be absent, so it is not checked
      ScrollView scrollView = ViewBindings.findChildViewById(rootView,
          AppResources.ViewIds.scrollView);

      // Lookups run in a fixed order, and the first missing required view is the one reported.
      id = AppResources.ViewIds.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.applockText;
      TextView applockText = ViewBindings.findChildViewById(rootView, id);
      if (applockText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rtsText;
      TextView rtsText = ViewBindings.findChildViewById(rootView, id);
      if (rtsText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.vpnWebFilterText;
      TextView vpnWebFilterText = ViewBindings.findChildViewById(rootView, id);
      if (vpnWebFilterText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningCancelButton;
      Button warningCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (warningCancelButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningConfirmButton;
      Button warningConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (warningConfirmButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningIcon;
      ImageView warningIcon = ViewBindings.findChildViewById(rootView, id);
      if (warningIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningDetailText;
      TextView warningDetailText = ViewBindings.findChildViewById(rootView, id);
      if (warningDetailText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The cast assumes the given root is a ConstraintLayout; any other view type fails here with
      // a ClassCastException.
      return new FeatureStatusBinding((ConstraintLayout) rootView, titleLayout,
          applockIconLayout, rtsIconLayout, vpnWebFilterIconLayout, applockIcon, rtsIcon,
          vpnWebFilterIcon, scrollView, headerText, toolbar, applockText, rtsText,
          vpnWebFilterText, warningCancelButton, warningConfirmButton, warningIcon,
          warningDetailText, warningText);
    }
    // Reached only through a break. getResourceName turns the integer ID into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
