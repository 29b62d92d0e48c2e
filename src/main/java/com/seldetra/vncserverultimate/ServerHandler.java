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
		boolean isReturnFinalGood = true;
		
		Log.e("TESTT", "Starting 2: " + settings.type);
		
		if(settings.type.equals("vnc1")) {
			vncServer.running = true;
			vncServer.started = false;
			vncServer.serviceThread = new Thread(new ServerStartTask(vncServer));
			vncServer.serviceThread.start();
			
			isReturnFinalGood = true;
		}
		else if(settings.type.equals("dydns1")) {
			dynDns.sendUpdate("Started Dynamic DNS updates...", "");
			dynDns.running = true;
			
			int intsec = dynDns.settings.updateInterval;
			if(dynDns.settings.updateInterval<=0)
				intsec = 1;
			int inttimesec = 60 * 1000;
			dynDns.timer = new Timer();
			dynDns.timer.schedule(new DnsUpdateTask(dynDns), inttimesec*intsec, inttimesec*intsec);
			
			isReturnFinalGood = true;
		}
		else {
			isReturnFinalGood = false;
		}
		
		return isReturnFinalGood;
	}
	
	public boolean stop() {
		boolean isReturnFinalGood = false;
		
		if(settings.type.equals("vnc1")) {
			isReturnFinalGood = vncServer.stopServer();
		}
		else if(settings.type.equals("dydns1")) {
			isReturnFinalGood = dynDns.stop();
		}
		
		
		return isReturnFinalGood;
	}
	
}
