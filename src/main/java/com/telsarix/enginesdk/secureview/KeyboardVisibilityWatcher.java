/*
 * Infers soft keyboard visibility from changes in the height of an activity window's visible
 * display frame. startWatching installs a global layout listener on the decor view. On each layout
 * pass, the listener compares the new visible height to the previous one: a shrink of more than
 * 150 is reported as shown, and a growth of more than 150 as hidden. stopWatching removes only the
 * listener stored by the most recent startWatching, so the two calls should be paired on the same
 * activity.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

abstract class KeyboardVisibilityWatcher {
    private static final int keyboardHeightThreshold = 150;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    abstract void onKeyboardVisibilityChanged(boolean keyboardVisible);

    void startWatching(final Activity activity) {
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // Starts at 0, so the first layout pass only sets the baseline from the visible frame.
            private int previousHeight = 0;

            public void onGlobalLayout() {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(this.visibleFrame);
                int layoutHeight = this.visibleFrame.height();
                if (this.previousHeight == 0) {
                    this.previousHeight = layoutHeight;
                    return;
                }
                // Example: going from 1800 to 1000 is a drop of 800, which exceeds 150, so true is
                // reported. A change of 150 or less reports nothing but still moves the baseline.
                if (this.previousHeight > layoutHeight + keyboardHeightThreshold) {
                    KeyboardVisibilityWatcher.this.onKeyboardVisibilityChanged(true);
                } else if (this.previousHeight + keyboardHeightThreshold < layoutHeight) {
                    KeyboardVisibilityWatcher.this.onKeyboardVisibilityChanged(false);
                }
                this.previousHeight = layoutHeight;
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    void stopWatching(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
