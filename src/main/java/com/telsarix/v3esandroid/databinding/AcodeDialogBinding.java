/*
 * Gives typed access to the views of one dialog layout whose root is a FrameLayout. Both inflate
 * overloads load the layout and pass its root to bind. bind looks up the five child views by id
 * and builds the binding only when every one is found; otherwise it throws with the resource name
 * of the first missing id. All fields are final, so a binding never changes after bind.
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

import com.telsarix.v3esandroid.AppResources;

public final class AcodeDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View acodeDim;

  @NonNull
  public final TextView dlgDetailText;

  @NonNull
  public final ImageView dlgIcon;

  @NonNull
  public final Button leftFinishBtn;

  @NonNull
  public final Button rightOkBtn;

  private AcodeDialogBinding(@NonNull FrameLayout rootView, @NonNull View acodeDim,
      @NonNull TextView dlgDetailText, @NonNull ImageView dlgIcon, @NonNull Button leftFinishBtn,
      @NonNull Button rightOkBtn) {
    this.rootView = rootView;
    this.acodeDim = acodeDim;
    this.dlgDetailText = dlgDetailText;
    this.dlgIcon = dlgIcon;
    this.leftFinishBtn = leftFinishBtn;
    this.rightOkBtn = rightOkBtn;
  }

  @Override
  @NonNull
  public FrameLayout b() {
    return rootView;
  }

  @NonNull
  public static AcodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params, and attaching is left to the explicit addView
    // below. A caller passing true must therefore also pass a non-null parent.
    View root = inflater.inflate(AppResources.LayoutIds.acodeDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcodeDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup keeps it equal to the view that failed. For example, if
      // acodeDim and dlgDetailText are found but dlgIcon is not, the break leaves id at
      // ViewIds.dlgIcon.
      id = AppResources.ViewIds.acodeDim;
      View acodeDim = ViewBindings.findChildViewById(rootView, id);
      if (acodeDim == null) {
        break missingId;
      }

      id = AppResources.ViewIds.dlgDetailText;
      TextView dlgDetailText = ViewBindings.findChildViewById(rootView, id);
      if (dlgDetailText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.dlgIcon;
      ImageView dlgIcon = ViewBindings.findChildViewById(rootView, id);
      if (dlgIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.leftFinishBtn;
      Button leftFinishBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftFinishBtn == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rightOkBtn;
      Button rightOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightOkBtn == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new AcodeDialogBinding((FrameLayout) rootView, acodeDim, dlgDetailText, dlgIcon,
          leftFinishBtn, rightOkBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
