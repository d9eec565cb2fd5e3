package com.telsarix.v3esandroid.database.entity

/** A package the web filter watches (AppPackageRepository, VpnStatusReceiver). */
data class AppPackageInfo(val packageName: String)
