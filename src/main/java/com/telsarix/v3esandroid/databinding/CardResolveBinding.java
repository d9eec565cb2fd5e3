/*
 * Binds the inflated cardResolve layout, whose root is a RelativeLayout, and exposes seven views
 * as final fields, one of which is the root itself. Both inflate overloads build the view tree and
 * hand its root to bind. bind looks up six children in a fixed order and throws a
 * NullPointerException naming the first one absent, so a returned binding holds every field
 * non-null.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class CardResolveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llBody;

  @NonNull
  public final RelativeLayout rlBtnResolve;

  /**
   * Same object as rootView: bind assigns the root here instead of searching for it.
   */
  @NonNull
  public final RelativeLayout rlCard;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvBtn;

  @NonNull
  public final TextView tvDescription1;

  @NonNull
  public final TextView tvDescription2;

  private CardResolveBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout llBody,
      @NonNull RelativeLayout rlBtnResolve, @NonNull RelativeLayout rlCard,
      @NonNull RelativeLayout rlTitle, @NonNull TextView tvBtn, @NonNull TextView tvDescription1,
      @NonNull TextView tvDescription2) {
    this.rootView = rootView;
    this.llBody = llBody;
    this.rlBtnResolve = rlBtnResolve;
    this.rlCard = rlCard;
    this.rlTitle = rlTitle;
    this.tvBtn = tvBtn;
    this.tvDescription1 = tvDescription1;
    this.tvDescription2 = tvDescription2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardResolveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardResolveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root, which is added to
    // parent by hand below. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(AppResources.LayoutIds.cardResolve, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardResolveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = AppResources.ViewIds.llBody;
      // Each found view is cast to its declared type when assigned, so a wrong class under a right
      // id throws ClassCastException rather than taking the missing-view path.
      LinearLayout llBody = ViewBindings.findChildViewById(rootView, id);
      if (llBody == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlBtnResolve;
      RelativeLayout rlBtnResolve = ViewBindings.findChildViewById(rootView, id);
      if (rlBtnResolve == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps the rlBtnResolve value. A root that is not a
      // RelativeLayout throws ClassCastException at this point, after llBody and rlBtnResolve have
      // already been found.
      RelativeLayout rlCard = (RelativeLayout) rootView;

      id = AppResources.ViewIds.rlTitle;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvBtn;
      TextView tvBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvDescription1;
      TextView tvDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription1 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvDescription2;
      TextView tvDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription2 == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed.
      return new CardResolveBinding((RelativeLayout) rootView, llBody, rlBtnResolve, rlCard, rlTitle,
          tvBtn, tvDescription1, tvDescription2);
    }
    // id holds the value set just before the failed lookup; it is turned into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
