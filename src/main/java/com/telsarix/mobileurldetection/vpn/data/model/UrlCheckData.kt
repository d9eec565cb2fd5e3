/*
 * Holds one URL check result: the URL, block type, provider, optional redirect and a tm value.
 */
package com.telsarix.mobileurldetection.vpn.data.model

data class UrlCheckData(
    val tm: Long,
    val url: String,
    val blockType: String,
    val provider: String,
    val redirectUrl: String?,
)
