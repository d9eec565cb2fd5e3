/*
 * Holds typed references to the views of the premium_preference2 layout, whose root is a
 * LinearLayout. The inflate overloads load the layout unattached, add it to a parent only on
 * request, and pass the root to bind. bind needs five children. Two use app ids, and three use the
 * platform ids summary, title and widget_frame. A missing child stops bind with a
 * NullPointerException naming its id.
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

import com.telsarix.v3esandroid.R;

public final class PremiumPreferenceBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the app id content, not a platform id.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView premiumIcon;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  /**
   * Looked up by android.R.id.widget_frame and typed as LinearLayout, so the layout must use that
   * class under that id.
   */
  @NonNull
  public final LinearLayout widgetFrame;

  private PremiumPreferenceBinding2(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull ImageView premiumIcon, @NonNull TextView summary, @NonNull TextView title,
      @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.content = content;
    this.premiumIcon = premiumIcon;
    this.summaryText = summary;
    this.titleText = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumPreferenceBinding2 inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumPreferenceBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent; the root is added by addView below, not by
    // the inflater.
    View root = inflater.inflate(R.layout.premium_preference2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumPreferenceBinding2 bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.premium_icon;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      // These three ids come from android.R, so the layout must declare them as
      // @android:id/summary, title and widget_frame rather than as app ids.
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

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new PremiumPreferenceBinding2((LinearLayout) rootView, content, premiumIcon,
          summaryText, titleText, widgetFrame);
    }
    // id holds the id whose lookup failed. With only title missing, for example, the message names
    // android:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
