/*
 * Holds the client's constants and picks the server URL. getServerUrl returns production for an
 * empty code. Otherwise it lets AppUtils.parseRegion choose staging or JP, and any other region
 * also maps to production. The remaining members are fixed values: query key prefixes that already
 * end in '=', language codes, result levels, and request paths.
 */
package com.telsarix.msgclient

class MsgConfig {
    companion object {
        private const val PROD_BASE_URL = "https://message.example"
        private const val STG_BASE_URL = "https://message-stg.example"
        private const val JP_BASE_URL = "https://message-jp.example"

        fun getServerUrl(aCode: String): String {
            if (aCode.isEmpty()) {
                return PROD_BASE_URL
            }

            val serverType = AppUtils.parseRegion(aCode)

            return when (serverType) {
                ServerRegion.STG -> STG_BASE_URL
                ServerRegion.JP -> JP_BASE_URL
                else -> PROD_BASE_URL
            }
        }

        const val API_VERSION = "2.3"

        /**
         * Same length as the literal 32 used to truncate the key in
         * ClientInfoProvider.buildMessageDigest.
         */
        const val KEY_LENGTH = 32

        const val TIMEOUT_MS = 5_000L

        const val ANALYZE_PATH = "/msg_analyze.do"
        const val VPN_BLOCK_PATH = "/filt_vpn_bloc.do"

        const val DEFAULT_CLIENT_KEY = "0000000000000000000000000000000000000000"

        const val RN_PREFIX = "RN="
        const val RT_PREFIX = "RT="
        const val PI_PREFIX = "PI="
        const val PV_PREFIX = "PV="
        const val MD_PREFIX = "MD="
        const val PJ_PREFIX = "PJ="
        const val LANG_PREFIX = "lang="
        const val CA_PREFIX = "CA="

        const val LANG_KR = "kr"
        const val LANG_EN = "en"

        const val RESULT_NONE = 0
        const val RESULT_PASS = 1
        const val RESULT_SAFE = 2
        const val RESULT_WARN = 3
        /**
         * RESULT_BLOCK aliases RESULT_WARN, so both equal 3 and cannot be told apart by value.
         */
        const val RESULT_BLOCK = RESULT_WARN
        const val RESULT_OTHER = 4

        const val PARAM_SEPARATOR = "&"
        const val QUERY_START = "?"
        /**
         * A regex-escaped pipe, meant for a Regex split; a plain string split would look for a
         * backslash followed by a pipe.
         */
        const val DELIMITER_PATTERN = "\\|"
    }
}
