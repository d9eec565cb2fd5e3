/*
 * Binds the dialog_frame layout. inflate builds the tree from XML, and bind looks up six
 * descendant views of the FrameLayout root by resource ID and passes them to the private
 * constructor, so every public field refers into a single inflated tree. The lookups run in a
 * fixed order, and the first one that finds nothing ends binding with a NullPointerException
 * naming that ID. A layout missing several views therefore reports only the earliest.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class DialogFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so the layout may use any view class for acode_dim without the lookup's
   * implicit cast failing.
   */
  @NonNull
  public final View acodeDim;

  @NonNull
  public final TextView dlgDetailText;

  @NonNull
  public final ImageView dlgIcon;

  @NonNull
  public final TextView dlgText;

  @NonNull
  public final Button leftFinishBtn;

  @NonNull
  public final Button rightOkBtn;

  private DialogFrameBinding(@NonNull FrameLayout rootView, @NonNull View acodeDim,
      @NonNull TextView dlgdetailtext, @NonNull ImageView dlgicon, @NonNull TextView dlgtext,
      @NonNull Button leftFinishBtn, @NonNull Button rightOkBtn) {
    this.rootView = rootView;
    this.acodeDim = acodeDim;
    this.dlgDetailText = dlgdetailtext;
    this.dlgIcon = dlgicon;
    this.dlgText = dlgtext;
    this.leftFinishBtn = leftFinishBtn;
    this.rightOkBtn = rightOkBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root can take layout params from it. Attaching happens in the
    // next step, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFrameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.acode_dim;
      View acodeDim = ViewBindings.findChildViewById(rootView, id);
      if (acodeDim == null) {
        break missingId;
      }

      id = R.id.dlg_detail_text;
      TextView dlgDetailText = ViewBindings.findChildViewById(rootView, id);
      if (dlgDetailText == null) {
        break missingId;
      }

      id = R.id.dlg_icon;
      ImageView dlgIcon = ViewBindings.findChildViewById(rootView, id);
      if (dlgIcon == null) {
        break missingId;
      }

      id = R.id.dlg_text;
      TextView dlgText = ViewBindings.findChildViewById(rootView, id);
      if (dlgText == null) {
        break missingId;
      }

      id = R.id.left_finish_btn;
      Button leftFinishBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftFinishBtn == null) {
        break missingId;
      }

      id = R.id.right_ok_btn;
      Button rightOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightOkBtn == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed. A root that is not a FrameLayout
      // therefore throws ClassCastException here rather than the missing-view exception.
      return new DialogFrameBinding((FrameLayout) rootView, acodeDim, dlgDetailText, dlgIcon, dlgText, leftFinishBtn, rightOkBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
