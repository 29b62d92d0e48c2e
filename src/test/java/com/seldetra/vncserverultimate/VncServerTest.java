/*
 * Starts and stops VNC server entries from the main list and checks what they report. It covers
 * the version 1 server's client connect and disconnect lines, vibration, the UDP messages it
 * listens for and the error when its library is missing, plus the processes run for versions 2 and
 * 3. Helpers pick free ports, send UDP datagrams and check that the server files are not writable
 * by others. After each test every running entry is stopped and the kill message is sent.
 */
package com.seldetra.vncserverultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.text.ClipboardManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starting and stopping the VNC servers from the list, with the stand-ins of the native servers. */
@RunWith(RobolectricTestRunner.class)
public class VncServerTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Binding to port 0 lets the system pick a free port; the socket is closed and the number is
	 * returned for the test to use.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	static void send(String message, int port) throws Exception {
		send(message, InetAddress.getLoopbackAddress(), port);
	}

	static void send(String message, InetAddress address, int port) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		// Sends the message's bytes as one UDP datagram from a temporary socket.
		socket.send(new DatagramPacket(message.getBytes(), message.length(), address, port));
		socket.close();
	}

	/** This machine's address on its network, as another host there reaches it. */
	static InetAddress networkAddress() throws Exception {
		// Returns the first non-loopback IPv4 address of any interface; IPv6 addresses are
		// skipped.
		for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress address : Collections.list(face.getInetAddresses()))
				if (!address.isLoopbackAddress() && address instanceof Inet4Address)
					return address;
		throw new AssertionError("no network address");
	}

	static boolean othersMayWrite(File file) throws Exception {
		return Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_WRITE);
	}

	@After
	public void stopServers() throws Exception {
		if (DataAccess.getInstance().serverService != null)
			DataAccess.getInstance().serverService.stopAll();
		// Sent even when nothing runs; in type1MessagesCopyShowAndStop this message is followed by
		// pingServer reporting false.
		send("~KILL|", 13132);
	}

	viewStart startType1(ServerEntry entry) throws Exception {
		Ui.store(entry);
		viewStart screen = Ui.launch();
		Ui.entryMenu(screen, 0, 2);
		Ui.waitFor(() -> Ui.log().contains("Server started..."));
		assertTrue(AppStart.describe(screen).contains("VNC server - running"));
		// The library under the app's lib directory must not be writable by other users.
		assertFalse(othersMayWrite(new File(app.getFilesDir().getParent(), "lib/libandroidvncserver.so")));
		return screen;
	}

	@Test
	public void type1RunsReportsItsClientsAndStops() throws Exception {
		int port = freePort();
		ServerEntry entry = Ui.entry("Desk", "vnc1", "1", port);
		entry.vibrate = true;
		viewStart screen = startType1(entry);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		Socket client = new Socket(loopback, port);
		Ui.waitFor(() -> Ui.log().contains("Client connected... (" + loopback.getHostAddress() + ")"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The entry's vibrate flag makes a client connection vibrate for 300 ms.
		Ui.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 300);
		client.close();
		Ui.waitFor(() -> Ui.log().contains("Client disconnected... (" + loopback.getHostAddress() + ")"));

		Ui.entryMenu(screen, 0, 2);
		// Toggling again stops the server; the wait ends once pingServer no longer answers.
		Ui.waitFor(() -> !VncServer.pingServer());
		assertTrue(AppStart.describe(screen).contains("VNC server - stopped"));
	}

	@Test
	public void type1MessagesCopyShowAndStop() throws Exception {
		int port = freePort();
		viewStart screen = startType1(Ui.entry("Desk", "vnc1", "1", port));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Neither a command without text nor one from another host may stop or reach the listener.
		send("~CLIP|", 13131);
		send("~SHOW|From the network|", networkAddress(), 13131);
		send("~CLIP|copied text|", 13131);
		// Only the command that carries text reaches the clipboard.
		Ui.waitFor(() -> "copied text".equals(String.valueOf(clipboard.getText())));
		send("~SHOW|Hello there|", 13131);
		Ui.waitFor(() -> "Hello there".equals(ShadowToast.getTextOfLatestToast()));
		// The message sent from the network address was never shown.
		assertFalse(ShadowToast.showedToast("From the network"));
		// A stopped message naming the entry's port marks the entry stopped on the list.
		send("~SERVERSTOPPED|" + port + "|", 13131);
		Ui.waitFor(() -> AppStart.describe(screen).contains("VNC server - stopped"));
		send("~KILL|", 13132);
		Ui.waitFor(() -> !VncServer.pingServer());
	}

	@Test
	public void type1WithoutTheStandInStopsWithAnError() throws Exception {
		Ui.store(Ui.entry("Desk", "vnc1", "1", 5901));
		viewStart screen = Ui.launch();
		// Deleted after launch but before the start, so starting finds no server file.
		new File(app.getFilesDir().getParent(), "lib/libandroidvncserver.so").delete();
		Ui.entryMenu(screen, 0, 2);
		Ui.waitFor(() -> Ui.log().contains("Error, no files found..."));
		assertTrue(DataAccess.getInstance().serverService.runningServers.isEmpty());
		assertTrue(AppStart.describe(screen).contains("VNC server - stopped"));
	}

	@Test
	public void types2And3RunTheirExtractedServerUntilStopped() throws Exception {
		// Sorted by name, Three (version 3) is at position 0 and Two (version 2) at position 1;
		// positions 0, 1 and 0 start versions 3, 2 and 3, matching names.
		Ui.store(Ui.entry("Three", "vnc1", "3", 5901), Ui.entry("Two", "vnc1", "2", 5901));
		viewStart screen = Ui.launch();
		serviceAll service = DataAccess.getInstance().serverService;
		String[] names = {"androidvncserver", "fastdroidvnc", "androidvncserver"};
		for (int i = 0; i < 3; i++) {
			final int started = i;
			Ui.entryMenu(screen, i % 2, 2);
			// Counts the start lines for this file name: version 3's second start needs two and
			// the others need one, which is what 1 + started / 2 gives.
			Ui.waitFor(() -> Ui.log().split(names[started] + " stand-in started").length > 1 + started / 2);
			// Only one entry runs at a time here, so index 0 is the one just started.
			Process process = service.runningServers.get(0).vncServer.serverProcess;
			Ui.entryMenu(screen, i % 2, 2);
			Ui.waitFor(() -> !process.isAlive());
			File extracted = new File(app.getFilesDir(), names[i]);
			assertFalse(othersMayWrite(extracted));
			// The second start of type 3 must run the file extracted by the first.
			assertEquals(i < 2, extracted.lastModified() != 1000);
			// Stamping each file lets the check above tell a fresh extraction (i = 0 and 1) from a
			// reused file (i = 2).
			extracted.setLastModified(1000);
		}
	}
}
