/*
 * Holds typed references to the views of the activate_dialog layout, whose root is a
 * ConstraintLayout. Both inflate overloads load the layout without attaching it, add it to the
 * parent only on request, and pass the root to bind. bind looks up all eight required children by
 * id and builds the instance only when every one is found. If any child is missing, bind throws a
 * NullPointerException naming its id, so the layout must keep these ids and view types.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class ActivateDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button activateButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final ImageView titleImage;

  /**
   * Bound from the view with id text_view5.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound from the view with id warning_detail_icon.
   */
  @NonNull
  public final ImageView warningIcon;

  @NonNull
  public final TextView warningText;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here.
   */
  private ActivateDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnActivate, @NonNull Button btnCancel, @NonNull ConstraintLayout clTitle,
      @NonNull ImageView imageTitle, @NonNull TextView textView5, @NonNull Toolbar toolbar,
      @NonNull ImageView warningDetailIcon, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.activateButton = btnActivate;
    this.cancelButton = btnCancel;
    this.titleLayout = clTitle;
    this.titleImage = imageTitle;
    this.titleText = textView5;
    this.toolbar = toolbar;
    this.warningIcon = warningDetailIcon;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from that parent while leaving the adding to the next step. When attachToParent is true,
    // parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activate_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivateDialogBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      // Each lookup sets id before searching, so id always names the view being sought when a
      // break happens.
      id = R.id.btn_activate;
      Button btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.cl_title;
      ConstraintLayout clTitle = ViewBindings.findChildViewById(rootView, id);
      if (clTitle == null) {
        break missingId;
      }

      id = R.id.image_title;
      ImageView imageTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageTitle == null) {
        break missingId;
      }

      id = R.id.text_view5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.warning_detail_icon;
      ImageView warningDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (warningDetailIcon == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException after
      // all lookups have passed.
      return new ActivateDialogBinding((ConstraintLayout) rootView, btnActivate, btnCancel,
          clTitle, imageTitle, textView5, toolbar, warningDetailIcon, warningText);
    }
    // For example, if btn_activate is found but btn_cancel is not, id still holds R.id.btn_cancel.
    // getResourceName then gives a name of the form package:id/btn_cancel for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
