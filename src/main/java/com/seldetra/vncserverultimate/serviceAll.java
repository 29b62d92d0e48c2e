/*
 * Background service that owns the handlers of running entries and a capped log of their reports.
 * On create it registers for the app's update broadcasts and for wifi state changes, takes wifi
 * and wake locks as the settings say, and starts the entries marked start directly. A start
 * carrying the boot extra also starts the entries marked start on boot. Update broadcasts are
 * logged and may respawn an entry that stopped on error, and wifi changes start or stop wifi-bound
 * entries. After each of these, the shared list in DataAccess is reloaded so the main screen shows
 * the new running states.
 */
package com.seldetra.vncserverultimate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Runs the entries in the background and keeps the log of what they report.
 */
public class serviceAll extends Service {
	/**
	 * True from onCreate until onDestroy.
	 */
	boolean running = false;
	/**
	 * startMarked and handleEvent add an entry here only when isRunning is false for it.
	 */
	public ArrayList<ServerHandler> runningServers = new ArrayList<ServerHandler>();
	/**
	 * Formatted report lines, oldest first, trimmed to the maxlogitems setting in handleMessage.
	 */
	public ArrayList<String> log = new ArrayList<String>();

	ServiceMessageReceiver messageReceiver = new ServiceMessageReceiver(this);
	ServiceEventReceiver eventReceiver = new ServiceEventReceiver(this);
	WifiManager.WifiLock wifiLock = null;
	PowerManager.WakeLock wakeLock = null;
	PrefStore prefs;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		prefs = new PrefStore(this);

		// The action is the package_name string plus "update", the same action viewServerDyDNS
		// listens on.
		registerReceiver(messageReceiver, new IntentFilter(getResources().getString(R.string.package_name) + "update"));
		registerReceiver(eventReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

		if (prefs.getBoolean("keepwifilock", true)) {
			// Both locks default to on when the settings were never stored. The full wake lock is
			// used only when keepdevicealivefull is set.
			wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "vncserverultimate");
			wifiLock.acquire();
		}
		if (prefs.getBoolean("keepdevicealive", true)) {
			int level = prefs.getBoolean("keepdevicealivefull", false) ? PowerManager.FULL_WAKE_LOCK : PowerManager.PARTIAL_WAKE_LOCK;
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(level, "vncserverultimate:service");
			wakeLock.acquire();
		}

		// A fresh service starts only the entries marked start directly here; boot starts come
		// from onStartCommand.
		startMarked(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// BootReceiver sends the boot extra. For a new service onCreate has already run its pass,
		// and entries it started are skipped here by isRunning.
		if (intent != null && intent.getBooleanExtra("boot", false))
			startMarked(true);
		// START_STICKY asks the system to recreate the service after it is killed, and it then
		// delivers a null intent, hence the null check.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		// Handlers are stopped before the receivers go. Each lock is released only while held,
		// because releasing an unheld lock throws.
		stopAll();
		unregisterReceiver(messageReceiver);
		unregisterReceiver(eventReceiver);
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	/**
	 * The servers reuse one intent for all their reports and send them from their own threads:
	 * each report goes out as a copy of the intent as it is now.
	 */
	@Override
	public void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}

	/** Starts the stopped entries marked "start on boot" (boot) or "start directly" (clean start). */
	void startMarked(boolean boot) {
		for (ServerEntry entry : ServerStorage.loadServerList(this).servers) {
			// Example: at boot, an entry with startOnBoot set that is not yet running starts,
			// while one with only startDirectly set is skipped.
			if ((boot ? entry.startOnBoot : entry.startDirectly) && !isRunning(entry.uniqueId))
				startServer(entry);
		}
		DataAccess.getInstance().reloadServers(this);
	}

	void startServer(ServerEntry entry) {
		ServerHandler handler = new ServerHandler(this, entry);
		// isRunning reads the started server's own running flag, so merely being listed does not
		// make an entry count as running.
		handler.start();
		runningServers.add(handler);
	}

