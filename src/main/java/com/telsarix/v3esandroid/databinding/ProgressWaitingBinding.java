/*
 * Binds the progress_waiting layout, a ConstraintLayout root holding a progress bar and a text
 * view, to typed fields. inflate creates the view and passes it to bind, which finds both children
 * or throws NullPointerException naming the missing one.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class ProgressWaitingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the id regprogressbarid, and waitingText below is filled from regwaitingtxt.
   * Search the layout by these ids, not by the field names.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView waitingText;

  private ProgressWaitingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView waitingText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.waitingText = waitingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params. When
    // attachToParent is true the view is then added, and parent must not be null.
    View root = inflater.inflate(R.layout.progress_waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressWaitingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    missingId: {
      // The progress bar is checked first, so a layout missing both children reports
      // regprogressbarid.
      id = R.id.regprogressbarid;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.regwaitingtxt;
      TextView waitingText = ViewBindings.findChildViewById(rootView, id);
      if (waitingText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new ProgressWaitingBinding((ConstraintLayout) rootView, progressBar, waitingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
