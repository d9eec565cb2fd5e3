/*
 * Holds typed references to the views of the registration_basic layout, whose root is a
 * ConstraintLayout. The inflate overloads load the layout unattached, add it to a parent only on
 * request, and pass the root to bind. bind looks up five children in order: device_alias_txt,
 * dialog_reg_img, okbtn, reginfolayout and regtitletxt. It builds the instance only when all five
 * are present; otherwise it throws a NullPointerException naming the first one missing.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class RegistrationBasicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from device_alias_txt, which differs from the device_alias_text id that
   * registration_detail uses.
   */
  @NonNull
  public final TextView deviceAliasText;

  /**
   * Bound from the view with id dialog_reg_img.
   */
  @NonNull
  public final ImageView regImage;

  @NonNull
  public final Button okButton;

  /**
   * Bound from reginfolayout; okButton comes from okbtn and titleText from regtitletxt.
   */
  @NonNull
  public final ConstraintLayout regInfoLayout;

  @NonNull
  public final TextView titleText;

  private RegistrationBasicBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceAliasTxt, @NonNull ImageView dialogRegImg, @NonNull Button okbtn,
      @NonNull ConstraintLayout reginfolayout, @NonNull TextView regtitletxt) {
    this.rootView = rootView;
    this.deviceAliasText = deviceAliasTxt;
    this.regImage = dialogRegImg;
    this.okButton = okbtn;
    this.regInfoLayout = reginfolayout;
    this.titleText = regtitletxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationBasicBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is left unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationBasicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; when attachToParent is true it must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.registration_basic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationBasicBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      // Each step sets id before looking it up, which is what lets the code after the block report
      // the exact missing view.
      id = R.id.device_alias_txt;
      TextView deviceAliasTxt = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasTxt == null) {
        break missingId;
      }

      id = R.id.dialog_reg_img;
      ImageView dialogRegImg = ViewBindings.findChildViewById(rootView, id);
      if (dialogRegImg == null) {
        break missingId;
      }

      id = R.id.okbtn;
      Button okbtn = ViewBindings.findChildViewById(rootView, id);
      if (okbtn == null) {
        break missingId;
      }

      id = R.id.reginfolayout;
      ConstraintLayout reginfolayout = ViewBindings.findChildViewById(rootView, id);
      if (reginfolayout == null) {
        break missingId;
      }

      id = R.id.regtitletxt;
      TextView regtitletxt = ViewBindings.findChildViewById(rootView, id);
      if (regtitletxt == null) {
        break missingId;
      }

      // Casting the root requires the layout's top element to be a ConstraintLayout.
      return new RegistrationBasicBinding((ConstraintLayout) rootView, deviceAliasTxt, dialogRegImg, okbtn, reginfolayout, regtitletxt);
    }
    // For example, if okbtn is absent, the two lookups before it succeed, id stays R.id.okbtn, and
    // that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
