/*
 * Forwards each received intent to the service's handleEvent, but only while its running flag is
 * set; other intents are dropped.
 */
package com.seldetra.vncserverultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceEventReceiver extends BroadcastReceiver {
	final serviceAll service;
	
	ServiceEventReceiver(serviceAll theservice) {
		super();
		service = theservice;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if(service.running) {
			service.handleEvent(intent);
		}
    }
}
