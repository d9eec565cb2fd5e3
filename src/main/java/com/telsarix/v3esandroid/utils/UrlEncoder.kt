/*
 * URL-encodes text as UTF-8. It returns the initial single-space value instead when text is null
 * or empty, or when encoding throws.
 */
package com.telsarix.v3esandroid.utils

import android.text.TextUtils
import java.net.URLEncoder

class UrlEncoder {
    companion object Helper {
        fun encode2(text: String?): String {
            var encoded = " "
            try {
                if (!TextUtils.isEmpty(text)) {
                    encoded = URLEncoder.encode(text, "UTF-8")
                }
            } catch (_: Exception) {
            }
            return encoded
        }
    }
}
