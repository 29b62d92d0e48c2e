/*
 * Runnable that shows a message as a long toast using the application context; CommandListener
 * posts it to the server's main-looper handler.
 */
package com.seldetra.vncserverultimate;

import android.widget.Toast;

final class ToastTask implements Runnable {
	final VncServer server;
	
	private final String message;
	
	ToastTask(VncServer theServer, String theMessage) {
		server = theServer;
		message = theMessage;
	}
	
	@Override
	public final void run() {
		Toast.makeText(server.context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
