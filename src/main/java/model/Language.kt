package model

/** Page language of the block page; code is the lang= value. */
enum class Language(val code: String) {
    KR("kr"),
    EN("en")
}
