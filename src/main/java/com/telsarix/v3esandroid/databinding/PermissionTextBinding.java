/*
 * Binds the permission text layout's single text view to a typed field. inflate inflates the
 * layout and passes the root to bind. bind throws a NullPointerException naming the id if the text
 * view is absent, and it requires the root to be a ConstraintLayout.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * 권한 텍스트 레이아웃
 */
public final class PermissionTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * 권한 텍스트뷰
   */
  @NonNull
  public final TextView permissionText;

  /**
   * The parameter is named after the layout id permission_txt, while the field it fills is
   * permissionText.
   */
  private PermissionTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView permissionTxt) {
    this.root = rootView;
    this.permissionText = permissionTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PermissionTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the adding happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(AppResources.LayoutIds.permission_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionTextBinding bind(@NonNull View rootView) {
    int id = AppResources.ViewIds.permission_txt;
    TextView permissionText = ViewBindings.findChildViewById(rootView, id);
    if (permissionText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException if the inflated root is another view type.
    return new PermissionTextBinding((ConstraintLayout) rootView, permissionText);
  }
}
