/*
 * Manages one translucent window per activity class, added through the WindowManager over that
 * activity. The window can swallow touches judged injected and forwards other touches to the
 * activity. Overlays are held in a WeakHashMap keyed by class name, so attach, detach, isAttached
 * and updateOverlay all look up by the activity's class, and a second instance of the same class
 * reuses the entry. The view records the ID of the touching device into shared state that
 * getDeviceId reads, and updateOverlay replaces the window's layout params when focus changes.
 */
package com.telsarix.enginesdk.secureview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.SDKLogger;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class TouchBlockOverlay {
  private static final float maxPointerSize = 1.0F;

  private static final String tag = "b";

  static final int UNKNOWN_DEVICE_ID = -999;

  /**
   * Holds UNKNOWN_DEVICE_ID until a touch is recorded. It is reset when attach runs with recording
   * on, and by detachAll.
   */
  private int deviceId = UNKNOWN_DEVICE_ID;

  private final Map<String, View> overlays = new WeakHashMap<>();

  private View createTouchBlockView(final Context context, final boolean recordDeviceId, final boolean blockTouch) {
    // The cast requires the context to be an Activity, which is what SecureViewApplication passes.
    final Activity activity = (Activity) context;
    // Multi-window mode is read once, when the view is created, not on each touch.
    final boolean isMultiWindow = isInMultiWindow(activity);

    return new View(context) {
      @SuppressLint({"ClickableViewAccessibility"})
      public boolean onTouchEvent(MotionEvent event) {

        /* MotionEvent가 몇 가지 형태로 오더라도 처리가 불가능한 경우가 있음. 반드시 NullPointerException을 대비할 것 */
        if (event == null) {
          return false;
        }

        // Every touch first records its device ID; the branch below overwrites it with 0 when the
        // touch looks injected.
        if (recordDeviceId) {
          TouchBlockOverlay.this.setDeviceId(event.getDeviceId());
        }
        
        // A device ID of 0 or a suspicious tool marks the touch. With blockTouch on, the touch is
        // consumed here and never reaches the activity; with it off, the touch is forwarded as
        // usual.
        if (event.getDeviceId() == 0 || TouchBlockOverlay.this.isInjectedTouch(event)) {
          if (recordDeviceId) {
            TouchBlockOverlay.this.setDeviceId(0);
          }
          if (blockTouch) {
              return true;
          }
        }

        if (!isMultiWindow)
        {
          // Outside multi-window mode, the raw screen coordinates replace the overlay-local ones
          // before the event is forwarded.
          event.setLocation(event.getRawX(), event.getRawY());
        }

        if (activity.getWindow() == null) {
          return false;
        }

        /* forward the touch to the underlying activity */
        activity.dispatchTouchEvent(event);
        return false;
      }
    };
  }

  /**
   * A touch with no known device is not treated as injected, and neither is one from a non-virtual
   * device that passes isMouseSource. hasSuspiciousTool decides every other case.
   */
  private boolean isInjectedTouch(MotionEvent event) {
    InputDevice inputDevice = event.getDevice();
    if (inputDevice == null) {
      return false;
    }

    if (!inputDevice.isVirtual() && isMouseSource(event)) {
      return false;
    }

    boolean suspicious = hasSuspiciousTool(event);
    return suspicious;
  }

  private boolean isInMultiWindow(Activity activity) {
    return activity.isInMultiWindowMode();
  }

  /**
   * Flags the event if any pointer has tool type 0, or tool type 1 with a size of exactly
   * maxPointerSize. Example: two type 1 pointers with sizes 0.3 and 1.0 return true at the second
   * pointer.
   */
  private boolean hasSuspiciousTool(MotionEvent event) {
    for (int i = 0; i < event.getPointerCount(); i++) {
      int toolType = event.getToolType(i);
      if (toolType == 0) {
        return true;
      }
      if (toolType == 1 && event.getSize(i) == maxPointerSize) {
        return true;
      }
    }
    return false;
  }

  private boolean hasOverlay(String identifier) {
    return overlays.containsKey(identifier);
  }

  /**
   * True only when both bits of 0x1002 are set in the device's sources, because 4098 equals
   * 0x1002; a device with just one of the two bits gives false.
   */
  private boolean isMouseSource(MotionEvent event) {
    InputDevice inputDevice = event.getDevice();
    if (inputDevice == null) {
      return false;
    }

    /* touchscreen source bits */
    return (event.getDevice().getSources() & 0x1002) == 4098;
  }

  void attach(@NonNull Context context, boolean recordDeviceId, boolean blockTouch, boolean addFlagSecure) {

    if (recordDeviceId) {
      deviceId = UNKNOWN_DEVICE_ID; /* 이전에 저장되어있던 Device Id를 UNKNOWN으로 Set한다. 먼저 DeviceId를 받아야한다. */
    }
    // An existing entry for this class returns here, after the reset above, so the options passed
    // now do not change an overlay already shown.
    if (hasOverlay(context.getClass().getName())) {
      return;
    }

    View overlayView = createTouchBlockView(context, recordDeviceId, blockTouch);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(99);

    params.width = -1;

    if (context.getResources() == null) {
      SDKLogger.log(tag, "[Attach] Failed to get resources from context");
      return;
    }
    params.height = context.getResources().getDisplayMetrics().heightPixels;

    params.flags = 131096;

    // The base flags are replaced here, not ORed; both branches then receive the bits added below.
    if (!blockTouch)
    {
      params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | 131096;
    }

    /* FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS */
    params.flags |= 0x80000000;

    if (addFlagSecure) {
        params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
    }

    params.format = PixelFormat.TRANSLUCENT;
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    if (windowManager == null) {
      SDKLogger.logDebug(tag, "[Attach] Failed to resolve window manager");
      return;
    }

    // The map entry is written only after addView, so any earlier return leaves the class
    // unregistered and the next attach tries again.
    windowManager.addView(overlayView, params);
    overlays.put(context.getClass().getName(), overlayView);
  }

  void detachAll(@NonNull Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    if (windowManager == null) {
      SDKLogger.log(tag, "[DetachAll] Failed to resolve window manager");
      return;
    }

    // After protection is removed, getDeviceId reports unknown.
    setDeviceId(UNKNOWN_DEVICE_ID);
    for (Map.Entry<String, View> entry : overlays.entrySet()) {
      View frontView = entry.getValue();

      if (frontView == null) {
          continue;
      }
      windowManager.removeViewImmediate(frontView);
      frontView.postInvalidate();
      frontView.destroyDrawingCache();
    }

    // The map is cleared after the loop rather than during it, so the entry set is not modified
    // while it is being iterated.
    overlays.clear();
  }

  void detach(@NonNull Context context) {
    if (!hasOverlay(context
        .getClass().getName())) {
      return;
    }
    View overlay = overlays.get(context.getClass().getName());
    WindowManager windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);

    // If the window manager is missing, the entry stays in the map and isAttached still reports
    // it.
    if (windowManager == null) {
      SDKLogger.logDebug(tag, "[Detach] Failed to resolve window manager");
      return;
    }
    windowManager.removeViewImmediate(overlay);
    overlays.remove(context.getClass().getName());
  }

  /**
   * Returns the live key set of the map, so later attach and detach calls show through it.
   */
  public Set<String> getAttachedNames() {
    return overlays.keySet();
  }

  int getDeviceId() {
    return this.deviceId;
  }

  boolean isAttached(Class<?> context)
  {
    return overlays.containsKey(context.getName());
  }

  /**
   * Builds the layout params from scratch, so flags set at attach time such as
   * FLAG_WATCH_OUTSIDE_TOUCH are dropped unless set again below. The focus callback passes the
   * activity's focus state as blockTouch. With focus, the window is made not touch modal; without
   * focus, it becomes not touchable, so touches go past it.
   */
  void updateOverlay(Context context, boolean blockTouch, boolean hasFlagSecureSet) {
    View frontView = overlays.get(context.getClass().getName());

    if (frontView == null) {
      SDKLogger.log(tag, "[Replace] View not initialized");
      return;
    }

    WindowManager windowManager = (WindowManager) context.getSystemService("window");
    if (windowManager == null)
    {
      SDKLogger.log(tag, "[Replace] Failed to resolve window manager");
      return;
    }

    WindowManager.LayoutParams params = new WindowManager.LayoutParams(99);

    params.width = -1;
    if (context.getResources() == null) {
      SDKLogger.log(tag, "[Attach] Failed to get resources from context");
      return;
    }

    params.height = context.getResources().getDisplayMetrics().heightPixels;

    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    /* FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS */
    params.flags |= 0x80000000;

    params.format = PixelFormat.TRANSLUCENT;

    if (hasFlagSecureSet) {
        params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
    }

    if (blockTouch)
    {
      params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      
    } 
    else
    {
      params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    windowManager.updateViewLayout(frontView, params);
  }

  void setDeviceId(int deviceId)
  {
    this.deviceId = deviceId;
  }
}
