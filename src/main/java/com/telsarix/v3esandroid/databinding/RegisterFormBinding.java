/*
 * Gives typed access to the views of the register_form layout: three ClearEditText fields, info
 * and warning texts, the register button, the title image, the toolbar with its bottom line, and a
 * nested user info layout. inflate inflates the layout, optionally adds it to a parent and passes
 * the root to bind. bind requires all ten child ids to resolve; otherwise it throws
 * NullPointerException naming the first one missing. rootLayout is taken from the root view
 * itself, so it and the object returned by b() are the same ConstraintLayout.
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
import com.telsarix.v3esandroid.auth.ClearEditText;

public final class RegisterFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ClearEditText accountEdit;

  @NonNull
  public final ClearEditText deviceAliasEdit;

  @NonNull
  public final ClearEditText emailEdit;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button registerButton;

  /**
   * Not looked up by id: bind fills it with the root view, so it is the same object as the private
   * root.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView titleImage;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed as plain View, so any view class under that id is accepted.
   */
  @NonNull
  public final View toolbarBottomLine;

  @NonNull
  public final ConstraintLayout userInfoLayout;

  @NonNull
  public final TextView warningText;

  /**
   * Argument order must match the call in bind; three ClearEditText, two TextView and two
   * ConstraintLayout parameters share types, so a swap would still compile but bind the wrong
   * views.
   */
  private RegisterFormBinding(@NonNull ConstraintLayout rootView, @NonNull ClearEditText acedit,
      @NonNull ClearEditText deviceAliasEdit, @NonNull ClearEditText emailedit, @NonNull TextView infotxt,
      @NonNull Button regbtn, @NonNull ConstraintLayout rootLayout, @NonNull ImageView titleImg,
      @NonNull Toolbar toolbar, @NonNull View toolbarbottomline, @NonNull ConstraintLayout userinfolayout,
      @NonNull TextView warningtxt) {
    this.root = rootView;
    this.accountEdit = acedit;
    this.deviceAliasEdit = deviceAliasEdit;
    this.emailEdit = emailedit;
    this.infoText = infotxt;
    this.registerButton = regbtn;
    this.rootLayout = rootLayout;
    this.titleImage = titleImg;
    this.toolbar = toolbar;
    this.toolbarBottomLine = toolbarbottomline;
    this.userInfoLayout = userinfolayout;
    this.warningText = warningtxt;
  }

  @Override
  @NonNull
  public ConstraintLayout b() {
    return root;
  }

  @NonNull
  public static RegisterFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; with attachToParent true the parent must be non-null for the
    // addView call.
    View root = inflater.inflate(R.layout.register_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterFormBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Lookups run in the order the fields are declared, and the first null one leaves the block,
    // so only that id is reported.
    missingId: {
      id = R.id.accountEdit;
      ClearEditText acedit = ViewBindings.findChildViewById(rootView, id);
      if (acedit == null) {
        break missingId;
      }

      id = R.id.deviceAliasEdit;
      ClearEditText deviceAliasEditView = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasEditView == null) {
        break missingId;
      }

      id = R.id.emailEdit;
      ClearEditText emailedit = ViewBindings.findChildViewById(rootView, id);
      if (emailedit == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infotxt = ViewBindings.findChildViewById(rootView, id);
      if (infotxt == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button regbtn = ViewBindings.findChildViewById(rootView, id);
      if (regbtn == null) {
        break missingId;
      }

      // The root is cast here, between the button and title image lookups, so a root that is not a
      // ConstraintLayout throws ClassCastException before the remaining views are checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.titleImage;
      ImageView titleImg = ViewBindings.findChildViewById(rootView, id);
      if (titleImg == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarBottomLine;
      View toolbarbottomline = ViewBindings.findChildViewById(rootView, id);
      if (toolbarbottomline == null) {
        break missingId;
      }

      id = R.id.userInfoLayout;
      ConstraintLayout userinfolayout = ViewBindings.findChildViewById(rootView, id);
      if (userinfolayout == null) {
        break missingId;
      }

      id = R.id.warningText;
      TextView warningtxt = ViewBindings.findChildViewById(rootView, id);
      if (warningtxt == null) {
        break missingId;
      }

      // rootView is cast again for root, so root and rootLayout hold the same object.
      return new RegisterFormBinding((ConstraintLayout) rootView, acedit, deviceAliasEditView,
          emailedit, infotxt, regbtn, rootLayout, titleImg, toolbar, toolbarbottomline,
          userinfolayout, warningtxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
