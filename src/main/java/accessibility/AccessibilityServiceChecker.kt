/*
 * Tells whether one of this app's accessibility service classes is enabled in the system, and
 * opens the system accessibility settings screen.
 */
package accessibility

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import app.log.NoOpLogWriter
import detection.LogCategory

class AccessibilityServiceChecker {
    fun <T : AccessibilityService> isServiceEnabled(context: Context, className: Class<T>) =
        isServiceEnabledByName(context, className.name)

    fun isServiceEnabledByName(context: Context, className: String): Boolean {
        val am =
            context.applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            .forEach {
                val service = it.resolveInfo.serviceInfo
                // A match needs this app's package as well as the class name, so a service with
                // the same name in another app does not count. The method returns true on the
                // first match and false when the list is empty.
                if (service.packageName == context.applicationContext.packageName && service.name == className)
                    return true
            }

        return false
    }

    fun openAccessibilitySettings(context: Context): Unit =
        with(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) {
            try {
                context.startActivity(this)
            } catch (e: Exception) {
                // If the first start throws, as it can from a context that is not an activity, the
                // same intent is retried with a new-task flag. A second failure is logged and
                // never rethrown.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(this)
                } catch (exe: Exception) {
                    NoOpLogWriter.error(
                        LogCategory.ACCESSIBILITY, exe.message ?: "some thing error", exe
                    )
                }
            }
        }
}
