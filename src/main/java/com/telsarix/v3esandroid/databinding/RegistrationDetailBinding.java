/*
 * Holds typed references to the views of the registration_detail layout, whose root is a
 * ConstraintLayout. It carries the same alias, image, button, info layout and title views as the
 * basic registration layout. It adds a due date, an email text and a product name text. The
 * inflate overloads load the layout unattached, add it to a parent only on request, and pass the
 * root to bind. bind requires all eight children and throws a NullPointerException naming the
 * first absent id.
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

public final class RegistrationDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from device_alias_text, unlike registration_basic, which uses device_alias_txt.
   */
  @NonNull
  public final TextView deviceAliasText;

  @NonNull
  public final ImageView regImage;

  /**
   * Bound from the view with id duedate.
   */
  @NonNull
  public final TextView dueDate;

  /**
   * Bound from the view with id emailtxt.
   */
  @NonNull
  public final TextView emailText;

  @NonNull
  public final Button okButton;

  @NonNull
  public final ConstraintLayout regInfoLayout;

  /**
   * Bound from regproductnametxt; titleText comes from regtitletxt.
   */
  @NonNull
  public final TextView productNameText;

  @NonNull
  public final TextView titleText;

  private RegistrationDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceAliasText, @NonNull ImageView dialogRegImg, @NonNull TextView duedate,
      @NonNull TextView emailtxt, @NonNull Button okbtn, @NonNull ConstraintLayout reginfolayout,
      @NonNull TextView regproductnametxt, @NonNull TextView regtitletxt) {
    this.rootView = rootView;
    this.deviceAliasText = deviceAliasText;
    this.regImage = dialogRegImg;
    this.dueDate = duedate;
    this.emailText = emailtxt;
    this.okButton = okbtn;
    this.regInfoLayout = reginfolayout;
    this.productNameText = regproductnametxt;
    this.titleText = regtitletxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.registration_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationDetailBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing:
      // only the earliest one in this sequence is named.
      id = R.id.device_alias_text;
      TextView deviceAliasText = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasText == null) {
        break missingId;
      }

      id = R.id.dialog_reg_img;
      ImageView dialogRegImg = ViewBindings.findChildViewById(rootView, id);
      if (dialogRegImg == null) {
        break missingId;
      }

      id = R.id.duedate;
      TextView duedate = ViewBindings.findChildViewById(rootView, id);
      if (duedate == null) {
        break missingId;
      }

      id = R.id.emailtxt;
      TextView emailtxt = ViewBindings.findChildViewById(rootView, id);
      if (emailtxt == null) {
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

      id = R.id.regproductnametxt;
      TextView regproductnametxt = ViewBindings.findChildViewById(rootView, id);
      if (regproductnametxt == null) {
        break missingId;
      }

      id = R.id.regtitletxt;
      TextView regtitletxt = ViewBindings.findChildViewById(rootView, id);
      if (regtitletxt == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout, or this cast throws ClassCastException.
      return new RegistrationDetailBinding((ConstraintLayout) rootView, deviceAliasText, dialogRegImg,
          duedate, emailtxt, okbtn, reginfolayout, regproductnametxt, regtitletxt);
    }
    // For example, if emailtxt is missing, id still holds R.id.emailtxt and the message names it,
    // though okbtn and the views after it were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
