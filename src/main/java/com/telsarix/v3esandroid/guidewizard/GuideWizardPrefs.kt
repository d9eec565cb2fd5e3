/*
 * Stores the guide wizard's EULA state under fixed SettingsStore keys: an agreement flag, a
 * version string, and English and Korean file names for the EULA and the privacy text. Each getter
 * and setter builds its own SettingsStore from the context and touches one key.
 * EulaUtils.hasEulaVersionChanged compares the stored file names with the names found in the
 * assets, checking the privacy ones against the terms-of-use folder.
 */
package com.telsarix.v3esandroid.guidewizard

import android.content.Context
import com.telsarix.v3esandroid.settingmgr.SettingsStore

object GuideWizardPrefs {
    @JvmStatic fun getEulaAgreed(context: Context): Boolean {
        // Defaults to false until setEulaAgreed stores a value.
        return SettingsStore(context).getBoolean("eula_agree_state", false)
    }

    @JvmStatic fun getEulaVersion(context: Context): String? {
        // Returns null when no version was ever stored; setEulaVersion also accepts null.
        return SettingsStore(context).getString("eula_version", null)
    }

    @JvmStatic fun getEulaEngFileName(context: Context): String? {
        // Null until set, which hasEulaVersionChanged reads as a change.
        return SettingsStore(context).getString("eula_eng_filename", null)
    }

    @JvmStatic fun getPrivacyEngFileName(context: Context): String? {
        return SettingsStore(context).getString("privacy_eng_filename", null)
    }

    @JvmStatic fun getEulaKorFileName(context: Context): String? {
        return SettingsStore(context).getString("eula_kor_filename", null)
    }

    @JvmStatic fun getPrivacyKorFileName(context: Context): String? {
        return SettingsStore(context).getString("privacy_kor_filename", null)
    }

    @JvmStatic fun setEulaAgreed(context: Context, eulaAgreed: Boolean) {
        SettingsStore(context).putBoolean("eula_agree_state", eulaAgreed)
    }

    @JvmStatic fun setEulaEngFileName(context: Context, eulaFileName: String) {
        SettingsStore(context).putString("eula_eng_filename", eulaFileName)
    }

    @JvmStatic fun setEulaKorFileName(context: Context, eulaFileName: String) {
        SettingsStore(context).putString("eula_kor_filename", eulaFileName)
    }

    @JvmStatic fun setPrivacyEngFileName(context: Context, privacyFileName: String) {
        SettingsStore(context).putString("privacy_eng_filename", privacyFileName)
    }

    @JvmStatic fun setPrivacyKorFileName(context: Context, privacyFileName: String) {
        SettingsStore(context).putString("privacy_kor_filename", privacyFileName)
    }

    @JvmStatic fun setEulaVersion(context: Context, eulaVersion: String?) {
        SettingsStore(context).putString("eula_version", eulaVersion)
    }
}
