/*
 * Broadcast receiver that turns an ALARM_VIEW_CLOSED intent into an onAlarmClosed call on the
 * listener it was built with.
 */
package com.telsarix.v3esandroid.antitheft.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.antitheft.listener.AlarmClosedListener

class AlarmClosedReceiver(var listener: AlarmClosedListener) : BroadcastReceiver() {

	companion object {
		const val ACTION_ALARM_VIEW_CLOSED = "ALARM_VIEW_CLOSED"
	}

	override fun onReceive(context: Context?, intent: Intent?) {
		// Null intents and any other action fall through and are ignored.
		when (intent?.action) {
			ACTION_ALARM_VIEW_CLOSED -> listener.onAlarmClosed()
		}
	}
}
