/*
 * Binds the scan_result_item layout, a ConstraintLayout root with one ImageView and nine
 * TextViews. inflate inflates without attaching, optionally adds the root to parent and hands it
 * to bind. bind resolves the ten children in a fixed order inside a labeled block, leaving at the
 * first null so the error names that view; on success every field is non-null and the root is cast
 * to ConstraintLayout.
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

public final class ScanResultItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All ten child fields are resolved once in bind and never reassigned, so a caller can keep this
   * binding and update the views without repeating lookups.
   */
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final TextView engineVersionText;

  @NonNull
  public final TextView filePathText;

  @NonNull
  public final TextView malNameText;

  @NonNull
  public final TextView packageNameText;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView typeText;

  private ScanResultItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvAppName, @NonNull TextView tvEngineVer, @NonNull TextView tvFilePath,
      @NonNull TextView tvMalName, @NonNull TextView tvPackageName, @NonNull TextView tvState,
      @NonNull TextView tvTime, @NonNull TextView tvTitle, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.iconImage = ivIcon;
    this.appNameText = tvAppName;
    this.engineVersionText = tvEngineVer;
    this.filePathText = tvFilePath;
    this.malNameText = tvMalName;
    this.packageNameText = tvPackageName;
    this.stateText = tvState;
    this.timeText = tvTime;
    this.titleText = tvTitle;
    this.typeText = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.scan_result_item, parent, false);
    // attachToParent true needs a non-null parent; inflating with parent but false above still
    // lets parent supply the root's layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanResultItemBinding bind(@NonNull View rootView) {
    // Declared outside the block so the id survives a break and reaches the error message.
    int id;
    // A missing view breaks out with its id for the exception below.
    missingId: {
      // The lookup order decides which missing view is reported: with both iv_icon and tv_time
      // absent, the failure names iv_icon because it is checked first.
      id = AppResources.ViewIds.iv_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_appName;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_engine_ver;
      TextView engineVersionText = ViewBindings.findChildViewById(rootView, id);
      if (engineVersionText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_filepath;
      TextView filePathText = ViewBindings.findChildViewById(rootView, id);
      if (filePathText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_mal_name;
      TextView malNameText = ViewBindings.findChildViewById(rootView, id);
      if (malNameText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_package_name;
      TextView packageNameText = ViewBindings.findChildViewById(rootView, id);
      if (packageNameText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_state;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_time;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_type;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      // Sole normal exit of the block; every break skips it and falls through to the exception.
      return new ScanResultItemBinding((ConstraintLayout) rootView, iconImage, appNameText,
          engineVersionText, filePathText, malNameText, packageNameText, stateText, timeText,
          titleText, typeText);
    }
    // getResourceName turns the numeric id into its qualified resource name for the message; an id
    // unknown to the resources would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
