/*
 * Gives typed access to the icon and to the engine version, infected count, scan count, time and
 * title texts of the scan_result_item2 layout. inflate inflates the layout, optionally adds it to
 * a parent and passes the root to bind. bind finds all six children by id before building the
 * binding; if any is missing it throws NullPointerException with that id's resource name. b()
 * returns the root.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class ScanResultItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView engineVersion;

  @NonNull
  public final TextView infectCount;

  @NonNull
  public final TextView scanCount;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  /**
   * Argument order must match the call in bind; the five TextView parameters share a type, so
   * swapping two would compile but bind the wrong views.
   */
  private ScanResultItemBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvEngineVersion, @NonNull TextView tvInfectCount, @NonNull TextView tvScanCount,
      @NonNull TextView tvTime, @NonNull TextView tvTitle) {
    this.root = rootView;
    this.icon = ivIcon;
    this.engineVersion = tvEngineVersion;
    this.infectCount = tvInfectCount;
    this.scanCount = tvScanCount;
    this.time = tvTime;
    this.title = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout b() {
    return root;
  }

  @NonNull
  public static ScanResultItemBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanResultItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachToParent true adds the root afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.scan_result_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanResultItemBinding2 bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Lookups run icon, engineVersion, infectCount, scanCount, time, title; the first null one
    // leaves the block, so only that id is reported.
    missingId: {
      id = R.id.icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.engineVersion;
      TextView engineVersionView = ViewBindings.findChildViewById(rootView, id);
      if (engineVersionView == null) {
        break missingId;
      }

      id = R.id.infectCount;
      TextView infectCountView = ViewBindings.findChildViewById(rootView, id);
      if (infectCountView == null) {
        break missingId;
      }

      id = R.id.scanCount;
      TextView scanCountView = ViewBindings.findChildViewById(rootView, id);
      if (scanCountView == null) {
        break missingId;
      }

      id = R.id.time;
      TextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException only once all children exist.
      return new ScanResultItemBinding2((ConstraintLayout) rootView, iconView, engineVersionView,
          infectCountView, scanCountView, timeView, titleView);
    }
    // getResourceName gives the qualified form, e.g. "com.telsarix.v3esandroid:id/time".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
