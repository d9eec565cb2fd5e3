package detection

enum class BrowserType(val packageName: String) {
    CHROME("com.android.chrome"),
    SAMSUNG_BROWER("com.sec.android.app.sbrowser"),
    OPERA("com.opera.browser"),
    LINE("jp.naver.line.android"),
    INSTAGRAM("com.instagram.android"),
    FACEBOOK_MESSENGER("com.facebook.orca"),
    FACEBOOK("com.facebook.katana"),
    Y_BROWSER("jp.co.yahoo.android.ybrowser"),
    /**
     * Catch-all entry; fromPackageName never returns it, even for "other".
     */
    OTHER("other");

    companion object {
        /**
         * 패키지명으로 BrowserType 반환
         * 
         * @param packageName 앱의 패키지명
         * @return 해당 패키지명에 매핑되는 BrowserType, 없으면 null
         */
        fun fromPackageName(packageName: String): BrowserType? {
            // Returns null for any unlisted package, including the literal "other".
            return entries.find { it != OTHER && it.packageName == packageName }
        }
    }
}
