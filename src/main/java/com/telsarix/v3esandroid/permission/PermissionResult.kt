package com.telsarix.v3esandroid.permission

class PermissionResult {
    private var resultCode: Int = RESULT_REQUEST_ALL
    var permissions: ArrayList<PermissionType>? = null

    /**
     * Required types collapse into one item. Example: for [STORAGE, PHONE_STATE, GPS] with the
     * first two required, remaining is 3 - 2 + 1 = 2, which gives RESULT_REQUEST_ALL. A null or
     * empty list gives RESULT_OK.
     */
    fun computeResultCode(): Int {
        val items = permissions ?: return RESULT_OK

        var code = RESULT_OK
        var remaining = items.size
        var hasRequired = false

        // Required permissions together count as one item.
        for (item in items) {
            if (item.isRequired()) {
                remaining--
                hasRequired = true
            }
        }

        if (hasRequired) remaining++

        // Determine result based on how many permissions still need requesting.
        if (remaining > 0) {
            code = when {
                remaining > 1 -> RESULT_REQUEST_ALL          // multiple missing
                // remaining is 1 here, so this branch is reached only when every item is required.
                hasRequired -> RESULT_REQUEST_PARTIAL        // only required ones missing
                else -> RESULT_REQUEST_SINGLE                // one optional missing
            }
        }

        resultCode = code
        return code
    }

    companion object {
        const val RESULT_OK = 1000                // Nothing missing.
        const val RESULT_REQUEST_ALL = 1001       // More than one item missing.
        const val RESULT_REQUEST_PARTIAL = 1002   // Only required permissions missing.
        const val RESULT_REQUEST_SINGLE = 1003    // A single optional permission missing.
    }
}
