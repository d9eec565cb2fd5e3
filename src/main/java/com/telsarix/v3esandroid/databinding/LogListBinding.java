/*
 * Gives typed access to a log list layout whose root is a RelativeLayout: the log list, a no-logs
 * container with its text, and an underline view. inflate loads the layout and hands its root to
 * bind. bind finds the four children by id in order and throws with the resource name of the first
 * one it cannot find. Fields are final and are set once in the constructor.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class LogListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llNoLogs;

  @NonNull
  public final ListView lvLogs;

  @NonNull
  public final TextView tvNoLogs;

  @NonNull
  public final View underline;

  private LogListBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout llNoLogs,
      @NonNull ListView lvLogs, @NonNull TextView tvNoLogs, @NonNull View underline) {
    this.rootView = rootView;
    this.llNoLogs = llNoLogs;
    this.lvLogs = lvLogs;
    this.tvNoLogs = tvNoLogs;
    this.underline = underline;
  }

  @Override
  @NonNull
  public RelativeLayout b() {
    return rootView;
  }

  @NonNull
  public static LogListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Passing true for attachToParent relies on the
    // addView below, and so on a non-null parent.
    View root = inflater.inflate(AppResources.LayoutIds.logList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Storing id before each lookup lets the code after the block report the right view. If
      // llNoLogs and lvLogs are found but tvNoLogs is not, id holds ViewIds.tvNoLogs.
      id = AppResources.ViewIds.llNoLogs;
      LinearLayout llNoLogs = ViewBindings.findChildViewById(rootView, id);
      if (llNoLogs == null) {
        break missingId;
      }

      id = AppResources.ViewIds.lvLogs;
      ListView lvLogs = ViewBindings.findChildViewById(rootView, id);
      if (lvLogs == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvNoLogs;
      TextView tvNoLogs = ViewBindings.findChildViewById(rootView, id);
      if (tvNoLogs == null) {
        break missingId;
      }

      id = AppResources.ViewIds.underline;
      View underline = ViewBindings.findChildViewById(rootView, id);
      if (underline == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new LogListBinding((RelativeLayout) rootView, llNoLogs, lvLogs, tvNoLogs, underline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
