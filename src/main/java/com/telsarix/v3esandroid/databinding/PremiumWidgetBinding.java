/*
 * Holds typed references to the parts of a premium widget row: an icon from the app's own
 * resources, plus title, summary and widget frame views found by platform ids. The inflate
 * overloads build the tree from AppResources.LayoutIds.premiumWidget and pass its root to bind.
 * bind checks the four children in order and builds the binding only when all are found, otherwise
 * throwing a NullPointerException that names the first missing id.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class PremiumWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView premiumIcon;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout widgetFrame;

  private PremiumWidgetBinding(@NonNull LinearLayout rootView, @NonNull ImageView premiumIcon,
      @NonNull TextView summaryText, @NonNull TextView titleText, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.premiumIcon = premiumIcon;
    this.summaryText = summaryText;
    this.titleText = titleText;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because it is dereferenced after
   * inflating. The parent is passed with attachToRoot false, so it only supplies layout params.
   */
  @NonNull
  public static PremiumWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.premiumWidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumWidgetBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id kept for the error.
    int id;
    missingId: {
      id = AppResources.ViewIds.premiumIcon;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      // Platform ids from android.R, not app ids, so the layout must give these children the
      // framework's own id values or the bind fails.
      id = android.R.id.summary;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all four
      // lookups have passed.
      return new PremiumWidgetBinding((LinearLayout) rootView, premiumIcon, summaryText, titleText,
          widgetFrame);
    }
    // For a platform id the resource name carries the android package. Example: a missing summary
    // view gives "Missing required view with ID: android:id/summary".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
