/*
 * Sits between an activity's window and the callback it already had: install saves the window's
 * current Window.Callback, puts this delegate in its place and starts a KeyboardVisibilityWatcher,
 * and uninstall stops the watcher and restores the saved callback. Every callback is passed
 * straight to the saved one, so nothing may arrive before a successful install. Focus reaches the
 * subclass through onFocusChanged from two sources sharing the focused and suspended flags: real
 * window focus changes, and watcher reports that arrive while the window is focused.
 */
package com.telsarix.enginesdk.secureview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Forwards every window callback to the activity's original callback and reports
 * focus changes, which are held back while the watcher reports its state as set.
 */
abstract class WindowCallbackDelegate implements Window.Callback {
    private static final String TAG = "f";
    /**
     * Last value the window passed in; watcher reports become focus events only while it is true.
     */
    private boolean focused;
    /**
     * Last flag from the watcher; while true, window focus changes still reach the saved callback
     * but not onFocusChanged.
     */
    private boolean suspended;
    /**
     * Callback the window had before install; every forwarding method targets it and uninstall
     * restores it. It is null when install found no callback.
     */
    private Window.Callback wrappedCallback;
    /**
     * Set by install; while null, uninstall skips stopping it.
     */
    private KeyboardVisibilityWatcher watcher;

    @Override
    @TargetApi(11)
    public void onActionModeFinished(ActionMode actionMode) {
        this.wrappedCallback.onActionModeFinished(actionMode);
    }

    @Override
    @TargetApi(11)
    public void onActionModeStarted(ActionMode actionMode) {
        this.wrappedCallback.onActionModeStarted(actionMode);
    }

    @Override
    public void onAttachedToWindow() {
        this.wrappedCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        this.wrappedCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int i, @NonNull Menu menu) {
        return this.wrappedCallback.onCreatePanelMenu(i, menu);
    }

    @Override
    @Nullable
    public View onCreatePanelView(int i) {
        return this.wrappedCallback.onCreatePanelView(i);
    }

    @Override
    public void onDetachedFromWindow() {
        this.wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int i, @NonNull MenuItem menuItem) {
        return this.wrappedCallback.onMenuItemSelected(i, menuItem);
    }

    @Override
    public boolean onMenuOpened(int i, @NonNull Menu menu) {
        return this.wrappedCallback.onMenuOpened(i, menu);
    }

    @Override
    public void onPanelClosed(int i, @NonNull Menu menu) {
        this.wrappedCallback.onPanelClosed(i, menu);
    }

    @Override
    public boolean onPreparePanel(int i, @Nullable View view, @NonNull Menu menu) {
        return this.wrappedCallback.onPreparePanel(i, view, menu);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        this.wrappedCallback.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.wrappedCallback.onWindowFocusChanged(hasFocus);
        // Recorded before the suspended check so a later watcher report knows whether the window
        // is focused.
        this.focused = hasFocus;
        if (!this.suspended) {
            onFocusChanged(hasFocus);
        }
    }

    /**
     * Gets the window's focus value when not suspended, or the inverse of the watcher's flag when
     * that flag changes while focused.
     */
    abstract void onFocusChanged(boolean hasFocus);

    @Override
    public boolean onSearchRequested() {
        return this.wrappedCallback.onSearchRequested();
    }

    @Override
    @Nullable
    @TargetApi(11)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.wrappedCallback.onWindowStartingActionMode(callback);
    }

    @Override
    @TargetApi(23)
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return this.wrappedCallback.onSearchRequested(searchEvent);
    }

    @Override
    @Nullable
    @TargetApi(23)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        return this.wrappedCallback.onWindowStartingActionMode(callback, i);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return this.wrappedCallback.dispatchKeyEvent(keyEvent);
    }

    @Override
    @TargetApi(11)
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return this.wrappedCallback.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return this.wrappedCallback.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return this.wrappedCallback.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return this.wrappedCallback.dispatchTrackballEvent(motionEvent);
    }

    @Override
    @TargetApi(12)
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return this.wrappedCallback.dispatchGenericMotionEvent(motionEvent);
    }
    
    private void attachWatcher(Activity activity) {
        KeyboardVisibilityWatcher keyboardWatcher = new KeyboardVisibilityWatcher() {
            @Override
            void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                // Stored even while unfocused, so a later window focus gain stays unreported until
                // the watcher reports false.
                WindowCallbackDelegate.this.suspended = keyboardVisible;
                if (!WindowCallbackDelegate.this.focused) {
                    return;
                }
                WindowCallbackDelegate delegate = WindowCallbackDelegate.this;
                // Example: while focused, a report of true gives onFocusChanged(false), and a
                // following report of false gives onFocusChanged(true).
                delegate.onFocusChanged(!delegate.suspended);
            }
        };
        // Kept in the field before watching starts so uninstall stops this same instance.
        this.watcher = keyboardWatcher;
        keyboardWatcher.startWatching(activity);
    }

    /**
     * Stops the watcher even when there is nothing to restore; returns -1 if install saved no
     * callback, otherwise 0 after putting the saved callback on the activity's current window.
     */
    int uninstall(Activity activity) {
        KeyboardVisibilityWatcher keyboardVisibilityWatcher = this.watcher;
        if (keyboardVisibilityWatcher != null) {
            keyboardVisibilityWatcher.stopWatching(activity);
        }
        if (this.wrappedCallback == null) {
            return -1;
        }
        activity.getWindow().setCallback(this.wrappedCallback);
        return 0;
    }

    /**
     * Returns -1 without touching the window when the activity has none or its window has no
     * callback, else 0. A second call would read this delegate back as the callback to wrap.
     */
    int install(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return -1;
        }
        Window.Callback callback = window.getCallback();
        this.wrappedCallback = callback;
        if (callback == null) {
            return -1;
        }
        window.setCallback(this);
        attachWatcher(activity);
        return 0;
    }

}
