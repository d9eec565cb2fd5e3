package com.telsarix.v3esandroid.webfiltering

/**
 * 웹 필터링 서버 검사 결과 — 리디렉션 URL, 카테고리, 검사한 URL.
 */
data class WebFilteringServerData(
    val redirectUrl: String,
    val category: String?,
    val url:String?
)
