/*
 * Holds typed references to the views of the progress_preference layout, whose root is a
 * LinearLayout. It has the same shape as the other preference rows: app ids content and progress,
 * plus the platform ids summary, title and widget_frame. The inflate overloads load the layout
 * unattached, add it to a parent only on request, and hand the root to bind. bind fills each field
 * or throws a NullPointerException naming the first id that is absent.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class ProgressPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  /**
   * Bound from the view with app id progress.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  /**
   * Bound from android.R.id.widget_frame and typed as LinearLayout.
   */
  @NonNull
  public final LinearLayout widgetFrame;

  private ProgressPreferenceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull ProgressBar progress, @NonNull TextView summary, @NonNull TextView title,
      @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.content = content;
    this.progressBar = progress;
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
  public static ProgressPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root receives no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees parent only to build layout params; adding happens just below, and a true
    // attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.progress_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressPreferenceBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // A view under progress that is not a ProgressBar would not fit this typed variable.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Platform ids, so the layout must define them with @android:id/ rather than the app's own
      // ids.
      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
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

      // The root must be a LinearLayout for this cast to succeed.
      return new ProgressPreferenceBinding((LinearLayout) rootView, content, progress, summary,
          titleText, widgetFrame);
    }
    // For example, with content present and progress absent, id is R.id.progress and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
