/*
 * Broadcast receiver that hands every received intent to the given viewServerDyDNS's handleUpdate,
 * with no filtering of its own.
 */
package com.seldetra.vncserverultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DnsUpdateReceiver extends BroadcastReceiver {
	final viewServerDyDNS view;
	
	DnsUpdateReceiver(viewServerDyDNS theview) {
		super();
		view = theview;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		view.handleUpdate(intent);
    }
}
