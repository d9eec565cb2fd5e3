/*
 * Maps known app package names to enum constants and lets callers test or look up a package name
 * against them; a null name always yields false or null.
 */
package app.browser

enum class BrowserApp(val packageName: String) {
    CHROME("com.android.chrome"),
    LINE("jp.naver.line.android"),
    FACEBOOK("com.facebook.katana"),
    FACEBOOK_MESSENGER("com.facebook.orca"),
    INSTAGRAM("com.instagram.android"),
    TWITTER("com.twitter.android"),
    SAMSUNG_BROWER("com.sec.android.app.sbrowser"),
    OPERA("com.opera.browser")
    ;

    companion object {
        @JvmStatic
        fun containsPackage(packageName: String?): Boolean {
            if (packageName == null) {
                return false
            }

            return values().any {
                it.packageName == packageName
            }
        }

        @JvmStatic
        fun findByPackage(packageName: String?): BrowserApp? {
            if (packageName == null) {
                return null
            }

            // The comparison is exact and case-sensitive, and the first constant in declaration
            // order that matches is returned, or null if none does.
            return values().find {
                it.packageName == packageName
            }
        }
    }
}
