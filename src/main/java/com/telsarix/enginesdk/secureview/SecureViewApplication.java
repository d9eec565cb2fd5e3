/*
 * Application subclass that, once attached, registers activity lifecycle callbacks that place a
 * TouchBlockOverlay over each started activity. It works either as the manifest application or as
 * a lazily created singleton. attach stores three options and then asks registerFilterListener
 * whether to stop; the listener it installs later runs detach or attach again when the IF or IRED
 * preferences change. A started activity that passes shouldProtect and the permission check gets
 * an overlay. When touch blocking is on, it also gets a WindowCallbackDelegate that updates the
 * overlay on focus changes; that delegate stays in focusCallbacks until the activity is destroyed
 * or detach releases it.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SecureViewSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecureViewApplication extends Application {
  private static  final String TAG = "c";

  /**
   * These three fields hold the options last passed to attach. onCreate uses these true defaults,
   * and the filter listener reuses the stored values when it attaches again.
   */
  private boolean detectionEnabled = true;

  private boolean blockTouchEnabled = true;

  private boolean flagSecureEnabled = true;

  /**
   * Keyed by activity instance. An existing key stops a second delegate from being installed when
   * the activity starts again.
   */
  private final Map<Activity, WindowCallbackDelegate> focusCallbacks = new HashMap<>();

  private TouchBlockOverlay overlay;

  private SharedPreferences.OnSharedPreferenceChangeListener filterListener = null;

  /**
   * Stays null until setExemptActivities runs. While it is null or empty, every activity with a
   * window is protected.
   */
  private List<Class<Activity>> exemptActivities;

  private static volatile SecureViewApplication instance;

  /**
   * Returns false when activityClass or any of its superclasses equals a list entry, and true
   * otherwise; the chain is walked once per entry. Example: with the list [BaseActivity] and
   * LoginActivity extending BaseActivity, the direct check fails, the call on BaseActivity returns
   * false, so the result is false.
   */
  private boolean isExempt(Class<?> activityClass)
  {
    for (Class<Activity> activity : exemptActivities)
    {
      if (activityClass.equals(activity))
      {
        return false;
      }
      else if (activityClass.getSuperclass() != null)
      {
        if (isExempt(activityClass.getSuperclass()) == false)
        {
          return false;
        }
      }
    }
    return true;
  }

  private boolean shouldProtect(Activity activity)
  {
    if (activity.getWindow() == null)
    {
      return false;
    }

    // A listed class or one of its subclasses makes isExempt return false, so such activities are
    // skipped.
    if (exemptActivities != null && exemptActivities.size() > 0)
    {
      if (isExempt(activity.getClass()))
      {
        return true;
      }

      return false;
    }

    return true;
  }

  /**
   * True when SecureViewSettings.isProtectionRestricted() returns false. onActivityStarted then
   * detaches everything and returns.
   */
  private boolean isNotPermitted()
  {
    return !SecureViewSettings.isProtectionRestricted();
  }

  private void releaseFocusCallbacks() {
    if (focusCallbacks == null) {
      return;
    }

    // Uninstalls for every activity that still has a window, then clears every entry.
    for (Map.Entry<Activity, WindowCallbackDelegate> listenerEntry : focusCallbacks.entrySet()) {
      Activity activity = listenerEntry.getKey();
      if (activity != null && activity.getWindow() != null)
      {
        listenerEntry.getValue().uninstall(activity);
      }
    }
    focusCallbacks.clear();
  }

  /**
   * Double-checked locking on the volatile field. The object is created with new rather than by
   * the system, so attach and detach take their Context from the caller.
   */
  public static SecureViewApplication getInstance() {
    if (instance == null)
    {
      synchronized (SecureViewApplication.class)
      {
        if (instance == null)
        {
          instance = new SecureViewApplication();
        }
      }
    }

    return instance;
  }

  /**
   * Returns true when attach should stop. It first replaces any earlier listener. It returns false
   * only when filtering is off, no restriction applies now, isProtectionRestricted is true and
   * isSecureViewActive is false; every other case logs and returns true. The listener captures the
   * application context rather than the caller's context.
   */
  private boolean registerFilterListener(final Context context) {
    if (filterListener != null) {
      SecureViewSettings.unregisterListener(context, filterListener);
    }
    final Context appContext = context.getApplicationContext();
    filterListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      public void onSharedPreferenceChanged(SharedPreferences preference, @Nullable String key) {
        if (key == null) {
          return;
        }
        // Only changes to the IF and IRED keys trigger any work; a null key also returns early.
        if (!key.equals("IF") && !key.equals("IRED")) {
          return;
        }
        boolean isFiltered = SecureViewSettings.isFilterEnabled(appContext);
        boolean isRestrictedNow = SecureViewSettings.isRestrictedNow(appContext);
        if ((isFiltered) || (isRestrictedNow)) {
          SDKLogger.log(TAG, "filter listener changed, detach [isFiltered : " + isFiltered + " | isException : "
              + isRestrictedNow + "]");
          // Passing false keeps this listener registered, so a later preference change can attach
          // again.
          detach(appContext, false);
        }
        if ((!isRestrictedNow) && (!isFiltered)) {
          SDKLogger.log(TAG, "filter listener changed, attach");
          // attach runs registerFilterListener again, which swaps in a fresh listener.
          attach(appContext, detectionEnabled, blockTouchEnabled, flagSecureEnabled);
        }
      }
    };
    SecureViewSettings.registerListener(context, this.filterListener);

    if ((!SecureViewSettings.isFilterEnabled(context)) && (!SecureViewSettings.isRestrictedNow(context))
        && (SecureViewSettings.isProtectionRestricted())) {
      return !SecureViewSettings.isSecureViewActive();
    }

    SDKLogger.log(TAG, "operation not permitted");
    return true;
  }

  @RequiresApi(api = 16)
  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
      WindowCallbackDelegate delegate = focusCallbacks.get(activity);
      if (delegate == null)
      {
        return;
      }
      // The entry is removed even when uninstall returns a nonzero code; that case is only logged.
      int result = delegate.uninstall(activity);   // WindowCallback unregistration
      focusCallbacks.remove(activity);

      if (result != 0)
      {
        SDKLogger.logDebug(TAG, "Cannot cancel window focus change : callback not exists");
      }
    }

    public void onActivityPaused(@NonNull Activity activity) {
    }

    public void onActivityResumed(@NonNull Activity activity) {
    }

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    public void onActivityStarted(@NonNull Activity activity) {
      final Activity currentActivity = activity;

      if (overlay == null) {
        overlay = new TouchBlockOverlay();
      }

      if (shouldProtect(activity) == false)
      {
        return;
      }

      if (SecureViewApplication.this.isNotPermitted())
      {
        SecureViewApplication.this.detach(currentActivity, true);
        SDKLogger.log(TAG, "operation not permitted");
        return;
      }

      // TouchBlockOverlay.attach does nothing for an activity class that already has an overlay,
      // so a restart reuses it.
      overlay.attach(currentActivity, detectionEnabled, blockTouchEnabled, flagSecureEnabled);

      if (!SecureViewApplication.this.blockTouchEnabled)
      {
        SDKLogger.log(TAG, "No window focus subscribing, current options (block touch disabled)");
        return;
      }

      if (SecureViewApplication.this.focusCallbacks.containsKey(currentActivity))
      {
        return;
      }

      // Puts the overlay into its focused layout now when a view already holds focus.
      if (currentActivity.getWindow().getCurrentFocus() != null)
      {
        overlay.updateOverlay(currentActivity, true, flagSecureEnabled);
      }

      WindowCallbackDelegate delegate = new WindowCallbackDelegate() {
        @Override
        void onFocusChanged(boolean hasFocus) {
            overlay.updateOverlay(currentActivity, hasFocus, flagSecureEnabled);
        }
      };

      int errorCode = delegate.install(currentActivity);
      // The delegate is stored even if install fails, so later starts of the same instance do not
      // retry.
      SecureViewApplication.this.focusCallbacks.put(currentActivity, delegate);

      if (errorCode != 0)
      {
        SDKLogger.logDebug(TAG, "Cannot subscribe window focus change : callback not exists");
      }
    }

    public void onActivityStopped(@NonNull Activity activity) {
      if (overlay == null)
      {
        return;
      }

      // Overlays are keyed by class name, so stopping removes the overlay that belongs to this
      // activity's class.
      if (overlay.isAttached(activity.getClass())) {
        overlay.detach(activity);
      }
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // As the manifest application, protection starts with all three options on.
    attach(getApplicationContext(), detectionEnabled, blockTouchEnabled, flagSecureEnabled);
  }

  @Override
  public void onTerminate() {
    detach(getApplicationContext(), true);
    super.onTerminate();
  }

  int getInputDeviceId() {
    if (overlay == null) {
      return TouchBlockOverlay.UNKNOWN_DEVICE_ID;
    }
    return overlay.getDeviceId();
  }

  void setDeviceId(int deviceId)
  {
    if (overlay == null)
    {
      overlay = new TouchBlockOverlay();
    }

    SDKLogger.log(TAG, "setDeviceId into : " + deviceId);
    overlay.setDeviceId(deviceId);
  }

  @SafeVarargs
  final void setExemptActivities(@NonNull Class<Activity> ...classNames)
  {
    // Arrays.asList wraps the varargs array as a fixed-size list.
    exemptActivities = Arrays.asList(classNames);
  }

  /**
   * Options are stored before the filter check so that the listener reattaches with them even when
   * this call stops early.
   */
  synchronized void attach(Context context, boolean recordDeviceId, boolean blockTouch, boolean addFlagSecure)
  {
    detectionEnabled = recordDeviceId;
    blockTouchEnabled = blockTouch;
    flagSecureEnabled = addFlagSecure;

    if (registerFilterListener(context)) {
        return ;
    }

    SDKLogger.log(TAG,
        "SecureView not filtered" + ", detection : " + recordDeviceId + ", blockTouch : " + blockTouch
        + ", flagSecure : " + addFlagSecure);

    Application app = (Application)context.getApplicationContext();

    if (overlay == null) {
      overlay = new TouchBlockOverlay();
    }

    try
    {
      if (app != null)
      {
        // Unregistering first stops repeated attach calls from registering the same callbacks
        // twice.
        app.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
      }
    }
    catch (RuntimeException e)
    {
      SDKLogger.logDebug(TAG, "Exception while setting secureview : " + e.getMessage());
    }
  }

  /**
   * With unregisterFilterListener set to false, the preference listener stays active, so
   * protection can turn back on by itself; true removes the listener as well.
   */
  void detach(Context context, boolean unregisterFilterListener)
  {
    Application app = (Application)context.getApplicationContext();

    // Without an overlay there is nothing to remove.
    if (overlay == null)
    {
      if (unregisterFilterListener) {
        SecureViewSettings.unregisterListener(context, filterListener);
      }

      if (app != null)
      {
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
      }

      return;
    }

    // detachAll also resets the stored device ID to unknown.
    overlay.detachAll(context);

    if (unregisterFilterListener) {
      SecureViewSettings.unregisterListener(context, filterListener);
    }

    if (app != null)
    {
      app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // Focus delegates are released last, after the overlays have been removed.
    releaseFocusCallbacks();
  }
}
