package com.telsarix.v3esandroid.appblock

/**
 * States of the block screen, held in AppBlockLifecycleCallbacks.blockState: initial (nothing shown
 * yet), showing (launch requested, activity not yet created), locked (block activity created or
 * started), stopped and destroyed.
 */
object LockMode {
    private const val INITIAL = 0
    private const val SHOWING = 1
    private const val LOCKED = 2
    private const val STOPPED = 3
    private const val DESTROYED = 4

    fun initialState(): Int = INITIAL
    fun showingState(): Int = SHOWING
    fun lockedState(): Int = LOCKED
    fun stoppedState(): Int = STOPPED
    fun destroyedState(): Int = DESTROYED

    /** Set right after the lock screen is launched: the screen is on its way (showing). */
    fun modeA(): Int = showingState()

    /** The block screen has gone away (destroyed). */
    fun modeB(): Int = destroyedState()
}
