/*
 * Binds the premium banner layout, whose ConstraintLayout root is the banner itself, to final
 * fields. inflate creates the layout from AppResources.LayoutIds.premiumBanner and hands the root
 * to bind. bind looks up three children by id and reuses the root for the banner field, so banner
 * and getRoot return the same object.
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

public final class PremiumBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the view whose id is ivArrowRight.
   */
  @NonNull
  public final ImageView arrow;

  /**
   * Not looked up by id; bind fills it with the cast root view.
   */
  @NonNull
  public final ConstraintLayout banner;

  @NonNull
  public final TextView premiumMainText;

  @NonNull
  public final TextView subText;

  private PremiumBannerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrowRight,
      @NonNull ConstraintLayout rlBanner, @NonNull TextView tvPremiumMain,
      @NonNull TextView tvSub) {
    this.rootView = rootView;
    this.arrow = ivArrowRight;
    this.banner = rlBanner;
    this.premiumMainText = tvPremiumMain;
    this.subText = tvSub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns this layout's root. Attaching to parent is done
    // separately and needs parent to be non-null.
    View root = inflater.inflate(AppResources.LayoutIds.premiumBanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumBannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so a missing arrow is reported before either text view is looked for.
      id = AppResources.ViewIds.ivArrowRight;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      // The banner is the root view itself.
      ConstraintLayout rlBanner = (ConstraintLayout) rootView;

      // The root cast just above runs before this lookup, so a root of the wrong type throws
      // ClassCastException before tvPremiumMain or tvSub is checked.
      id = AppResources.ViewIds.tvPremiumMain;
      TextView tvPremiumMain = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumMain == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvSub;
      TextView tvSub = ViewBindings.findChildViewById(rootView, id);
      if (tvSub == null) {
        break missingId;
      }

      // Both constructor arguments come from the same cast of rootView, which keeps banner and the
      // root field identical.
      return new PremiumBannerBinding((ConstraintLayout) rootView, ivArrowRight, rlBanner,
          tvPremiumMain, tvSub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message pairs the fixed prefix with the full resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