	void stopServer(String uniqueId) {
		// Removing through the iterator lets every handler with this id be stopped in one pass.
		for (Iterator<ServerHandler> iter = runningServers.iterator(); iter.hasNext(); ) {
			ServerHandler handler = iter.next();
			if (handler.settings.uniqueId.equals(uniqueId)) {
				handler.stop();
				iter.remove();
			}
		}
	}

	void stopAll() {
		for (ServerHandler handler : runningServers)
			handler.stop();
		runningServers.clear();
	}

	/** An entry runs while one of its handlers is here and has not stopped by itself. */
	boolean isRunning(String uniqueId) {
		for (ServerHandler handler : runningServers) {
			// A handler holds either a VNC server or a dynamic-DNS updater: when vncServer is
			// null, dynDns is read. A handler whose flag went false stays listed until stopServer,
			// stopAll or an error_stop report removes it.
			if (handler.settings.uniqueId.equals(uniqueId) && (handler.vncServer != null ? handler.vncServer.running : handler.dynDns.running))
				return true;
		}
		return false;
	}

	ServerEntry findEntry(String uniqueId) {
		// Searches the shared DataAccess list, not the stored file, so an entry saved but not yet
		// reloaded is not found.
		for (ServerEntry entry : DataAccess.getInstance().servers) {
			if (entry.uniqueId.equals(uniqueId))
				return entry;
		}
		return null;
	}

	/** An update broadcast from a running entry: log it as the entry asks, and restart it after an error stop when it respawns. */
	void handleMessage(Intent intent) {
		String uniqueId = intent.getStringExtra("server_uniqueid");
		String dataType = intent.getStringExtra("data_type");
		boolean error = "error".equals(dataType) || "error_stop".equals(dataType);
		ServerEntry entry = findEntry(uniqueId);

		// Reports with an unknown id are always logged. Otherwise logging must be on, and with
		// errors-only set only error and error_stop pass, so an ordinary report from such an entry
		// is dropped.
		if (entry == null || (entry.logging && (!entry.logErrorsOnly || error))) {
			String ip = intent.getStringExtra("connection_ip");
			log.add(new SimpleDateFormat("HH:mm:ss").format(new Date(intent.getLongExtra("time", 0))) + " "
					+ intent.getStringExtra("server_name") + ": " + intent.getStringExtra("data_message")
					+ (ip == null || ip.equals("") ? "" : " (" + ip + ")"));
			int max = prefs.getInt("maxlogitems", 500);
			while (log.size() > max)
				log.remove(0);
		}

		if ("error_stop".equals(dataType) && entry != null) {
			// The handlers of this entry are removed without calling stop, since the entry
			// reported its own stop; a respawn then adds one fresh handler.
			for (Iterator<ServerHandler> iter = runningServers.iterator(); iter.hasNext(); ) {
				if (iter.next().settings.uniqueId.equals(uniqueId))
					iter.remove();
			}
			if (entry.respawn)
				startServer(entry);
		}
		DataAccess.getInstance().reloadServers(this);
	}

	/** A wifi network change: the entries with wifi auto-start run only on their own network. */
	void handleEvent(Intent intent) {
		NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// Counts as connected only when the broadcast's network info says connected and a current
		// wifi connection info exists.
		boolean connected = network != null && network.isConnected() && wifi != null;
		for (ServerEntry entry : ServerStorage.loadServerList(this).servers) {
			if (!entry.wifiAutoStart)
				continue;
			// wifiSsid is compared with equals against the SSID and the BSSID exactly as
			// WifiManager reports them.
			boolean onItsNetwork = connected && (entry.wifiSsid.equals(wifi.getSSID()) || entry.wifiSsid.equals(wifi.getBSSID()));
			// Example: on joining the matching network a stopped entry starts. On leaving it or
			// losing wifi a running one stops, even one that was started by hand.
			if (onItsNetwork && !isRunning(entry.uniqueId))
				startServer(entry);
			else if (!onItsNetwork && isRunning(entry.uniqueId))
				stopServer(entry.uniqueId);
		}
		DataAccess.getInstance().reloadServers(this);
	}
}
