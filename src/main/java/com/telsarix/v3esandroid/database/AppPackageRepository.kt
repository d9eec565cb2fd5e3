package com.telsarix.v3esandroid.database

import app.browser.BrowserApp
import com.telsarix.v3esandroid.database.entity.AppPackageInfo

/** The packages web filtering covers: the browsers and SNS apps of BrowserApp (VpnStatusReceiver). */
class AppPackageRepository {
    fun getAllPackages(): List<AppPackageInfo> = BrowserApp.values().map { AppPackageInfo(it.packageName) }
}
