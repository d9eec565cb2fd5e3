/*
 * Loads legal texts and build info from the app's bundled assets: the build number from an INI
 * file, the open-source notice, and the EULA and terms-of-use files picked by language. The lookup
 * functions scan an asset folder for a file name containing a language suffix and return its
 * relative path. readAssetText then turns that path into HTML-ready text. hasEulaVersionChanged
 * runs the same lookups for English and Korean and compares the results with the file names stored
 * in GuideWizardPrefs.
 */
package com.telsarix.v3esandroid.guidewizard

import F1.IniFileReader
import android.content.Context
import java.io.IOException
import java.util.Locale

object EulaUtils {
    /**
     * Prefix for loading assets by URL; readAssetText instead takes paths relative to the asset
     * root.
     */
    private const val BASE_ASSET_PATH: String = "file:///android_asset/"
    private const val OPEN_SOURCE_DIR: String = "opensource"
    private const val OPEN_SOURCE_NOTICE_FILE: String = "OpenSourceSoftwareLicenseNotice.html"
    private const val EULA_DIR: String = "eula"
    private const val TERMS_OF_USE_DIR: String = "termsofuse"

    @JvmStatic
    fun getBuildNumber(context: Context): String {
        // Stays "0" when BldInfo.ini cannot be opened or load reports failure; only IOException is
        // caught.
        var buildNumber = "0"

        try {
            val iniFileReader = IniFileReader()
            val inputStream = context.assets.open("BldInfo.ini")

            if (iniFileReader.load(inputStream)) {
                val sectionName = "Build"
                val keyName = "BuildNumber"
                val value = iniFileReader.getValue(sectionName, keyName)
                // Keeps the text after the last dot: "1.2.345" gives "345"; with no dot
                // lastIndexOf is -1, so the whole value is kept.
                buildNumber = value!!.substring(value.lastIndexOf('.') + 1)
            }
        } catch (e: IOException) {
        }

        return buildNumber
    }

    @JvmStatic
    fun getOpenSourceText(context: Context): String {
        return readAssetText(context, OPEN_SOURCE_DIR + "/" + OPEN_SOURCE_NOTICE_FILE)
    }

    fun getOpenSourceNoticeUrl(): String {
        // URL form of the same asset that getOpenSourceText reads.
        return BASE_ASSET_PATH + OPEN_SOURCE_DIR + "/" + OPEN_SOURCE_NOTICE_FILE
    }

    fun getLocalizedTermsOfUse(context: Context): String {
        val currentLanguage = Locale.getDefault().language
        return readAssetText(context, findTermsOfUseFile(context, currentLanguage))
    }

    fun findTermsOfUseFile(context: Context, termOfUseLanguage: String): String {
        // Only Korean gets the "kor.txt" match and every other language falls back to English.
        // This suffix is lowercase, unlike in findEulaFile, and contains is case-sensitive.
        val termOfUseLanguageEnd = if (termOfUseLanguage == Locale.KOREAN.language) "kor.txt" else "eng.txt"

        // The first listed name containing the suffix wins. When none does, "" is returned, which
        // readAssetText treats as nothing to read.
        for (fileName in context.assets.list(TERMS_OF_USE_DIR)!!) {
            if (fileName.contains(termOfUseLanguageEnd))
                return TERMS_OF_USE_DIR + "/" + fileName
        }

        return ""
    }

    fun getLocalizedEula(context: Context): String {
        val currentLanguage = Locale.getDefault().language
        val eulaPath = findEulaFile(context, currentLanguage)
        return readAssetText(context, eulaPath)
    }

    fun findEulaFile(context: Context, eulaLanguage: String): String {
        val eulaLanguageEnd = if (eulaLanguage == Locale.KOREAN.language) "KOR.txt" else "ENG.txt"

        for (fileName in context.assets.list(EULA_DIR)!!) {
            if (fileName.contains(eulaLanguageEnd))
                return EULA_DIR + "/" + fileName
        }

        return ""
    }

    // True when any stored EULA or terms file name differs from the bundled asset file names.
    fun hasEulaVersionChanged(context: Context): Boolean {
        // Stored names are null until saved, and null never equals a found path or "", so this
        // returns true before the first save.
        val currentEulaEngFileName = GuideWizardPrefs.getEulaEngFileName(context)
        val newEulaEngFileName = findEulaFile(context, Locale.ENGLISH.language)
        val currentEulaKorFileName = GuideWizardPrefs.getEulaKorFileName(context)
        val newEulaKorFileName = findEulaFile(context, Locale.KOREAN.language)


        val currentPrvcEngFileName = GuideWizardPrefs.getPrivacyEngFileName(context)
        val newPrvcEngFileName = findTermsOfUseFile(context, Locale.ENGLISH.language)
        val currentPrvcKorFileName = GuideWizardPrefs.getPrivacyKorFileName(context)
        val newPrvcKorFileName = findTermsOfUseFile(context, Locale.KOREAN.language)

        return (!currentEulaEngFileName.equals(newEulaEngFileName)
                || !currentEulaKorFileName.equals(newEulaKorFileName)
                || !currentPrvcEngFileName.equals(newPrvcEngFileName)
                || !currentPrvcKorFileName.equals(newPrvcKorFileName))
    }

    // Reads an asset as UTF-8 text and converts newlines to HTML line breaks.
    private fun readAssetText(context: Context, filePath: String?): String {
        var text = ""

        if (filePath != null && filePath != "") {

            try {
                val assetManager = context.assets
                val inputStream = assetManager.open(filePath)
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                text = buffer.toString(charset = Charsets.UTF_8)
                // Each "\n" becomes "<br>" and one more is appended, so "a\nb" becomes
                // "a<br>b<br>". An unreadable asset leaves text as "".
                text = text.replace("\n".toRegex(), "<br>") + "<br>"
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return text
    }
}
