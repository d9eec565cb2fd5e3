/*
 * Writes the display-cutout mode into window parameters; AntiTheftOverlay calls it only on API 28
 * and later.
 */
package com.telsarix.v3esandroid.antitheft;

import android.view.WindowManager;

public final class WindowCompat {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
