/*
 * Gives typed access to the views of the vulnerable_scan_result_item layout. It uses the same
 * icon, engineVersion, infectCount, scanCount, time and title ids as ScanResultItemBinding2, plus
 * a vulnerableCount text. inflate inflates the layout, optionally adds it to a parent and passes
 * the root to bind. bind finds all seven children by id, or throws NullPointerException naming the
 * first one missing. b() returns the root the binding was built from.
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

public final class VulnerableScanResultItemBinding implements ViewBinding {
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
   * The one view not found in ScanResultItemBinding2; it is looked up last in bind.
   */
  @NonNull
  public final TextView vulnerableCount;

  /**
   * Argument order must match the call in bind; six TextView parameters share a type, so a swap
   * would compile but bind the wrong views.
   */
  private VulnerableScanResultItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvEngineVersion, @NonNull TextView tvInfectCount, @NonNull TextView tvScanCount,
      @NonNull TextView tvTime, @NonNull TextView tvTitle, @NonNull TextView tvVulnerAbleCount) {
    this.root = rootView;
    this.icon = ivIcon;
    this.engineVersion = tvEngineVersion;
    this.infectCount = tvInfectCount;
    this.scanCount = tvScanCount;
    this.time = tvTime;
    this.title = tvTitle;
    this.vulnerableCount = tvVulnerAbleCount;
  }

  @Override
  @NonNull
  public ConstraintLayout b() {
    return root;
  }

  @NonNull
  public static VulnerableScanResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach; the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VulnerableScanResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; attachToParent true adds the root with addView, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.vulnerable_scan_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VulnerableScanResultItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The first null lookup leaves this block with id still set to it, so later missing views go
    // unreported.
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

      id = R.id.vulnerableCount;
      TextView vulnerableCountView = ViewBindings.findChildViewById(rootView, id);
      if (vulnerableCountView == null) {
        break missingId;
      }

      // rootView is cast only after all seven children resolve; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new VulnerableScanResultItemBinding((ConstraintLayout) rootView, iconView,
          engineVersionView, infectCountView, scanCountView, timeView, titleView,
          vulnerableCountView);
    }
    // getResourceName turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
