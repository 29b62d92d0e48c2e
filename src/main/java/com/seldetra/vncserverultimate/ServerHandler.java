/*
 * Wraps one server entry and, by its type string, builds either a VncServer ("vnc1") or a
 * DynDnsUpdater ("dydns1"). start runs the VNC start-up on a new thread or schedules repeated DNS
 * updates on a Timer. stop delegates to the matching object. Any other type leaves both null, and
 * both methods return false.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.util.Log;

import java.util.Timer;

public final class ServerHandler {
	public Context context;
	public ServerEntry settings;
	
	public VncServer vncServer;
	public DynDnsUpdater dynDns;
	
	public ServerHandler(Context theContext, ServerEntry theSettings) {
		context = theContext;
		settings = theSettings;
		
		if(settings.type.equals("vnc1"))
			vncServer = new VncServer(context, settings);
		else if(settings.type.equals("dydns1"))
			dynDns = new DynDnsUpdater(context, settings);
	}

	public boolean start() {
		boolean success = true;
		
		Log.e("TESTT", "Starting 2: " + settings.type);
		
		if(settings.type.equals("vnc1")) {
			vncServer.running = true;
			vncServer.started = false;
			// True is returned once the thread starts; the real outcome arrives later through the
			// server's broadcasts.
			vncServer.serviceThread = new Thread(new ServerStartTask(vncServer));
			vncServer.serviceThread.start();
			
			success = true;
		}
		else if(settings.type.equals("dydns1")) {
			dynDns.sendUpdate("Started Dynamic DNS updates...", "");
			dynDns.running = true;
			
			int intervalMinutes = dynDns.settings.updateInterval;
			if(dynDns.settings.updateInterval<=0)
				intervalMinutes = 1;
			int millisPerMinute = 60 * 1000;
			dynDns.timer = new Timer();
			// The first update waits one full interval, e.g. 5 minutes gives a 300000 ms delay and
			// period.
			dynDns.timer.schedule(new DnsUpdateTask(dynDns), millisPerMinute*intervalMinutes, millisPerMinute*intervalMinutes);
			
			success = true;
		}
		else {
			success = false;
		}
		
		return success;
	}
	
	public boolean stop() {
		boolean success = false;
		
		if(settings.type.equals("vnc1")) {
			success = vncServer.stopServer();
		}
		else if(settings.type.equals("dydns1")) {
			success = dynDns.stop();
		}
		
		
		return success;
	}
	
}
