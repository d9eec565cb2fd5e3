/*
 * Holds the root LinearLayout of the later_retry layout together with eight child views found by
 * ID. inflate produces the view tree and passes its root to bind, which is the only place an
 * instance is constructed. Construction happens only when all eight lookups succeed, so every
 * public field is non-null on any instance.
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

public final class LaterRetryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final RelativeLayout rlLater;

  @NonNull
  public final RelativeLayout rlRetry;

  @NonNull
  public final TextView tvBtnLater;

  @NonNull
  public final TextView tvBtnRetry;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final View viewBtnLine;

  /**
   * Private, so instances come only from bind after each view has been checked.
   */
  private LaterRetryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull LinearLayout llButton, @NonNull RelativeLayout rlLater,
      @NonNull RelativeLayout rlRetry, @NonNull TextView tvBtnLater, @NonNull TextView tvBtnRetry,
      @NonNull TextView tvDescription, @NonNull View viewBtnLine) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.llButton = llButton;
    this.rlLater = rlLater;
    this.rlRetry = rlRetry;
    this.tvBtnLater = tvBtnLater;
    this.tvBtnRetry = tvBtnRetry;
    this.tvDescription = tvDescription;
    this.viewBtnLine = viewBtnLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaterRetryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and never attaches the result to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaterRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever attachToParent says, so inflate returns the layout's
    // own root. Attaching inside inflate would return parent, and bind would then receive the
    // parent instead of this layout.
    View root = inflater.inflate(AppResources.LayoutIds.later_retry, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaterRetryBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block instead of returning, leaving id on the view
    // that was missing. With ll_button absent, for instance, id holds ll_button and rl_later
    // onward are never searched.
    missingId: {
      id = AppResources.ViewIds.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ll_button;
      LinearLayout llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rl_later;
      RelativeLayout rlLater = ViewBindings.findChildViewById(rootView, id);
      if (rlLater == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rl_retry;
      RelativeLayout rlRetry = ViewBindings.findChildViewById(rootView, id);
      if (rlRetry == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_btn_later;
      TextView tvBtnLater = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnLater == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_btn_retry;
      TextView tvBtnRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRetry == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view_btn_line;
      View viewBtnLine = ViewBindings.findChildViewById(rootView, id);
      if (viewBtnLine == null) {
        break missingId;
      }

      // Only reachable when all eight lookups returned views; the root itself must be a
      // LinearLayout for the cast to succeed.
      return new LaterRetryBinding((LinearLayout) rootView, ivIcon, llButton, rlLater, rlRetry,
          tvBtnLater, tvBtnRetry, tvDescription, viewBtnLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is named, even when several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
