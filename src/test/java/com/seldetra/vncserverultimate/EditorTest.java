/*
 * Exercises the VNC server editor and the settings screen as Robolectric activities. The tests
 * cover adding and editing entries, the checks that refuse a save, the port and Wi-Fi helper
 * buttons, the stored settings, and moving the server list between the app's files directory and
 * external storage. Results are read from the dialog message, from whether the activity finishes,
 * and from the list reloaded from storage.
 */
package com.seldetra.vncserverultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The VNC server editor and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * Builds a VNC editor directly with an empty _server_uniqueid, so it edits a new entry; this
	 * skips the Add menu and its check that allows only one VNC server.
	 */
	static viewServerVNC newEditor() {
		return Robolectric.buildActivity(viewServerVNC.class, new Intent().putExtra("_server_uniqueid", "")).setup().get();
	}

	@Test
	public void addSavesNewServersAndOnlyOneOfTheVncType() throws Exception {
		viewStart screen = Ui.launch();
		DataAccess.getInstance().isFreeVersion = false;
		Ui.tap(screen.getWindow().getDecorView(), "Add");
		// Menu item 1 of the Add popup opens the VNC editor.
		Ui.choose(1);
		viewServerVNC editor = Ui.opened(screen);
		assertEquals("", editor.serverId);
		Ui.type(editor.et_servername, "Alpha");
		editor.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());

		Ui.tap(screen.getWindow().getDecorView(), "Add");
		Ui.choose(1);
		// With one VNC entry stored, choosing item 1 again starts no activity and only shows the
		// message.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(Ui.message().startsWith("At this moment it is not possible to run two servers"));

		viewServerVNC second = newEditor();
		Ui.type(second.et_servername, "Beta");
		// An empty port is checked as 5901, and so it is stored.
		Ui.type(second.et_portnumber, "");
		// saveServer validates and stores without going through the back-button dialog.
		second.saveServer();
		assertEquals(2, Ui.stored().size());
		assertEquals(5901, Ui.stored().get(1).port);
		// Beta's port 5901 differs from Alpha's, so the used-port check lets it through.
		assertNotEquals(Ui.stored().get(0).port, Ui.stored().get(1).port);
		assertEquals("Alpha", DataAccess.getInstance().servers.get(0).name);
		assertEquals("Beta", DataAccess.getInstance().servers.get(1).name);
	}

	@Test
	public void saveRefusesEachInvalidValueAndStoresNothing() throws Exception {
		Ui.launch();
		DataAccess.getInstance().isFreeVersion = false;
		viewServerVNC first = newEditor();
		Ui.type(first.et_servername, "Alpha");
		first.saveServer();
		String usedPort = String.valueOf(Ui.stored().get(0).port);

		// Each row holds a name, a port and the start of the expected message: an empty name,
		// Alpha in other case, the name Wifi, a port above 65535, and Alpha's own port.
		String[][] cases = {
			{"", "1234", "You need to fill in a name for the server."},
			{"ALPHA", "1234", "The name for the server is already in use or not allowed."},
			{"Wifi", "1234", "The name for the server is already in use or not allowed."},
			{"Beta", "70000", "The port you entered is not valid"},
			{"Beta", usedPort, "The port you entered is already in use by another server, try another one."}};
		// One editor is reused for every case, so each refusal must leave it open for the next
		// values.
		viewServerVNC editor = newEditor();
		for (String[] c : cases) {
			Ui.type(editor.et_servername, c[0]);
			Ui.type(editor.et_portnumber, c[1]);
			editor.saveServer();
			assertTrue(c[2], Ui.message().startsWith(c[2]));
			assertFalse(editor.isFinishing());
			// No refused save reaches storage; the list still holds only Alpha.
			assertEquals(1, Ui.stored().size());
		}
	}

	@Test
	public void editLoadsStoredValuesAndBackAsksToSave() throws Exception {
		ServerEntry stored = Ui.entry("Alpha", "vnc1", "2", 5901);
		stored.vibrate = true;
		Ui.store(stored);
		viewStart screen = Ui.launch();
		Ui.entryMenu(screen, 0, 1);
		viewServerVNC editor = Ui.opened(screen);
		assertEquals("Alpha", editor.et_servername.getText().toString());
		assertTrue(editor.cb_vibrate.isChecked());
		// The stored server version "2" is loaded into serverTypeValue.
		assertEquals("2", editor.serverTypeValue);

		Ui.type(editor.et_servername, "Gamma");
		editor.onBackPressed();
		assertEquals("Do you want to save the settings?", Ui.message());
		// The negative answer closes the editor without saving, so the stored name stays Alpha.
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
		assertEquals("Alpha", Ui.stored().get(0).name);

		Ui.entryMenu(screen, 0, 1);
		editor = Ui.opened(screen);
		Ui.type(editor.et_servername, "Gamma");
		editor.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Gamma", Ui.stored().get(0).name);
		// Saving keeps the fields that were not touched in the editor, here vibrate.
		assertTrue(Ui.stored().get(0).vibrate);

		// On a device with root, checking "Execute as root" is a change to save too.
		Ui.entryMenu(screen, 0, 1);
		editor = Ui.opened(screen);
		editor.canroot = true;
		editor.cb_executeAsRoot.setChecked(true);
		editor.onBackPressed();
		// A change is pending, so back shows the save question instead of finishing.
		assertFalse(editor.isFinishing());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// Running as root is stored as the shell su.
		assertEquals("su", Ui.stored().get(0).shell);
	}

	@Test
	public void buttonsFillARandomPortAndTheCurrentWifiNetwork() throws Exception {
		Ui.launch();
		// Robolectric's Wi-Fi shadows report this SSID and BSSID as the current connection.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf(wifi).setBSSID("00:11:22:33:44:55");
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(manager).setConnectionInfo(wifi);

		viewServerVNC editor = newEditor();
		String before = editor.et_portnumber.getText().toString();
		Ui.tap(editor.tabContent, "Get random port");
		int port = Integer.parseInt(editor.et_portnumber.getText().toString());
		// The random port must be positive and differ from the field's previous value.
		assertTrue(port > 0 && !String.valueOf(port).equals(before));

		editor.cb_wifiautostart.setChecked(true);
		Ui.tap(editor.tabContent, "Get current SSID");
		// The SSID is compared with what the manager returns, since Android may wrap an SSID in
		// quotes.
		assertEquals(manager.getConnectionInfo().getSSID(), editor.et_wifissid.getText().toString());
		Ui.tap(editor.tabContent, "Get current BSSID");
		// Both buttons fill the same field, so the BSSID replaces the SSID.
		assertEquals("00:11:22:33:44:55", editor.et_wifissid.getText().toString());
	}

	@Test
	public void settingsSaveMaxLogItemsInRangeOnly() throws Exception {
		viewStart screen = Ui.launch();
		Ui.tap(screen.getWindow().getDecorView(), "Settings");
		viewSettings settings = Ui.opened(screen);
		Ui.type(settings.et_maxloglines, "50");
		settings.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// 50 is below the allowed 100 to 1000000, so nothing is saved and the preference still
		// reads as its default, 500.
		assertEquals("Please enter a value between 100-1000000 for the maximum amount of log items.", Ui.message());
		assertEquals(500, new PrefStore(settings).getInt("maxlogitems", 500));
		Ui.type(settings.et_maxloglines, "2000");
		settings.cb_keepwifi.setChecked(false);
		settings.saveSettings();
		assertEquals(2000, new PrefStore(settings).getInt("maxlogitems", 500));
		assertFalse(new PrefStore(settings).getBoolean("keepwifilock", true));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void settingsMoveTheListToTheSdcardAndBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Ui.store(Ui.entry("Alpha", "vnc1", "1", 5901));
		Context app = RuntimeEnvironment.getApplication();
		File onSdcard = new File(Environment.getExternalStorageDirectory(), "com.seldetra.vncserverultimate/servers.dat");
		File inApp = new File(app.getFilesDir(), "servers.dat");
		Ui.launch();
		// Moves the list first to external storage, then back to the files directory.
		for (boolean toSdcard : new boolean[] {true, false}) {
			viewSettings settings = Robolectric.buildActivity(viewSettings.class).setup().get();
			settings.cb_savetosdcard.setChecked(toSdcard);
			settings.saveSettings();
			assertTrue((toSdcard ? onSdcard : inApp).exists());
			(toSdcard ? inApp : onSdcard).delete();
			// The other copy was deleted just before, so the reload can only find Alpha in the
			// file the setting now points at.
			DataAccess.getInstance().reloadServers(app);
			assertEquals("Alpha", DataAccess.getInstance().servers.get(0).name);
		}
	}
}
