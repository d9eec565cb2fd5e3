/*
 * Holds typed references to the views of the shared dialog layout, so dialog code can show, hide
 * and label them directly. The inflate overloads build the tree from
 * AppResources.LayoutIds.commonDialog and pass its root to bind. bind checks fifteen child ids in
 * a fixed order and then builds the binding through the private constructor. The first missing
 * child stops the bind with a NullPointerException that names its id. The dialogMainLayout field
 * is the root itself rather than a looked-up child.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class CommonDialogBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is the same object as dialogMainLayout, so the two fields always
   * refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button noButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button yesButton;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final ConstraintLayout noBtnContainer;

  @NonNull
  public final ConstraintLayout oneBtnContainer;

  @NonNull
  public final ConstraintLayout twoBtnContainer;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ConstraintLayout dialogMainLayout;

  @NonNull
  public final ImageView dialogIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView descriptionOneText;

  @NonNull
  public final TextView descriptionTwoText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View spacerView;

  /**
   * Private, so instances come only from bind. The arguments are matched by position, and several
   * share a type (three Buttons, three ConstraintLayout containers, three TextViews), so a
   * reordering mistake at the call site would compile and silently mix up views.
   */
  private CommonDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button noButton,
      @NonNull Button okButton, @NonNull Button yesButton, @NonNull CheckBox agreeCheckBox,
      @NonNull ConstraintLayout noBtnContainer, @NonNull ConstraintLayout oneBtnContainer,
      @NonNull ConstraintLayout twoBtnContainer, @NonNull ImageButton closeButton,
      @NonNull ConstraintLayout dialogMainLayout, @NonNull ImageView dialogIcon,
      @NonNull ProgressBar progressBar, @NonNull TextView descriptionOneText,
      @NonNull TextView descriptionTwoText, @NonNull TextView titleText, @NonNull View spacerView) {
    this.rootView = rootView;
    this.noButton = noButton;
    this.okButton = okButton;
    this.yesButton = yesButton;
    this.agreeCheckBox = agreeCheckBox;
    this.noBtnContainer = noBtnContainer;
    this.oneBtnContainer = oneBtnContainer;
    this.twoBtnContainer = twoBtnContainer;
    this.closeButton = closeButton;
    this.dialogMainLayout = dialogMainLayout;
    this.dialogIcon = dialogIcon;
    this.progressBar = progressBar;
    this.descriptionOneText = descriptionOneText;
    this.descriptionTwoText = descriptionTwoText;
    this.titleText = titleText;
    this.spacerView = spacerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, leaving the caller to place the root, for
    // example as a dialog's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given with attachToRoot false, so it only supplies layout params; the optional
    // attach happens on the next lines.
    View root = inflater.inflate(AppResources.LayoutIds.commonDialog, parent, false);
    // A true attachToParent requires a non-null parent, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id kept for the error.
    int id;
    missingId: {
      // The order of these checks fixes which id appears in the error when more than one child is
      // missing.
      id = AppResources.ViewIds.noButton;
      Button noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.yesButton;
      Button yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.agreeCheckBox;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = AppResources.ViewIds.noBtnContainer;
      ConstraintLayout noBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (noBtnContainer == null) {
        break missingId;
      }

      id = AppResources.ViewIds.oneBtnContainer;
      ConstraintLayout oneBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (oneBtnContainer == null) {
        break missingId;
      }

      id = AppResources.ViewIds.twoBtnContainer;
      ConstraintLayout twoBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (twoBtnContainer == null) {
        break missingId;
      }

      id = AppResources.ViewIds.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Not looked up: the root itself is used, so this entry can never trigger the missing-id
      // error. If the root is not a ConstraintLayout, this cast throws ClassCastException before
      // any later lookup runs.
      ConstraintLayout dialogMainLayout = (ConstraintLayout) rootView;

      id = AppResources.ViewIds.dialogIcon;
      ImageView dialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialogIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.descriptionOneText;
      TextView descriptionOneText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionOneText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.descriptionTwoText;
      TextView descriptionTwoText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTwoText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.spacerView;
      View spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter, so rootView and
      // dialogMainLayout receive the same object.
      return new CommonDialogBinding((ConstraintLayout) rootView, noButton, okButton, yesButton,
          agreeCheckBox, noBtnContainer, oneBtnContainer, twoBtnContainer, closeButton,
          dialogMainLayout, dialogIcon, progressBar, descriptionOneText, descriptionTwoText, titleText, spacerView);
    }
    // id holds the lookup that failed, because each step assigns id before its lookup. Example: if
    // noButton is found but okButton is not, the loop breaks at the second check and the message
    // names okButton's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
