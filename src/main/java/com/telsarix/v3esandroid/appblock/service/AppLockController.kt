package com.telsarix.v3esandroid.appblock.service

/** What each lock service does on its own: watching the foreground app and showing the lock. */
interface AppLockController {
    fun setLockEnabled(enabled: Boolean)
    fun checkForegroundApp()
    fun isOverlayShown(): Boolean
    fun startWatching()
    fun stopWatching()
    fun stopMonitoring()
    fun persistState()
}
