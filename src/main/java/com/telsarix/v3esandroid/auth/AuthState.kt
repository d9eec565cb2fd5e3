/*
 * Reads and writes authentication, payment and notification-icon state through SettingsStore,
 * creating a new store on every call, so nothing is held in this object between calls.
 * saveAuthResult stores a result code together with the time it was saved. isAuthSuccessful
 * compares the stored code with one specific value, and when nothing is stored the default code
 * does not match it. The two icon checks read the same string key, whose default is "M".
 */
package com.telsarix.v3esandroid.auth

import android.content.Context
import com.telsarix.v3esandroid.settingmgr.SettingsStore

object AuthState {
    const val STATE_ZERO = 0
    const val STATE_ONE = 1
    const val STATE_TWO = 2
    const val STATE_THREE = 3
    const val NOTI_ICON_ON = 1
    const val NOTI_ICON_OFF = 0
    const val NOTI_ICON_MODE_FLAG = 1

    @JvmStatic
    fun getRemainingDays(
        aContext: Context
    ): Int {
        // -1 is returned until a remaining-days value has been saved under this key.
        return SettingsStore(aContext).getInt("preference_remaining_dyas", -1)
    }

    @JvmStatic
    fun saveRemainingDays(
        aContext: Context,
        aRemainingDays: Int
    ) {
        SettingsStore(aContext).putInt("preference_remaining_dyas", aRemainingDays)
    }

    @JvmStatic
    fun getLastAuthResult(
        context: Context
    ): Int {
        return SettingsStore(context).getInt("lastresultauth", 0x48)
    }

    @JvmStatic
    fun saveAuthResult(
        context: Context,
        lastResultAuth: Int
    ) {
        SettingsStore(context).apply {
            putInt("lastresultauth", lastResultAuth)
            // The save time is stored in epoch milliseconds from the system clock, right after the
            // result code.
            putLong("lasttimeauth", System.currentTimeMillis())
        }
    }

    @JvmStatic
    fun isAuthSuccessful(
        aContext: Context
    ): Boolean {
        return getLastAuthResult(aContext) == 0x34
    }

    @JvmStatic
    fun isPaymentEnabled(
        aContext: Context
    ): Boolean {
        val store = SettingsStore(aContext)
        // Both conditions must hold. With neither key stored, the payment type defaults to 1, so
        // this returns false.
        return store.getInt("preference_payment_type", 1) != 1 &&
                store.getInt("preference_enable_payment", 1) == 1
    }

    @JvmStatic
    fun isNotiIconYes(
        aContext: Context
    ): Boolean {
        // "Y" and "M" exclude each other for one stored value. Any other value, such as "N", makes
        // both icon checks false.
        return SettingsStore(aContext).getStringValue("preference_noti_icon_state_use", "M") == "Y"
    }

    @JvmStatic
    fun isNotiIconMode(
        aContext: Context
    ): Boolean {
        return SettingsStore(aContext).getStringValue("preference_noti_icon_state_use", "M") == "M"
    }
}
