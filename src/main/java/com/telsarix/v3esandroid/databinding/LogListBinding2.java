/*
 * Binds the log list page's views under a RelativeLayout root: the list, an empty-state layout and
 * text, a toolbar and an underline. inflate creates the layout from
 * AppResources.LayoutIds.logListPage and passes its root to bind. bind resolves each child by id
 * and builds the binding, or throws naming the first id it could not find.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class LogListBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from the view whose id is llNoLogs.
   */
  @NonNull
  public final LinearLayout noLogsLayout;

  /**
   * Bound from the view whose id is lvLogs.
   */
  @NonNull
  public final ListView logList;

  /**
   * Bound from id toolbarLog, the same id TabPagerBinding looks up. Each lookup is scoped to its
   * own root, so the two layouts do not interfere.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound from the view whose id is tvNoLogs.
   */
  @NonNull
  public final TextView noLogsText;

  @NonNull
  public final View underline;

  private LogListBinding2(@NonNull RelativeLayout rootView, @NonNull LinearLayout llNoLogs,
      @NonNull ListView lvLogs, @NonNull Toolbar toolbarLog, @NonNull TextView tvNoLogs,
      @NonNull View underline) {
    this.rootView = rootView;
    this.noLogsLayout = llNoLogs;
    this.logList = lvLogs;
    this.toolbar = toolbarLog;
    this.noLogsText = tvNoLogs;
    this.underline = underline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogListBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogListBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's own root comes back because attach is false here. A true attachToParent then
    // needs a non-null parent.
    View root = inflater.inflate(AppResources.LayoutIds.logListPage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogListBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // If lvLogs is found but toolbarLog and tvNoLogs are both missing, the block is left at
    // toolbarLog and that id is reported.
    missingId: {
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

      id = AppResources.ViewIds.toolbarLog;
      Toolbar toolbarLog = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLog == null) {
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

      // The cast requires the layout root to be a RelativeLayout and throws ClassCastException
      // otherwise.
      return new LogListBinding2((RelativeLayout) rootView, llNoLogs, lvLogs, toolbarLog, tvNoLogs,
          underline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Built from the fixed prefix and the resource name of the id held when the block was left.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
