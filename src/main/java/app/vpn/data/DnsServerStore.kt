package app.vpn.data

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes

/**
 * Prefernce 를 이용하여 dnsServer 를 설정한다.
 */
internal class DnsServerStore(@StringRes private val stringResId: Int) {

    /**
     * Cached after the first lookup. Later calls reuse it whatever context they pass.
     */
    private var preferences: SharedPreferences? = null

    /**
     * thread safety 를 보장하기 위한 변수
     */
    private val lock = Any()

    /**
     * Preference 를 획득.
     */
    private fun getPreferences(context: Context) =
        preferences ?: context.getSharedPreferences(context.getString(stringResId), Context.MODE_PRIVATE).apply {
            preferences = this
        }

    /**
     * Dns server 목록을 ; 구분자로 구분
     */
    private fun List<String>.joinServers() = joinToString(separator = ";")

    /**
     * ;로 구분자를 구분
     */
    private fun String.splitServers() =
        when {
            // A blank stored value gives an empty list. Blank entries between separators are
            // dropped, but kept entries are not trimmed.
            trim().isEmpty() -> emptyList()
            else -> split(";").filter { value -> value.trim().isNotEmpty() }
        }


    /**
     * dnsServer 값을 목록으로 리턴
     */
    fun getDnsServers(context: Context) : MutableList<String> {
        synchronized(lock) {
            return getPreferences(context)
                .getString("dnsServer", "")
                .orEmpty()
                .splitServers()
                .toMutableList()
        }
    }

    /**
     * dnsServer 값을 변경
     */
    fun setDnsServers(context: Context, dnsServers: List<String>) {
        synchronized(lock) {
            val preferences = getPreferences(context).edit()
            // A server string that itself contains ";" comes back as several entries on the next
            // read.
            val value = dnsServers.joinServers()
            preferences.putString("dnsServer", value)
            preferences.apply()
        }
    }
}
