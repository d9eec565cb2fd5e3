/*
 * Binds the inflated mainScreen layout, whose root is a RelativeLayout, and exposes 24 child views
 * as final fields. These include text views, image views, linear and relative layouts, and the
 * app's Banner and WarningBannerView types. The two inflate overloads build the view tree and pass
 * its root to bind, the only caller of the private constructor. bind resolves the children one at
 * a time, in the same order as the fields are declared. It stops at the first absent child and
 * throws a NullPointerException that names it, so a returned binding never holds a null field.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.main.Banner;
import com.telsarix.v3esandroid.main.WarningBannerView;

public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as TextView, so the layout element under this id must be a TextView or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final TextView btnUpdate;

  @NonNull
  public final ImageView iconG;

  @NonNull
  public final ImageView iconL;

  @NonNull
  public final ImageView iconLOFF;

  @NonNull
  public final ImageView iconU;

  @NonNull
  public final ImageView ivSafe;

  @NonNull
  public final LinearLayout llBtns;

  @NonNull
  public final LinearLayout llSafeStatus;

  @NonNull
  public final RelativeLayout rlAppLockCnt;

  /**
   * Looked up with the same AppResources.ViewIds.rlBanner constant as the card-list binding, but
   * each binding searches only its own layout's tree.
   */
  @NonNull
  public final Banner rlBanner;

  @NonNull
  public final RelativeLayout rlCenterBtn;

  @NonNull
  public final RelativeLayout rlLeftBtn;

  @NonNull
  public final RelativeLayout rlRightBtn;

  @NonNull
  public final RelativeLayout rlScanBtn;

  @NonNull
  public final RelativeLayout rlState;

  /**
   * Declared with the app's WarningBannerView type; the element under this id must be that class
   * or a subclass.
   */
  @NonNull
  public final WarningBannerView safeWarningBanner;

  @NonNull
  public final TextView tvAppLockBtn;

  @NonNull
  public final TextView tvAppLockCnt;

  @NonNull
  public final TextView tvGalleryBtn;

  @NonNull
  public final TextView tvLastScan;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvScanBtn;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUpdateBtn;

  /**
   * Takes the root followed by every child in field order. The call at the end of bind must keep
   * this order exactly: many parameters share a type, so swapping two of them would still compile
   * but bind the wrong views.
   */
  private MainScreenBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnUpdate,
      @NonNull ImageView iconG, @NonNull ImageView iconL, @NonNull ImageView iconLOFF,
      @NonNull ImageView iconU, @NonNull ImageView ivSafe, @NonNull LinearLayout llBtns,
      @NonNull LinearLayout llSafeStatus, @NonNull RelativeLayout rlAppLockCnt,
      @NonNull Banner rlBanner, @NonNull RelativeLayout rlCenterBtn,
      @NonNull RelativeLayout rlLeftBtn, @NonNull RelativeLayout rlRightBtn,
      @NonNull RelativeLayout rlScanBtn, @NonNull RelativeLayout rlState,
      @NonNull WarningBannerView safeWarningBanner, @NonNull TextView tvAppLockBtn,
      @NonNull TextView tvAppLockCnt, @NonNull TextView tvGalleryBtn,
      @NonNull TextView tvLastScan, @NonNull TextView tvLastUpdate, @NonNull TextView tvScanBtn,
      @NonNull TextView tvStatus, @NonNull TextView tvUpdateBtn) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.iconG = iconG;
    this.iconL = iconL;
    this.iconLOFF = iconLOFF;
    this.iconU = iconU;
    this.ivSafe = ivSafe;
    this.llBtns = llBtns;
    this.llSafeStatus = llSafeStatus;
    this.rlAppLockCnt = rlAppLockCnt;
    this.rlBanner = rlBanner;
    this.rlCenterBtn = rlCenterBtn;
    this.rlLeftBtn = rlLeftBtn;
    this.rlRightBtn = rlRightBtn;
    this.rlScanBtn = rlScanBtn;
    this.rlState = rlState;
    this.safeWarningBanner = safeWarningBanner;
    this.tvAppLockBtn = tvAppLockBtn;
    this.tvAppLockCnt = tvAppLockCnt;
    this.tvGalleryBtn = tvGalleryBtn;
    this.tvLastScan = tvLastScan;
    this.tvLastUpdate = tvLastUpdate;
    this.tvScanBtn = tvScanBtn;
    this.tvStatus = tvStatus;
    this.tvUpdateBtn = tvUpdateBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent and no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned and can be bound directly. The
    // parent is still passed so the root's layout params match that container.
    View root = inflater.inflate(AppResources.LayoutIds.mainScreen, parent, false);
    if (attachToParent) {
      // parent must be non-null here whenever attachToParent is true, otherwise addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = AppResources.ViewIds.btnUpdate;
      // Each lookup searches below the root, and the assignment casts to the declared type. A view
      // with the right id but another class throws ClassCastException here instead of breaking
      // out.
      TextView btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iconG;
      ImageView iconG = ViewBindings.findChildViewById(rootView, id);
      if (iconG == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iconL;
      ImageView iconL = ViewBindings.findChildViewById(rootView, id);
      if (iconL == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iconLOFF;
      ImageView iconLOFF = ViewBindings.findChildViewById(rootView, id);
      if (iconLOFF == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iconU;
      ImageView iconU = ViewBindings.findChildViewById(rootView, id);
      if (iconU == null) {
        break missingId;
      }

      // For example, if ivSafe is the first absent view, id holds ivSafe's id when the break runs.
      // The five views found before it are dropped along with the block.
      id = AppResources.ViewIds.ivSafe;
      ImageView ivSafe = ViewBindings.findChildViewById(rootView, id);
      if (ivSafe == null) {
        break missingId;
      }

      id = AppResources.ViewIds.llBtns;
      LinearLayout llBtns = ViewBindings.findChildViewById(rootView, id);
      if (llBtns == null) {
        break missingId;
      }

      id = AppResources.ViewIds.llSafeStatus;
      LinearLayout llSafeStatus = ViewBindings.findChildViewById(rootView, id);
      if (llSafeStatus == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlAppLockCnt;
      RelativeLayout rlAppLockCnt = ViewBindings.findChildViewById(rootView, id);
      if (rlAppLockCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlBanner;
      Banner rlBanner = ViewBindings.findChildViewById(rootView, id);
      if (rlBanner == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlCenterBtn;
      RelativeLayout rlCenterBtn = ViewBindings.findChildViewById(rootView, id);
      if (rlCenterBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlLeftBtn;
      RelativeLayout rlLeftBtn = ViewBindings.findChildViewById(rootView, id);
      if (rlLeftBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlRightBtn;
      RelativeLayout rlRightBtn = ViewBindings.findChildViewById(rootView, id);
      if (rlRightBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlScanBtn;
      RelativeLayout rlScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (rlScanBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlState;
      RelativeLayout rlState = ViewBindings.findChildViewById(rootView, id);
      if (rlState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.safeWarningBanner;
      WarningBannerView safeWarningBanner = ViewBindings.findChildViewById(rootView, id);
      if (safeWarningBanner == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvAppLockBtn;
      TextView tvAppLockBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLockBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvAppLockCnt;
      TextView tvAppLockCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLockCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvGalleryBtn;
      TextView tvGalleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvLastScan;
      TextView tvLastScan = ViewBindings.findChildViewById(rootView, id);
      if (tvLastScan == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvScanBtn;
      TextView tvScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvScanBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvUpdateBtn;
      TextView tvUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateBtn == null) {
        break missingId;
      }

      // Runs only after all 24 lookups succeed; the root must be a RelativeLayout or this cast
      // throws.
      return new MainScreenBinding((RelativeLayout) rootView, btnUpdate, iconG, iconL, iconLOFF,
          iconU, ivSafe, llBtns, llSafeStatus, rlAppLockCnt, rlBanner, rlCenterBtn, rlLeftBtn,
          rlRightBtn, rlScanBtn, rlState, safeWarningBanner, tvAppLockBtn, tvAppLockCnt,
          tvGalleryBtn, tvLastScan, tvLastUpdate, tvScanBtn, tvStatus, tvUpdateBtn);
    }
    // Converts the id left by the failed lookup into its package:type/entry resource name for the
    // error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
