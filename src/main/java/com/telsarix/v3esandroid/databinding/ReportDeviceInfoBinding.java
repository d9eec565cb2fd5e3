/*
 * Gives typed access to the views of the report_device_info layout: a report button, a report edit
 * text, the device info title and content texts, a nested device info layout and a toolbar.
 * inflate inflates the layout, optionally adds it to a parent and passes the root to bind. bind
 * finds all six children by id and builds the binding, or throws NullPointerException naming the
 * first id not found. The root itself stays private and is returned by b().
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class ReportDeviceInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button reportButton;

  @NonNull
  public final TextView deviceInfoContent;

  @NonNull
  public final EditText reportEdit;

  /**
   * Found by id, unlike root, which is the view passed to bind; both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout deviceInfoLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView deviceInfoTitle;

  /**
   * Argument order must match the call in bind; the two TextView parameters, content then title,
   * share a type, so swapping them would compile but bind the wrong views.
   */
  private ReportDeviceInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnReport,
      @NonNull TextView contentDeviceInfo, @NonNull EditText etReport,
      @NonNull ConstraintLayout layoutDeviceInfo, @NonNull Toolbar toolbar,
      @NonNull TextView ttlDeviceInfo) {
    this.root = rootView;
    this.reportButton = btnReport;
    this.deviceInfoContent = contentDeviceInfo;
    this.reportEdit = etReport;
    this.deviceInfoLayout = layoutDeviceInfo;
    this.toolbar = toolbar;
    this.deviceInfoTitle = ttlDeviceInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout b() {
    return root;
  }

  @NonNull
  public static ReportDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the caller adds the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; attachToParent true then calls addView on parent, which must be
    // non-null.
    View root = inflater.inflate(R.layout.report_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportDeviceInfoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Lookups follow field order, and the first null one jumps past the return, leaving id set to
    // that lookup.
    missingId: {
      id = R.id.reportButton;
      Button reportButtonView = ViewBindings.findChildViewById(rootView, id);
      if (reportButtonView == null) {
        break missingId;
      }

      id = R.id.deviceInfoContent;
      TextView deviceInfoContentView = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoContentView == null) {
        break missingId;
      }

      id = R.id.reportEdit;
      EditText reportEditView = ViewBindings.findChildViewById(rootView, id);
      if (reportEditView == null) {
        break missingId;
      }

      id = R.id.deviceInfoLayout;
      ConstraintLayout deviceInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.deviceInfoTitle;
      TextView deviceInfoTitleView = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoTitleView == null) {
        break missingId;
      }

      // rootView is cast only after all six children resolve; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new ReportDeviceInfoBinding((ConstraintLayout) rootView, reportButtonView,
          deviceInfoContentView, reportEditView, deviceInfoLayout, toolbar, deviceInfoTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
