/*
 * Starts the anti-theft action when a service-state broadcast reports the phone as either in or
 * out of service. It does nothing while events are being ignored or the user is not authenticated.
 */
package com.telsarix.v3esandroid.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;

import com.telsarix.v3esandroid.antitheft.AntiTheftAction;
import com.telsarix.v3esandroid.auth.AuthChecker;

public class ATUsimStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A static flag in ATPowerRecevier suppresses all handling while it is set.
		if (ATPowerRecevier.ignoreEvents) return;
		
		int state = intent.getExtras().getInt("state");
		
		if (intent.getAction().equals("android.intent.action.SERVICE_STATE")) {
			
			if (!AuthChecker.isAuthenticated(context)) return;
			
			// STATE_IN_SERVICE, STATE_OUT_OF_SERVICE
			
			if (state == ServiceState.STATE_IN_SERVICE || state == ServiceState.STATE_OUT_OF_SERVICE ) {
				
			    new AntiTheftAction().execute(context);
			}
		}
	}
}
