/*
 * Holds a URL with a mutable package name and payload; toString leaves out the payload.
 */
package com.telsarix.mobileurldetection.vpn.data.model

data class UrlPackageInfo(
    val url: String,
    var pkgName: String = "",
    var payload: Any? = null
) {
    override fun toString(): String {
        return "url: $url, package: $pkgName"
    }
}
