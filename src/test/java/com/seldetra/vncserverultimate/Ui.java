package com.seldetra.vncserverultimate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** What a user does on the screens, for the tests. */
final class Ui {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A clean start: the shared state as a new process has it, then the host and the main screen. */
	static viewStart launch() throws Exception {
		DataAccess data = DataAccess.getInstance();
		data.servers = new ArrayList<ServerEntry>();
		data.serverService = null;
		data.screen = null;
		data.isFreeVersion = true;
		return relaunch();
	}

	static viewStart relaunch() throws Exception {
		AppStart.startHost();
		viewStart screen = Robolectric.buildActivity(viewStart.class).setup().get();
		idle();
		return screen;
	}

	/** Clicks the first view showing this text under root. */
	static void tap(View root, String text) {
		View view = find(root, text);
		assertTrue("no view shows " + text, view != null);
		view.performClick();
		idle();
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void choose(int item) {
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		idle();
	}

	/** Taps the list's entry at position, then chooses item in its menu. */
	static void entryMenu(viewStart screen, int position, int item) {
		ListView list = (ListView) screen.findViewById(R.id.server_list);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		idle();
		choose(item);
	}

	/** Opens the activity the screen just started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T opened(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the latest dialog. */
	static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Sets a field's text as a user would: clear it, then type. */
	static void type(EditText field, String text) {
		field.setText("");
		field.setText(text);
	}

	static ServerEntry entry(String name, String type, String serverVersion, int port) {
		return new ServerEntry(ServerStorage.generateId(), name, type, false, "", port, true, false, false, false, false, false, "", "0", "100", false, "auto", false, "", serverVersion);
	}

	static void store(ServerEntry... entries) {
		ServerList list = new ServerList();
		list.servers.addAll(java.util.Arrays.asList(entries));
		ServerStorage.saveServerList(RuntimeEnvironment.getApplication(), list);
	}

	static ArrayList<ServerEntry> stored() {
		return ServerStorage.loadServerList(RuntimeEnvironment.getApplication()).servers;
	}

	static String log() {
		return String.join("\n", DataAccess.getInstance().serverService.log);
	}

	/** Lets the main thread run until the condition holds (servers report from their own threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out; log:\n" + log(), System.currentTimeMillis() < end);
			Thread.sleep(50);
			idle();
		}
	}
}
