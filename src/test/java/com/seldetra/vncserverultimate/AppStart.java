/*
 * Robolectric test that prepares the host side of a start and prints what the main screen shows.
 * It builds serviceAll, makes bindService hand out that service's binder, and copies an executable
 * file to lib/libandroidvncserver.so next to the files dir. It then builds the main screen and
 * runs pending main-looper work, so the service connection and the reloads happen. Finally it
 * prints the button labels, each server row on one line and the log drawer text.
 */
package com.seldetra.vncserverultimate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, which stands in for Android: `mvn -q test -Dtest=AppStart`.
 * It does only the host's part, then prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** Creates serviceAll, answers bindService with its binder and installs the type-1 server stand-in. */
	static serviceAll startHost() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// create runs onCreate, so the receivers, the locks and the start-directly pass all happen
		// here.
		serviceAll service = Robolectric.buildService(serviceAll.class).create().get();
		// Links viewStart's bindService call to this very service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceAll.class), service.onBind(null));
		File lib = new File(app.getFilesDir().getParent(), "lib/libandroidvncserver.so");
		lib.getParentFile().mkdirs();
		// The stubs.dir system property must name the folder holding type1-vncserver, or the copy
		// throws.
		Files.copy(new File(System.getProperty("stubs.dir"), "type1-vncserver").toPath(), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
		lib.setExecutable(true);
		return service;
	}

	@Test
	public void start() throws IOException {
		startHost();
		viewStart screen = Robolectric.buildActivity(viewStart.class).setup().get();
		// Runs the queued onServiceConnected, which stores the service and reloads the list before
		// describe reads it.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(describe(screen));
	}

	static String describe(viewStart screen) {
		StringBuilder text = new StringBuilder("Button bar:");
		LinearLayout buttons = (LinearLayout) screen.buttonBarHelper.scrollView.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++)
			text.append(" [").append(((TextView) ((LinearLayout) buttons.getChildAt(i)).getChildAt(1)).getText()).append("]");
		text.append("\nServers:");
		for (int i = 0; i < screen.serverAdapter.getCount(); i++)
			text.append("\n  ").append(((TextView) screen.serverAdapter.getView(i, null, null)).getText().toString().replace("\n", " | "));
		return text.append("\nLog drawer:\n").append(screen.logText.getText()).toString();
	}
}
