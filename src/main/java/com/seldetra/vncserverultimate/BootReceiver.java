package com.seldetra.vncserverultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service as a boot start, and the main screen when "startonboot" is set.
 */
public final class BootReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, serviceAll.class).putExtra("boot", true));
		if (new PrefStore(context).getBoolean("startonboot", false))
			context.startActivity(new Intent(context, viewStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
