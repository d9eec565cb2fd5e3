/*
 * Converts between dp and pixels using display density; for example, dpToPx turns 10dp at density
 * 2.625 into 26.25, then truncates it to 26.
 */
package webutil

import android.content.Context

class DimensionConverter {
    companion object {
        fun dpToPx(context: Context, dp: Float): Int {
            return (dp * context.resources.displayMetrics.density).toInt()
        }

        fun pxToDp(context: Context, px: Int): Float {
            return px / context.resources.displayMetrics.density;
        }
    }
}
