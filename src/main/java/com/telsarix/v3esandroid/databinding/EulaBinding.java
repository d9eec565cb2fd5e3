/*
 * View binding for the eula layout: bind looks up eleven required views under the ConstraintLayout
 * root and stores each in a public final field of the immutable holder. They are two CheckBoxes,
 * an ImageView, a Button, three TextViews, a nested ConstraintLayout and three plain Views.
 * inflate inflates the layout, adds it to the parent only when asked, and then binds. Ids are
 * checked in alphabetical order from eulachk to view_privacy, and the first one absent is named in
 * a NullPointerException.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class EulaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox eulaCheck;

  @NonNull
  public final ImageView eulaImage;

  @NonNull
  public final Button eulaNextButton;

  @NonNull
  public final TextView eulaText;

  @NonNull
  public final TextView eulaTitleText;

  @NonNull
  public final ConstraintLayout layoutChecks;

  @NonNull
  public final View line;

  @NonNull
  public final CheckBox privacyCheck;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final View viewEula;

  @NonNull
  public final View viewPrivacy;

  /**
   * Parameters carry the id names such as eulachk and eulaimg and are stored under the longer
   * field names; the order here is the order bind passes them.
   */
  private EulaBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox eulachk,
      @NonNull ImageView eulaimg, @NonNull Button eulanextbtn, @NonNull TextView eulatext,
      @NonNull TextView eulatitletxt, @NonNull ConstraintLayout layoutChecks, @NonNull View line,
      @NonNull CheckBox privacychk, @NonNull TextView privacytext, @NonNull View viewEula,
      @NonNull View viewPrivacy) {
    this.rootView = rootView;
    this.eulaCheck = eulachk;
    this.eulaImage = eulaimg;
    this.eulaNextButton = eulanextbtn;
    this.eulaText = eulatext;
    this.eulaTitleText = eulatitletxt;
    this.layoutChecks = layoutChecks;
    this.line = line;
    this.privacyCheck = privacychk;
    this.privacyText = privacytext;
    this.viewEula = viewEula;
    this.viewPrivacy = viewPrivacy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EulaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EulaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Example: with both privacychk and view_eula missing, privacychk is checked first and is
      // the id in the message.
      id = R.id.eulachk;
      // The CheckBox cast happens at this assignment, so another view type under eulachk throws
      // ClassCastException instead of the missing-view error.
      CheckBox eulaCheck = ViewBindings.findChildViewById(rootView, id);
      if (eulaCheck == null) {
        break missingId;
      }

      id = R.id.eulaimg;
      ImageView eulaImage = ViewBindings.findChildViewById(rootView, id);
      if (eulaImage == null) {
        break missingId;
      }

      id = R.id.eulanextbtn;
      Button eulaNextButton = ViewBindings.findChildViewById(rootView, id);
      if (eulaNextButton == null) {
        break missingId;
      }

      id = R.id.eulatext;
      TextView eulaText = ViewBindings.findChildViewById(rootView, id);
      if (eulaText == null) {
        break missingId;
      }

      id = R.id.eulatitletxt;
      TextView eulaTitleText = ViewBindings.findChildViewById(rootView, id);
      if (eulaTitleText == null) {
        break missingId;
      }

      id = R.id.layout_checks;
      ConstraintLayout layoutChecks = ViewBindings.findChildViewById(rootView, id);
      if (layoutChecks == null) {
        break missingId;
      }

      // line, view_eula and view_privacy are typed as plain View, so any view class under these
      // ids is accepted.
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.privacychk;
      CheckBox privacyCheck = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheck == null) {
        break missingId;
      }

      id = R.id.privacytext;
      TextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.view_eula;
      View viewEula = ViewBindings.findChildViewById(rootView, id);
      if (viewEula == null) {
        break missingId;
      }

      id = R.id.view_privacy;
      View viewPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (viewPrivacy == null) {
        break missingId;
      }

      // Several arguments share a type, such as the three TextViews and the three Views, so
      // swapping two of them compiles but binds a field to the wrong view.
      return new EulaBinding((ConstraintLayout) rootView, eulaCheck, eulaImage, eulaNextButton,
          eulaText, eulaTitleText, layoutChecks, line, privacyCheck, privacyText, viewEula,
          viewPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
