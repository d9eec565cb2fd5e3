/*
 * Binds the inflated cardList layout, whose root is a ConstraintLayout, and exposes six of its
 * children as final fields. Both inflate overloads build the view tree and pass its root to bind,
 * which is the only route to the private constructor. bind throws a NullPointerException naming
 * the first child it cannot find, so a returned binding has every field set.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.main.Banner;
import com.telsarix.v3esandroid.main.WarningBannerView;

public final class CardListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnMore;

  @NonNull
  public final ListView lvCards;

  @NonNull
  public final Banner rlBanner;

  /**
   * Typed as plain View, so the lookup accepts any widget class placed under this id.
   */
  @NonNull
  public final View rlStatus;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final WarningBannerView warningWarningBanner;

  private CardListBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnMore,
      @NonNull ListView lvCards, @NonNull Banner rlBanner, @NonNull View rlStatus,
      @NonNull TextView tvStatus, @NonNull WarningBannerView warningWarningBanner) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.lvCards = lvCards;
    this.rlBanner = rlBanner;
    this.rlStatus = rlStatus;
    this.tvStatus = tvStatus;
    this.warningWarningBanner = warningWarningBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root rather than the parent, and attaching
    // happens below. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(AppResources.LayoutIds.cardList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = AppResources.ViewIds.btnMore;
      // Each lookup searches below the root, and the assignment casts the result, so a view with
      // the right id but another class throws ClassCastException instead of breaking out.
      Button btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = AppResources.ViewIds.lvCards;
      ListView lvCards = ViewBindings.findChildViewById(rootView, id);
      if (lvCards == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlBanner;
      Banner rlBanner = ViewBindings.findChildViewById(rootView, id);
      if (rlBanner == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlStatus;
      View rlStatus = ViewBindings.findChildViewById(rootView, id);
      if (rlStatus == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = AppResources.ViewIds.warningWarningBanner;
      WarningBannerView warningWarningBanner = ViewBindings.findChildViewById(rootView, id);
      if (warningWarningBanner == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the layout root must be a ConstraintLayout or
      // this cast throws.
      return new CardListBinding((ConstraintLayout) rootView, btnMore, lvCards, rlBanner, rlStatus,
          tvStatus, warningWarningBanner);
    }
    // Turns the numeric id into its package:type/entry resource name so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
