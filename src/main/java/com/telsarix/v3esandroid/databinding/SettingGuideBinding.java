/*
 * Binds the setting_guide layout, a LinearLayout root holding nine required views: an icon, a
 * button row, two RelativeLayouts, four text views and a plain line view. bind looks them up in a
 * fixed order below the root and builds the instance only when all nine are present. The inflate
 * overloads create the tree and pass it to bind. The fields are final, so each binding stays tied
 * to the one tree it was built from.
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

import com.telsarix.v3esandroid.R;

public final class SettingGuideBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  /**
   * Looked up among the root's descendants, so it is a different LinearLayout from the root even
   * though both have the same type.
   */
  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final RelativeLayout rlChangeSetting;

  @NonNull
  public final RelativeLayout rlLater;

  @NonNull
  public final TextView tvBtnLater;

  @NonNull
  public final TextView tvBtnRetry;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDescriptionConfirm;

  @NonNull
  public final View viewBtnLine;

  /**
   * Private; bind is the only caller, and it passes references it has already checked for null.
   */
  private SettingGuideBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull LinearLayout llButton, @NonNull RelativeLayout rlChangeSetting,
      @NonNull RelativeLayout rlLater, @NonNull TextView tvBtnLater, @NonNull TextView tvBtnRetry,
      @NonNull TextView tvDescription, @NonNull TextView tvDescriptionConfirm,
      @NonNull View viewBtnLine) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.llButton = llButton;
    this.rlChangeSetting = rlChangeSetting;
    this.rlLater = rlLater;
    this.tvBtnLater = tvBtnLater;
    this.tvBtnRetry = tvBtnRetry;
    this.tvDescription = tvDescription;
    this.tvDescriptionConfirm = tvDescriptionConfirm;
    this.viewBtnLine = viewBtnLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached and added with addView only if attachToParent is true. A null
   * parent with attachToParent true fails there with a NullPointerException.
   */
  @NonNull
  public static SettingGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingGuideBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // On the first null the block is left with id holding that view's ID. For example, if the
    // first four views are found but tv_btn_later is not, the message names tv_btn_later and the
    // last four lookups never run.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_button;
      LinearLayout llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.rl_changeSetting;
      RelativeLayout rlChangeSetting = ViewBindings.findChildViewById(rootView, id);
      if (rlChangeSetting == null) {
        break missingId;
      }

      id = R.id.rl_later;
      RelativeLayout rlLater = ViewBindings.findChildViewById(rootView, id);
      if (rlLater == null) {
        break missingId;
      }

      id = R.id.tv_btn_later;
      TextView tvBtnLater = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnLater == null) {
        break missingId;
      }

      id = R.id.tv_btn_retry;
      TextView tvBtnRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRetry == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_description_confirm;
      TextView tvDescriptionConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionConfirm == null) {
        break missingId;
      }

      id = R.id.view_btn_line;
      View viewBtnLine = ViewBindings.findChildViewById(rootView, id);
      if (viewBtnLine == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even after all nine lookups
      // have succeeded.
      return new SettingGuideBinding((LinearLayout) rootView, ivIcon, llButton,
          rlChangeSetting, rlLater, tvBtnLater, tvBtnRetry, tvDescription,
          tvDescriptionConfirm, viewBtnLine);
    }
    // getResourceName returns the "package:type/name" form. For example, a missing icon gives
    // "com.telsarix.v3esandroid:id/iv_icon" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
