/*
 * Wraps one inflated alert-dialog layout and exposes its root plus five child views as typed final
 * fields. Both inflate overloads lead into bind, which looks up each required child under the root
 * in a fixed order and builds the binding only once all of them are found. If any is absent, bind
 * throws and names the first missing id. The root is stored twice, as root and as alertMain, so
 * those two fields point at the same ConstraintLayout. Apart from these view references, instances
 * hold no state.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * View Binding for com.telsarix.v3esandroid.AppResources.LayoutIds.alertDialog.
 */
public final class AlertDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * This is the same object as root: bind casts rootView into this field instead of searching for
   * it among the children.
   */
  @NonNull
  public final ConstraintLayout alertMain;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final TextView alertDescription;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View underline;

  private AlertDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alertMain, @NonNull Button btnLeft, @NonNull Button btnRight,
      @NonNull TextView alertDescription, @NonNull TextView textTitle, @NonNull View underline) {
    this.root = rootView;
    this.alertMain = alertMain;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.alertDescription = alertDescription;
    this.textTitle = textTitle;
    this.underline = underline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns parent instead of the new
    // root, and bind would then cast and search the wrong view. Passing parent still lets the root
    // take its layout params from that container.
    View root = inflater.inflate(AppResources.LayoutIds.alertDialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any missing child is reported.
      ConstraintLayout alertMain = (ConstraintLayout) rootView;

      // Lookups stop at the first absent view. For example, if btnRight and textTitle are both
      // missing, only the id from AppResources.ViewIds.btnRight is reported.
      id = AppResources.ViewIds.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = AppResources.ViewIds.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = AppResources.ViewIds.alertDescription;
      TextView alertDescription = ViewBindings.findChildViewById(rootView, id);
      if (alertDescription == null) {
        break missingId;
      }

      id = AppResources.ViewIds.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = AppResources.ViewIds.underline;
      View underline = ViewBindings.findChildViewById(rootView, id);
      if (underline == null) {
        break missingId;
      }

      return new AlertDialogBinding((ConstraintLayout) rootView, alertMain, btnLeft, btnRight,
          alertDescription, textTitle, underline);
    }
    // This is reached only through a break, so id holds the id whose lookup returned null.
    // getResourceName turns it into a package:type/entry name for the message, and it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
