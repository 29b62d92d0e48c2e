/*
 * Tests the serviceAll service: logging for each entry and the log size limit, restart after an
 * error stop, starting and stopping on Wi-Fi changes, starting at launch and at boot, and the
 * Wi-Fi and wake locks chosen from the settings. Server reports are made by calling a VncServer's
 * send methods for a stored entry. The main looper is then idled, so the reports are handled
 * before the checks.
 */
package com.seldetra.vncserverultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logFollowsEachEntrysLoggingAndMaxLogItems() throws Exception {
		ServerEntry all = Ui.entry("All", "vnc1", "1", 5901), none = Ui.entry("None", "vnc1", "1", 5902), errors = Ui.entry("Errors", "vnc1", "1", 5903);
		none.logging = false;
		errors.logErrorsOnly = true;
		Ui.store(all, none, errors);
		viewStart screen = Ui.launch();
		serviceAll service = DataAccess.getInstance().serverService;
		new VncServer(service, all).sendUpdate("update of All", "10.0.0.9");
		new VncServer(service, none).sendLog("error of None", "");
		new VncServer(service, errors).sendUpdate("update of Errors", "");
		new VncServer(service, errors).sendLog("error of Errors", "");
		Ui.idle();
		// The two lines may fall in different seconds.
		assertTrue(Ui.log().matches("(?s).* All: update of All \\(10\\.0\\.0\\.9\\)\n\\d\\d:\\d\\d:\\d\\d Errors: error of Errors"));
		// Only All's update and Errors' error get through: None logs nothing and Errors drops its
		// update. An address is shown in brackets after the text.
		assertEquals(2, service.log.size());
		// The screen's log view shows the same lines.
		assertEquals(Ui.log(), screen.logText.getText().toString());

		new PrefStore(app).setInt("maxlogitems", 100);
		for (int i = 0; i < 120; i++)
			new VncServer(service, all).sendUpdate("line " + i, "");
		Ui.idle();
		assertEquals(100, service.log.size());
		assertTrue(service.log.get(0).endsWith("line 20"));
	}

	@Test
	public void errorStopRestartsOnlyARespawningEntry() throws Exception {
		ServerEntry respawn = Ui.entry("Respawn", "dydns1", "3", 0), once = Ui.entry("Once", "dydns1", "3", 0);
		respawn.respawn = true;
		Ui.store(respawn, once);
		viewStart screen = Ui.launch();
		Ui.entryMenu(screen, 0, 2);
		Ui.entryMenu(screen, 1, 2);
		serviceAll service = DataAccess.getInstance().serverService;
		// Once is listed first and started first, so index 1 holds Respawn's handler.
		ServerHandler first = service.runningServers.get(1);
		new VncServer(service, respawn).sendStopError("Crashed", "");
		new VncServer(service, once).sendStopError("Crashed", "");
		Ui.idle();
		assertEquals(1, service.runningServers.size());
		assertEquals(respawn.uniqueId, service.runningServers.get(0).settings.uniqueId);
		// Respawn was restarted with a new handler, while Once stayed stopped.
		assertNotSame(first, service.runningServers.get(0));
		assertTrue(AppStart.describe(screen).contains("Once | Dynamic DNS - stopped\n  Respawn | Dynamic DNS - running"));
		service.stopAll();
	}

	@Test
	public void wifiAutoStartRunsOnlyOnItsNetwork() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(manager).setConnectionInfo(wifi);
		ServerEntry home = Ui.entry("Home", "dydns1", "1", 0), other = Ui.entry("Other", "dydns1", "1", 0);
		home.wifiAutoStart = other.wifiAutoStart = true;
		// Taken from the manager so it matches the exact form the manager reports, quotes
		// included.
		home.wifiSsid = manager.getConnectionInfo().getSSID();
		other.wifiSsid = "\"OtherNet\"";
		Ui.store(home, other);
		Ui.launch();
		serviceAll service = DataAccess.getInstance().serverService;

		// A connected Wi-Fi broadcast starts only the entry whose SSID matches the current one.
		app.sendBroadcast(network(true));
		Ui.idle();
		assertTrue(service.isRunning(home.uniqueId));
		assertFalse(service.isRunning(other.uniqueId));
		app.sendBroadcast(network(false));
		Ui.idle();
		assertFalse(service.isRunning(home.uniqueId));
		assertTrue(service.runningServers.isEmpty());
	}

	/**
	 * Builds the network-state broadcast carrying a Wi-Fi NetworkInfo that is either connected or
	 * disconnected.
	 */
	static Intent network(boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
	}

	@Test
	public void cleanStartAndBootStartTheirMarkedEntries() throws Exception {
		ServerEntry direct = Ui.entry("Direct", "dydns1", "1", 0), boot = Ui.entry("Boot", "dydns1", "1", 0);
		direct.startDirectly = true;
		boot.startOnBoot = true;
		Ui.store(direct, boot);
		Ui.launch();
		serviceAll service = DataAccess.getInstance().serverService;
		assertTrue(service.isRunning(direct.uniqueId));
		// startDirectly entries run from launch; startOnBoot alone starts nothing here.
		assertFalse(service.isRunning(boot.uniqueId));

		new PrefStore(app).setBoolean("startonboot", true);
		// Cleared so that the next started service is the one the boot receiver asks for.
		shadowOf(app).clearStartedServices();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app).getNextStartedService();
		// Robolectric records started services without running them, so the intent is delivered to
		// the existing service by hand.
		service.onStartCommand(start, 0, 1);
		assertTrue(service.isRunning(boot.uniqueId));
		// Boot also opens the main screen.
		assertEquals(viewStart.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		service.stopAll();
	}

	@Test
	public void locksFollowTheSettings() {
		serviceAll service = Robolectric.buildService(serviceAll.class).create().get();
		// With the default settings the Wi-Fi lock is held and the wake lock is partial; the
		// lock's flags are read by reflection.
		assertTrue(service.wifiLock.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(service.wakeLock, "mFlags"));
		service.onDestroy();
		// onDestroy releases both locks.
		assertFalse(service.wifiLock.isHeld() || service.wakeLock.isHeld());

		PrefStore prefs = new PrefStore(app);
		prefs.setBoolean("keepdevicealivefull", true);
		// Preferences persist between these builds, so each service sees all the settings made so
		// far.
		service = Robolectric.buildService(serviceAll.class).create().get();
		assertEquals(PowerManager.FULL_WAKE_LOCK, (int) ReflectionHelpers.getField(service.wakeLock, "mFlags"));
		prefs.setBoolean("keepwifilock", false);
		prefs.setBoolean("keepdevicealive", false);
		service = Robolectric.buildService(serviceAll.class).create().get();
		// With both keep settings off, no lock is created.
		assertNull(service.wifiLock);
		assertNull(service.wakeLock);
	}
}
