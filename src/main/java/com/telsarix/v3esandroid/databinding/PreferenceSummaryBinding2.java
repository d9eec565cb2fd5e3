/*
 * Binds the second preference-summary layout. inflate builds a LinearLayout tree, and bind
 * collects three children found by the framework ids summary, title and widget_frame. Construction
 * is private and happens only when all three exist, so the public fields are never null. A missing
 * child stops the bind with a NullPointerException naming the first absent framework id, checked
 * in the order summary, title, widget_frame.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * View Binding for com.telsarix.v3esandroid.AppResources.LayoutIds.preferenceSummary2.
 */
public final class PreferenceSummaryBinding2 implements ViewBinding {
  /**
   * This is the exact view handed to bind, and getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout widgetFrame;

  private PreferenceSummaryBinding2(@NonNull LinearLayout rootView, @NonNull TextView summary,
      @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
    this.root = rootView;
    this.summary = summary;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PreferenceSummaryBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Uses no container, so the inflated root is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceSummaryBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true the inflater would return parent instead of this root, so attaching
    // is done separately below.
    View root = inflater.inflate(AppResources.LayoutIds.preferenceSummary2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSummaryBinding2 bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The first failed lookup breaks out. For example, with title and widget_frame both absent,
      // only android.R.id.title is reported.
      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // This cast is the only type check on the root. It throws ClassCastException if the root is
      // not a LinearLayout.
      return new PreferenceSummaryBinding2((LinearLayout) rootView, summary, title, widgetFrame);
    }
    // id holds the framework id whose lookup failed, resolved to its package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
