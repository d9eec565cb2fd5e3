/*
 * Binds the main drawer screen, a RelativeLayout root that contains a DrawerLayout, the side menu
 * list, a toolbar with a title image and layout, and two overlay layouts. inflate creates the view
 * tree from AppResources.LayoutIds.mainDrawer and passes its root to bind. bind finds all eight
 * required children below the root in a fixed order and builds the binding, or throws naming the
 * first one missing.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class SideMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from id dlSideMenu. The drawer is a descendant of the RelativeLayout root, not the root
   * itself.
   */
  @NonNull
  public final DrawerLayout drawer;

  /**
   * Bound from the view whose id is ivMugshot.
   */
  @NonNull
  public final ImageView mugshot;

  /**
   * Bound from the view whose id is lvSideMenu.
   */
  @NonNull
  public final ListView sideMenu;

  /**
   * Bound from the view whose id is rlDisable.
   */
  @NonNull
  public final RelativeLayout disableLayout;

  /**
   * Bound from the view whose id is rlPlaceholder.
   */
  @NonNull
  public final RelativeLayout placeholderLayout;

  @NonNull
  public final Toolbar titleBar;

  /**
   * Bound from the view whose id is titleImg.
   */
  @NonNull
  public final ImageView titleImage;

  @NonNull
  public final FrameLayout titleLayout;

  private SideMenuBinding(@NonNull RelativeLayout rootView, @NonNull DrawerLayout dlSideMenu,
      @NonNull ImageView ivMugshot, @NonNull ListView lvSideMenu, @NonNull RelativeLayout rlDisable,
      @NonNull RelativeLayout rlPlaceholder, @NonNull Toolbar titleBar,
      @NonNull ImageView titleImg, @NonNull FrameLayout titleLayout) {
    this.rootView = rootView;
    this.drawer = dlSideMenu;
    this.mugshot = ivMugshot;
    this.sideMenu = lvSideMenu;
    this.disableLayout = rlDisable;
    this.placeholderLayout = rlPlaceholder;
    this.titleBar = titleBar;
    this.titleImage = titleImg;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the drawer layout's own root for bind. Only when attachToParent
    // is true is it added to parent, which must then be non-null.
    View root = inflater.inflate(AppResources.LayoutIds.mainDrawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Order is dlSideMenu, ivMugshot, lvSideMenu, rlDisable, rlPlaceholder, titleBar, titleImg,
    // titleLayout. With only titleBar and titleLayout missing, titleBar is reported.
    missingId: {
      id = AppResources.ViewIds.dlSideMenu;
      DrawerLayout dlSideMenu = ViewBindings.findChildViewById(rootView, id);
      if (dlSideMenu == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ivMugshot;
      ImageView ivMugshot = ViewBindings.findChildViewById(rootView, id);
      if (ivMugshot == null) {
        break missingId;
      }

      id = AppResources.ViewIds.lvSideMenu;
      ListView lvSideMenu = ViewBindings.findChildViewById(rootView, id);
      if (lvSideMenu == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlDisable;
      RelativeLayout rlDisable = ViewBindings.findChildViewById(rootView, id);
      if (rlDisable == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlPlaceholder;
      RelativeLayout rlPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (rlPlaceholder == null) {
        break missingId;
      }

      id = AppResources.ViewIds.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.titleImg;
      ImageView titleImg = ViewBindings.findChildViewById(rootView, id);
      if (titleImg == null) {
        break missingId;
      }

      id = AppResources.ViewIds.titleLayout;
      FrameLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the layout is not a RelativeLayout, even when
      // every child was found.
      return new SideMenuBinding((RelativeLayout) rootView, dlSideMenu, ivMugshot, lvSideMenu,
          rlDisable, rlPlaceholder, titleBar, titleImg, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Gives the fixed prefix plus the full resource name of the id that stopped the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
