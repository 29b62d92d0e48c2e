package com.seldetra.vncserverultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dynamic-DNS entries against the stubs/ update server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DynDnsTest {
	Process provider;
	String updateUrl;

	@Before
	public void startProvider() throws Exception {
		int port = VncServerTest.freePort();
		provider = new ProcessBuilder("java", new File(System.getProperty("stubs.dir"), "DynDnsServer.java").getPath(),
				String.valueOf(port), "user", "secret", "home.example").redirectErrorStream(true).start();
		// Blocks until the provider writes its first line of output, so no update is sent before
		// that point.
		new BufferedReader(new InputStreamReader(provider.getInputStream())).readLine();
		updateUrl = "http://localhost:" + port + "/nic/update";
	}

	@After
	public void stopProvider() {
		// Destroying the provider and stopping every running entry keeps one test's servers and
		// timers from reaching the next test.
		provider.destroy();
		if (DataAccess.getInstance().serverService != null)
			DataAccess.getInstance().serverService.stopAll();
	}

	/**
	 * Only the name, URL and password vary; host and user always match what the provider was
	 * started with.
	 */
	static void fill(viewServerDyDNS editor, String name, String url, String password) {
		Ui.type(editor.et_servername, name);
		Ui.type(editor.et_updateurl, url);
		Ui.type(editor.et_hostname, "home.example");
		Ui.type(editor.et_username, "user");
		Ui.type(editor.et_password, password);
	}

	@Test
	public void addTwoEntriesEditOneAndRefuseAnEmptyName() throws Exception {
		viewStart screen = Ui.launch();
		// Ui.launch marks the app as the free version; this test runs as the full one.
		DataAccess.getInstance().isFreeVersion = false;
		for (String name : new String[] {"Office", "Home"}) {
			Ui.tap(screen.getWindow().getDecorView(), "Add");
			// Menu item 11 of the Add popup opens the dynamic DNS editor.
			Ui.choose(11);
			viewServerDyDNS editor = Ui.opened(screen);
			fill(editor, "", updateUrl, "secret");
			// Back followed by the positive answer tries to save; with the name empty, the save is
			// refused with the message checked next.
			editor.onBackPressed();
			Ui.answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals("You need to fill in a name for the server.", Ui.message());
			Ui.type(editor.et_servername, name);
			Ui.type(editor.et_interval, "5");
			editor.saveServer();
			assertTrue(editor.isFinishing());
		}
		assertEquals(2, Ui.stored().size());
		// Entries are listed by name, so Home comes before Office although it was added second.
		assertTrue(AppStart.describe(screen).contains("Home | Dynamic DNS - stopped\n  Office | Dynamic DNS - stopped"));

		// Item 1 of an entry's menu is edit, and position 0 is Home.
		Ui.entryMenu(screen, 0, 1);
		viewServerDyDNS editor = Ui.opened(screen);
		assertEquals(updateUrl, editor.et_updateurl.getText().toString());
		assertEquals("5", editor.et_interval.getText().toString());
		Ui.type(editor.et_hostname, "other.example");
		editor.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// The edit changes the in-memory entry at index 0 and keeps its type, without storing a
		// third entry.
		assertEquals("other.example", DataAccess.getInstance().servers.get(0).hostName);
		assertEquals("dydns1", DataAccess.getInstance().servers.get(0).type);
		assertEquals(2, Ui.stored().size());
	}

	@Test
	public void startedEntriesUpdateTheProviderUntilStopped() throws Exception {
		ServerEntry home = Ui.entry("Home", "dydns1", "1", 0), wrong = Ui.entry("Wrong", "dydns1", "1", 0);
		for (ServerEntry entry : new ServerEntry[] {home, wrong}) {
			entry.updateUrl = updateUrl;
			entry.hostName = "home.example";
			entry.userName = "user";
			entry.password = entry == home ? "secret" : "guess";
		}
		Ui.store(home, wrong);
		viewStart screen = Ui.launch();
		// Item 2 toggles an entry: both are started here, and Home is stopped the same way below.
		Ui.entryMenu(screen, 0, 2);
		Ui.entryMenu(screen, 1, 2);
		assertTrue(Ui.log().contains("Home: Started Dynamic DNS updates..."));
		// What the timer runs when the update interval has passed.
		for (ServerHandler handler : DataAccess.getInstance().serverService.runningServers)
			new DnsUpdateTask(handler.dynDns).run();
		// The replies come from other threads; Wrong's password makes the provider answer badauth.
		Ui.waitFor(() -> Ui.log().contains("Home: good 127.0.0.1") && Ui.log().contains("Wrong: badauth"));

		ServerHandler handler = DataAccess.getInstance().serverService.runningServers.get(0);
		Ui.entryMenu(screen, 0, 2);
		// After the stop the updater is no longer running, and its timer refuses any new task with
		// IllegalStateException.
		assertFalse(handler.dynDns.running);
		assertThrows(IllegalStateException.class, () -> handler.dynDns.timer.schedule(new DnsUpdateTask(handler.dynDns), 1));
		assertTrue(AppStart.describe(screen).contains("Home | Dynamic DNS - stopped"));
	}

	@Test
	public void testUpdateShowsTheProvidersAnswer() throws Exception {
		Ui.launch();
		// An empty _server_uniqueid extra opens the editor for a new, unsaved entry.
		viewServerDyDNS editor = Robolectric.buildActivity(viewServerDyDNS.class, new Intent().putExtra("_server_uniqueid", "")).setup().get();
		fill(editor, "Home", updateUrl, "secret");
		Ui.tap(editor.getWindow().getDecorView(), "Test update");
		Ui.waitFor(() -> editor.tv_answers.getText().toString().equals("good 127.0.0.1\n"));
		fill(editor, "Home", updateUrl, "guess");
		Ui.tap(editor.getWindow().getDecorView(), "Test update");
		// Answers build up in the view one per line, so only the end is checked after the second
		// update.
		Ui.waitFor(() -> editor.tv_answers.getText().toString().endsWith("badauth\n"));
	}
}
