/*
 * Puts a given string on the system clipboard through the older text ClipboardManager, as a
 * Runnable that CommandListener posts to the VNC server's main-looper handler.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.text.ClipboardManager;

final class ClipboardCopyTask implements Runnable {
	final VncServer server;
	private final String text;
	
	ClipboardCopyTask(VncServer theServer, String theText) {
		server = theServer;
		text = theText;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		ClipboardManager clipboard = (ClipboardManager)server.context.getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setText(text);
	}
}
