/*
 * Wraps one inflated scan screen layout and exposes its child views as typed, non-null fields, so
 * callers do not repeat findViewById calls. Callers get an instance from inflate or inflateInto,
 * which build the view tree from AppResources.LayoutIds.scanLayout and pass its root to bind.
 * Callers that already have a root can call bind directly. bind looks up each child by an id from
 * AppResources.ViewIds, throws at the first one that is absent, and otherwise passes all views to
 * the private constructor in one positional call. The fields are final and assigned once, so later
 * changes to the tree's children are not reflected in them.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antivirus.ScanCompletedView;

/**
 * Instances exist only through bind, since the constructor is private, and bind null-checks every
 * child before construction, so each public view field is non-null for the life of the object.
 */
public final class ScanLayoutBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot. bind casts whatever root it receives to
   * RelativeLayout, so a layout whose root is another class fails there with ClassCastException,
   * and only after all child lookups have succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from the child with id btCloud. Field names in this class differ from the layout ids,
   * and only the argument order in bind's constructor call fixes which view lands in which field.
   */
  @NonNull
  public final ImageButton cloudButton;

  @NonNull
  public final Button progressButton;

  @NonNull
  public final Button scanButton;

  /**
   * Typed as the app's own ScanCompletedView, so the view under id completeView must be that class
   * or a subclass; any other class fails the typed assignment in bind.
   */
  @NonNull
  public final ScanCompletedView completeView;

  @NonNull
  public final ImageView scanIcon;

  @NonNull
  public final ImageView updateIcon;

  @NonNull
  public final ImageView deviceStateIcon;

  @NonNull
  public final ImageView privacyStateIcon;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final ImageView scanStateIcon;

  @NonNull
  public final ImageView updateStateIcon;

  @NonNull
  public final RelativeLayout scanPercentLayout;

  @NonNull
  public final RelativeLayout scanProgressLayout;

  @NonNull
  public final LinearLayout scanOptionLayout;

  @NonNull
  public final LinearLayout scanProcessLayout;

  @NonNull
  public final RelativeLayout cloudLayout;

  /**
   * Bound from id rlComplete and declared as LinearLayout. That id must therefore name a
   * LinearLayout in the layout file, although most other ids starting with rl are bound as
   * RelativeLayout fields.
   */
  @NonNull
  public final LinearLayout completeLayout;

  @NonNull
  public final RelativeLayout deviceStateLayout;

  @NonNull
  public final RelativeLayout installedAppLayout;

  @NonNull
  public final RelativeLayout puaLayout;

  @NonNull
  public final RelativeLayout privacyStateLayout;

  @NonNull
  public final RelativeLayout scanStateLayout;

  @NonNull
  public final RelativeLayout scopeLayout;

  @NonNull
  public final RelativeLayout updateStateLayout;

  @NonNull
  public final ToggleButton cloudToggle;

  @NonNull
  public final ToggleButton installedAppToggle;

  @NonNull
  public final ToggleButton puaToggle;

  @NonNull
  public final ToggleButton scopeToggle;

  /**
   * Bound from id textScanCnt. The separate TextView scanCountLabel is bound from tvScanCnt, so
   * the two are easy to swap when editing.
   */
  @NonNull
  public final TextView scanCountText;

  @NonNull
  public final TextView scanPercentText;

  @NonNull
  public final TextView scanStatusText;

  @NonNull
  public final Toolbar scanToolbar;

  @NonNull
  public final TextView cloudText;

  @NonNull
  public final TextView cloudDescText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView deviceStateText;

  @NonNull
  public final TextView deviceWeakpointCountText;

  @NonNull
  public final TextView infectedCountText;

  @NonNull
  public final TextView lastScanText;

  @NonNull
  public final TextView puaText;

  @NonNull
  public final TextView puaDescText;

  @NonNull
  public final TextView privacyStateText;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final TextView scanCountLabel;

  @NonNull
  public final TextView scanStateText;

  @NonNull
  public final TextView scanTimeText;

  @NonNull
  public final TextView scannedCountText;

  @NonNull
  public final TextView scopeText;

  @NonNull
  public final TextView scopeDescText;

  @NonNull
  public final TextView updateStateText;

  /**
   * Bound from id tvUpdateState2, a view distinct from updateStateText, which comes from
   * tvUpdateState.
   */
  @NonNull
  public final TextView updateStateText2;

  /**
   * Declared as plain View, so any view class under id viewScanProgressBg1 satisfies the lookup;
   * the same holds for the two fields that follow.
   */
  @NonNull
  public final View scanProgressBg1;

  @NonNull
  public final View scanProgressBg2;

  @NonNull
  public final View scanProgressBg3;

  /**
   * Stores each argument in the field at the matching position. Many parameters share the type
   * TextView or RelativeLayout, so reordering the call in bind still compiles but binds views to
   * the wrong fields.
   */
  private ScanLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btCloud, @NonNull Button btnProgress, @NonNull Button btnScan,
      @NonNull ScanCompletedView completeView, @NonNull ImageView imageScanIcon,
      @NonNull ImageView imageUpdateIcon, @NonNull ImageView ivDeviceState,
      @NonNull ImageView ivPrivacyState, @NonNull ImageView ivResult, @NonNull ImageView ivScanState,
      @NonNull ImageView ivUpdateState, @NonNull RelativeLayout layoutScanPercent,
      @NonNull RelativeLayout layoutScanProgressScan, @NonNull LinearLayout llScanOption,
      @NonNull LinearLayout llScanProcess, @NonNull RelativeLayout rlCloud,
      @NonNull LinearLayout rlComplete, @NonNull RelativeLayout rlDeviceState,
      @NonNull RelativeLayout rlInstalledApp, @NonNull RelativeLayout rlPUA,
      @NonNull RelativeLayout rlPrivacyState, @NonNull RelativeLayout rlScanState,
      @NonNull RelativeLayout rlScope, @NonNull RelativeLayout rlUpdateState,
      @NonNull ToggleButton tbCloud, @NonNull ToggleButton tbInstalledApp,
      @NonNull ToggleButton tbPUA, @NonNull ToggleButton tbScope, @NonNull TextView textScanCnt,
      @NonNull TextView textScanPercent, @NonNull TextView textScanStatus, @NonNull Toolbar toolbarScan,
      @NonNull TextView tvCloud, @NonNull TextView tvCloudDesc, @NonNull TextView tvDesc,
      @NonNull TextView tvDeviceState, @NonNull TextView tvDeviceWeakpointCnt,
      @NonNull TextView tvInfectedCnt, @NonNull TextView tvLastScan, @NonNull TextView tvPUA,
      @NonNull TextView tvPUADesc, @NonNull TextView tvPrivacyState, @NonNull TextView tvResult,
      @NonNull TextView tvScanCnt, @NonNull TextView tvScanState, @NonNull TextView tvScanTime,
      @NonNull TextView tvScanedCnt, @NonNull TextView tvScope, @NonNull TextView tvScopeDesc,
      @NonNull TextView tvUpdateState, @NonNull TextView tvUpdateState2,
      @NonNull View viewScanProgressBg1, @NonNull View viewScanProgressBg2,
      @NonNull View viewScanProgressBg3) {
    // The order of these assignments has no effect; only the parameter positions matter.
    this.rootView = rootView;
    this.cloudButton = btCloud;
    this.progressButton = btnProgress;
    this.scanButton = btnScan;
    this.completeView = completeView;
    this.scanIcon = imageScanIcon;
    this.updateIcon = imageUpdateIcon;
    this.deviceStateIcon = ivDeviceState;
    this.privacyStateIcon = ivPrivacyState;
    this.resultIcon = ivResult;
    this.scanStateIcon = ivScanState;
    this.updateStateIcon = ivUpdateState;
    this.scanPercentLayout = layoutScanPercent;
    this.scanProgressLayout = layoutScanProgressScan;
    this.scanOptionLayout = llScanOption;
    this.scanProcessLayout = llScanProcess;
    this.cloudLayout = rlCloud;
    this.completeLayout = rlComplete;
    this.deviceStateLayout = rlDeviceState;
    this.installedAppLayout = rlInstalledApp;
    this.puaLayout = rlPUA;
    this.privacyStateLayout = rlPrivacyState;
    this.scanStateLayout = rlScanState;
    this.scopeLayout = rlScope;
    this.updateStateLayout = rlUpdateState;
    this.cloudToggle = tbCloud;
    this.installedAppToggle = tbInstalledApp;
    this.puaToggle = tbPUA;
    this.scopeToggle = tbScope;
    this.scanCountText = textScanCnt;
    this.scanPercentText = textScanPercent;
    this.scanStatusText = textScanStatus;
    this.scanToolbar = toolbarScan;
    this.cloudText = tvCloud;
    this.cloudDescText = tvCloudDesc;
    this.descText = tvDesc;
    this.deviceStateText = tvDeviceState;
    this.deviceWeakpointCountText = tvDeviceWeakpointCnt;
    this.infectedCountText = tvInfectedCnt;
    this.lastScanText = tvLastScan;
    this.puaText = tvPUA;
    this.puaDescText = tvPUADesc;
    this.privacyStateText = tvPrivacyState;
    this.resultText = tvResult;
    this.scanCountLabel = tvScanCnt;
    this.scanStateText = tvScanState;
    this.scanTimeText = tvScanTime;
    this.scannedCountText = tvScanedCnt;
    this.scopeText = tvScope;
    this.scopeDescText = tvScopeDesc;
    this.updateStateText = tvUpdateState;
    this.updateStateText2 = tvUpdateState2;
    this.scanProgressBg1 = viewScanProgressBg1;
    this.scanProgressBg2 = viewScanProgressBg2;
    this.scanProgressBg3 = viewScanProgressBg3;
  }

  /**
   * Returns the same root that was handed to bind, without another lookup, as the ViewBinding
   * interface requires.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add getRoot() to a container
   * itself. With a null parent, LayoutInflater also creates no layout params from the layout
   * root's layout attributes.
   */
  @NonNull
  public static ScanLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateInto(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because parent.addView is called on it
   * directly. When attachToParent is false, parent may be null and is used only by the inflater.
   */
  @NonNull
  public static ScanLayoutBinding inflateInto(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is fixed at false even when the caller asks to attach, so the returned view is
    // the layout's own root and not the parent. Passing parent still lets the inflater build
    // layout params that fit the parent's type.
    View root = inflater.inflate(AppResources.LayoutIds.scanLayout, parent,
        false);
    if (attachToParent) {
      // Adding the root after inflation attaches it with the layout params created for parent in
      // the previous step.
      parent.addView(root);
    }
    // Binding runs after attachment, so if a child is missing, the root is already added to parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * Resolves all children of rootView in a fixed order and returns a new binding, or throws
   * NullPointerException naming the id that could not be found. It inflates nothing, so it also
   * works on a view tree built elsewhere, as long as the root is a RelativeLayout with every
   * expected child.
   */
  @NonNull
  public static ScanLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported by its id.
    int id;
    // The labelled block is the single exit for failed lookups. A break jumps past the return to
    // the code after the block, while a complete set of lookups returns from inside the block and
    // never reaches the throw.
    missingId: {
      // id is overwritten before every lookup, so at any break it holds the id of the lookup that
      // just failed. For example, if btCloud and btnProgress are found but btnScan is not, id
      // equals AppResources.ViewIds.btnScan at the throw.
      id = AppResources.ViewIds.btCloud;
      // findChildViewById searches the descendants of rootView, not rootView itself, and infers
      // its return type from the local. If a child with this id exists but is not an ImageButton,
      // the assignment throws ClassCastException and the null check is never reached.
      ImageButton btCloud = ViewBindings.findChildViewById(rootView, id);
      if (btCloud == null) {
        break missingId;
      }

      id = AppResources.ViewIds.btnProgress;
      Button btnProgress = ViewBindings.findChildViewById(rootView, id);
      if (btnProgress == null) {
        break missingId;
      }

      id = AppResources.ViewIds.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = AppResources.ViewIds.completeView;
      ScanCompletedView completeView = ViewBindings.findChildViewById(rootView, id);
      if (completeView == null) {
        break missingId;
      }

      id = AppResources.ViewIds.imageScanIcon;
      ImageView imageScanIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageScanIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.imageUpdateIcon;
      ImageView imageUpdateIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageUpdateIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ivDeviceState;
      ImageView ivDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ivPrivacyState;
      ImageView ivPrivacyState = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ivResult;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ivScanState;
      ImageView ivScanState = ViewBindings.findChildViewById(rootView, id);
      if (ivScanState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ivUpdateState;
      ImageView ivUpdateState = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.layoutScanPercent;
      RelativeLayout layoutScanPercent = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanPercent == null) {
        break missingId;
      }

      id = AppResources.ViewIds.layoutScanProgressScan;
      RelativeLayout layoutScanProgressScan = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanProgressScan == null) {
        break missingId;
      }

      id = AppResources.ViewIds.llScanOption;
      LinearLayout llScanOption = ViewBindings.findChildViewById(rootView, id);
      if (llScanOption == null) {
        break missingId;
      }

      id = AppResources.ViewIds.llScanProcess;
      LinearLayout llScanProcess = ViewBindings.findChildViewById(rootView, id);
      if (llScanProcess == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlCloud;
      RelativeLayout rlCloud = ViewBindings.findChildViewById(rootView, id);
      if (rlCloud == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlComplete;
      // The local is typed LinearLayout to match the completeLayout field. Changing this view's
      // class in the layout file requires changing both this type and the field.
      LinearLayout rlComplete = ViewBindings.findChildViewById(rootView, id);
      if (rlComplete == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlDeviceState;
      RelativeLayout rlDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (rlDeviceState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlInstalledApp;
      RelativeLayout rlInstalledApp = ViewBindings.findChildViewById(rootView, id);
      if (rlInstalledApp == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlPUA;
      RelativeLayout rlPUA = ViewBindings.findChildViewById(rootView, id);
      if (rlPUA == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlPrivacyState;
      RelativeLayout rlPrivacyState = ViewBindings.findChildViewById(rootView, id);
      if (rlPrivacyState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlScanState;
      RelativeLayout rlScanState = ViewBindings.findChildViewById(rootView, id);
      if (rlScanState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlScope;
      RelativeLayout rlScope = ViewBindings.findChildViewById(rootView, id);
      if (rlScope == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rlUpdateState;
      RelativeLayout rlUpdateState = ViewBindings.findChildViewById(rootView, id);
      if (rlUpdateState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tbCloud;
      ToggleButton tbCloud = ViewBindings.findChildViewById(rootView, id);
      if (tbCloud == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tbInstalledApp;
      ToggleButton tbInstalledApp = ViewBindings.findChildViewById(rootView, id);
      if (tbInstalledApp == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tbPUA;
      ToggleButton tbPUA = ViewBindings.findChildViewById(rootView, id);
      if (tbPUA == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tbScope;
      ToggleButton tbScope = ViewBindings.findChildViewById(rootView, id);
      if (tbScope == null) {
        break missingId;
      }

      id = AppResources.ViewIds.textScanCnt;
      TextView textScanCnt = ViewBindings.findChildViewById(rootView, id);
      if (textScanCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.textScanPercent;
      TextView textScanPercent = ViewBindings.findChildViewById(rootView, id);
      if (textScanPercent == null) {
        break missingId;
      }

      id = AppResources.ViewIds.textScanStatus;
      TextView textScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (textScanStatus == null) {
        break missingId;
      }

      // Toolbar here is the AndroidX appcompat class imported above, so the layout must use that
      // class or a subclass. A platform android.widget.Toolbar under this id fails the typed
      // assignment.
      id = AppResources.ViewIds.toolbarScan;
      Toolbar toolbarScan = ViewBindings.findChildViewById(rootView, id);
      if (toolbarScan == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvCloud;
      TextView tvCloud = ViewBindings.findChildViewById(rootView, id);
      if (tvCloud == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvCloudDesc;
      TextView tvCloudDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudDesc == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvDeviceState;
      TextView tvDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvDeviceWeakpointCnt;
      TextView tvDeviceWeakpointCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceWeakpointCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvInfectedCnt;
      TextView tvInfectedCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvInfectedCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvLastScan;
      TextView tvLastScan = ViewBindings.findChildViewById(rootView, id);
      if (tvLastScan == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvPUA;
      TextView tvPUA = ViewBindings.findChildViewById(rootView, id);
      if (tvPUA == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvPUADesc;
      TextView tvPUADesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPUADesc == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvPrivacyState;
      TextView tvPrivacyState = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvScanCnt;
      TextView tvScanCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvScanCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvScanState;
      TextView tvScanState = ViewBindings.findChildViewById(rootView, id);
      if (tvScanState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvScanTime;
      TextView tvScanTime = ViewBindings.findChildViewById(rootView, id);
      if (tvScanTime == null) {
        break missingId;
      }

      // The local keeps the id's spelling tvScanedCnt, and the field it feeds is scannedCountText.
      id = AppResources.ViewIds.tvScanedCnt;
      TextView tvScanedCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvScanedCnt == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvScope;
      TextView tvScope = ViewBindings.findChildViewById(rootView, id);
      if (tvScope == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvScopeDesc;
      TextView tvScopeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvScopeDesc == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvUpdateState;
      TextView tvUpdateState = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateState == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tvUpdateState2;
      TextView tvUpdateState2 = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateState2 == null) {
        break missingId;
      }

      // Plain View lookups accept any class, so these three can fail only by being absent, never
      // by ClassCastException.
      id = AppResources.ViewIds.viewScanProgressBg1;
      View viewScanProgressBg1 = ViewBindings.findChildViewById(rootView, id);
      if (viewScanProgressBg1 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.viewScanProgressBg2;
      View viewScanProgressBg2 = ViewBindings.findChildViewById(rootView, id);
      if (viewScanProgressBg2 == null) {
        break missingId;
      }

      // This is the last lookup. Getting past its check means every view above was found with the
      // expected class.
      id = AppResources.ViewIds.viewScanProgressBg3;
      View viewScanProgressBg3 = ViewBindings.findChildViewById(rootView, id);
      if (viewScanProgressBg3 == null) {
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order. The root cast happens here, so a
      // root of the wrong class is detected only after every child lookup has passed.
      return new ScanLayoutBinding((RelativeLayout) rootView, btCloud, btnProgress, btnScan,
          completeView, imageScanIcon, imageUpdateIcon, ivDeviceState, ivPrivacyState, ivResult,
          ivScanState, ivUpdateState, layoutScanPercent, layoutScanProgressScan, llScanOption,
          llScanProcess, rlCloud, rlComplete, rlDeviceState, rlInstalledApp, rlPUA, rlPrivacyState,
          rlScanState, rlScope, rlUpdateState, tbCloud, tbInstalledApp, tbPUA, tbScope, textScanCnt,
          textScanPercent, textScanStatus, toolbarScan, tvCloud, tvCloudDesc, tvDesc, tvDeviceState,
          tvDeviceWeakpointCnt, tvInfectedCnt, tvLastScan, tvPUA, tvPUADesc, tvPrivacyState,
          tvResult, tvScanCnt, tvScanState, tvScanTime, tvScanedCnt, tvScope, tvScopeDesc,
          tvUpdateState, tvUpdateState2, viewScanProgressBg1, viewScanProgressBg2,
          viewScanProgressBg3);
    }
    // Converts the numeric id held in id into its resource name, so the message identifies the
    // layout entry rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child surfaces as NullPointerException with the resource name appended. For
    // example, when btnScan is absent, the message ends with that view's resource name. No partly
    // filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
