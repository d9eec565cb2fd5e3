package com.telsarix.v3esandroid.appblock

/** Settings shared by the app-lock lists. */
object AppBlockConfig {
    /** This app's own package name, set when a list is created. */
    var ownPackageName: String = ""
}
