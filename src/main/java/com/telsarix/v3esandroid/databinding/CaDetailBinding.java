/*
 * Gives typed access to the views of a detail layout whose root is a LinearLayout: two text views,
 * a list, an icon, a title layout and a toolbar. inflate loads the layout and passes its root to
 * bind. bind looks each child up by id in a fixed order and stops at the first one absent,
 * throwing with that id's resource name. mainContainer needs no lookup because it is the root
 * itself.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class CaDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView caCnt;

  @NonNull
  public final TextView caInfo;

  @NonNull
  public final ListView detailList;

  @NonNull
  public final ImageView icon;

  /**
   * This is the same object as rootView; bind sets it by casting the root rather than by looking
   * up an id.
   */
  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final Toolbar toolbar;

  private CaDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView caCnt,
      @NonNull TextView caInfo, @NonNull ListView detailList, @NonNull ImageView icon,
      @NonNull LinearLayout mainContainer, @NonNull LinearLayout titleLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.caCnt = caCnt;
    this.caInfo = caInfo;
    this.detailList = detailList;
    this.icon = icon;
    this.mainContainer = mainContainer;
    this.titleLayout = titleLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout b() {
    return rootView;
  }

  @NonNull
  public static CaDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. When attachToParent is true, the root is added
    // explicitly below, which needs a non-null parent.
    View root = inflater.inflate(AppResources.LayoutIds.caDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = AppResources.ViewIds.caCnt;
      TextView caCnt = ViewBindings.findChildViewById(rootView, id);
      if (caCnt == null) {
        break missingId;
      }

      // The order of these lookups decides which id is reported when several views are absent.
      // With both caInfo and toolbar missing, only caInfo's name appears.
      id = AppResources.ViewIds.caInfo;
      TextView caInfo = ViewBindings.findChildViewById(rootView, id);
      if (caInfo == null) {
        break missingId;
      }

      id = AppResources.ViewIds.detailList;
      ListView detailList = ViewBindings.findChildViewById(rootView, id);
      if (detailList == null) {
        break missingId;
      }

      id = AppResources.ViewIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // No break is possible here, so a missing id is never reported for mainContainer. A root
      // that is not a LinearLayout throws ClassCastException instead.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = AppResources.ViewIds.titleLayout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new CaDetailBinding((LinearLayout) rootView, caCnt, caInfo, detailList, icon,
          mainContainer, titleLayout, toolbar);
    }
    // getResourceName turns the stored int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
