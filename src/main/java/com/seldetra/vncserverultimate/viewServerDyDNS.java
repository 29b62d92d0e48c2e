/*
 * Screen for creating or editing a dynamic-DNS entry. onCreate copies the values of the entry
 * whose id came in the intent, builds a scrolling form from them, and registers for update
 * broadcasts so the answers of a test update appear below the button. entryFromScreen turns the
 * form into a ServerEntry, and three places use it: the test, the change check on back and
 * saveServer. saveServer checks the name, replaces the entry in the stored list by its id, saves,
 * reloads the shared list and closes. Back with unsaved changes first asks whether to save.
 */
package com.seldetra.vncserverultimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Editor of a dynamic-DNS entry ("dydns1"). "Test update" runs one update with the values on
 * screen and shows the provider's answer below it.
 */
public class viewServerDyDNS extends Activity {
	/**
	 * Stays empty for a new entry; a new id is made only when saving.
	 */
	String serverId = "";
	/**
	 * The values as loaded, compared with the form on back to detect changes. A new entry keeps
	 * these empty defaults and an interval of 10.
	 */
	String originalName = "", originalUpdateUrl = "", originalHostName = "", originalUserName = "", originalPassword = "";
	int originalInterval = 10;

	LinearLayout rootLayout, mainlayout;
	EditText et_servername, et_updateurl, et_hostname, et_username, et_password, et_interval;
	TextView tv_answers;
	ViewFactory vf = new ViewFactory();
	DnsUpdateReceiver receiver = new DnsUpdateReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An empty "_server_uniqueid" means a new entry.
		serverId = getIntent().getExtras().getString("_server_uniqueid");
		// With an empty or unknown id nothing matches here, and the fields start from the
		// defaults.
		for (ServerEntry curServer : DataAccess.getInstance().servers) {
			if (curServer.uniqueId.equals(serverId)) {
				originalName = curServer.name;
				originalUpdateUrl = curServer.updateUrl;
				originalHostName = curServer.hostName;
				originalUserName = curServer.userName;
				originalPassword = curServer.password;
				originalInterval = curServer.updateInterval;
			}
		}

		rootLayout = vf.createVerticalLayout(viewServerDyDNS.this);
		rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
		mainlayout = vf.createVerticalLayout(viewServerDyDNS.this);
		ScrollView sv = vf.createScrollView(viewServerDyDNS.this);
		sv.addView(mainlayout);
		rootLayout.addView(sv);

		et_servername = addField("Name", originalName);
		et_updateurl = addField("Update URL", originalUpdateUrl);
		et_hostname = addField("Host name", originalHostName);
		et_username = addField("User name", originalUserName);
		et_password = addField("Password", originalPassword);

		mainlayout.addView(vf.createTitleTextView(viewServerDyDNS.this, "Update interval (minutes)"));
		et_interval = vf.createNumberEditText(viewServerDyDNS.this, originalInterval, 1);
		mainlayout.addView(et_interval);

		Button b_test = vf.createButton(viewServerDyDNS.this);
		b_test.setText("Test update");
		b_test.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The test uses the current form under the entry's id, so its answers can match
				// serverId in handleUpdate.
				final DynDnsUpdater updater = new DynDnsUpdater(viewServerDyDNS.this, entryFromScreen(serverId));
				// The request runs on its own thread, because Android forbids network calls on the
				// main thread. The answer comes back through the updater's reporter.
				new Thread(new Runnable() {
					public void run() {
						updater.update();
					}
				}).start();
			}
		});
		mainlayout.addView(b_test);

		tv_answers = vf.createTextView(viewServerDyDNS.this, "");
		mainlayout.addView(tv_answers);

		setContentView(rootLayout);
		// Registered here and unregistered in onDestroy, so answers show only while this screen
		// exists.
		registerReceiver(receiver, new IntentFilter(getResources().getString(R.string.package_name) + "update"));
	}

	final EditText addField(String title, String text) {
		mainlayout.addView(vf.createTitleTextView(viewServerDyDNS.this, title));
		EditText field = vf.createEditText(viewServerDyDNS.this, text);
		mainlayout.addView(field);
		return field;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Shows the answers reported for this entry. */
	final void handleUpdate(Intent intent) {
		// Answers reported for other ids are ignored.
		if (serverId.equals(intent.getStringExtra("server_uniqueid")))
			tv_answers.append(intent.getStringExtra("data_message") + "\n");
	}

	final ServerEntry entryFromScreen(String id) {
		int interval = 10;
		// Any text that does not parse, empty text included, gives 10 minutes.
		try {interval = Integer.parseInt(et_interval.getText().toString());} catch (Exception e) {}
		// Fixed values cover what this form does not edit: no wifi auto-start, port 0, logging on
		// and the "sh" shell. The typed password goes into the shared password field.
		ServerEntry entry = new ServerEntry(id, et_servername.getText().toString(), "dydns1", false, "", 0, true, false, false, false, false, false, et_password.getText().toString(), "0", "100", false, "auto", false, "", "1");
		entry.updateUrl = et_updateurl.getText().toString();
		entry.hostName = et_hostname.getText().toString();
		entry.userName = et_username.getText().toString();
		entry.updateInterval = interval;
		return entry;
	}

	public final void saveServer() {
		String name = et_servername.getText().toString();
		if (name.equals("")) {
			ServerStorage.showMessage(viewServerDyDNS.this, "Error", "You need to fill in a name for the server.");
			return;
		}
		// Names are compared without regard to case. "WiFi" is refused as reserved, and "Home"
		// clashes with an existing "home" unless that is the entry being edited.
		boolean inuse = Arrays.asList("mail", "ftp", "system", "dydns", "wifi").contains(name.toLowerCase());
		for (ServerEntry server : DataAccess.getInstance().servers) {
			if (server.name.equalsIgnoreCase(name) && !server.uniqueId.equals(serverId)) inuse = true;
		}
		if (inuse) {
			ServerStorage.showMessage(viewServerDyDNS.this, "Error", "The name for the server is already in use or not allowed.");
			return;
		}

		// Works on the stored list, not the shared copy: any entry with this id is removed and the
		// form's entry appended. Order does not matter, since reloads sort by name.
		ServerList servers = ServerStorage.loadServerList(viewServerDyDNS.this);
		for (Iterator<ServerEntry> iter = servers.servers.iterator(); iter.hasNext(); ) {
			if (iter.next().uniqueId.equals(serverId)) iter.remove();
		}
		servers.servers.add(entryFromScreen(serverId.equals("") ? ServerStorage.generateId() : serverId));
		ServerStorage.saveServerList(viewServerDyDNS.this, servers);
		// Reloads the shared list from the file just written, so the main screen shows the change.
		DataAccess.getInstance().save(viewServerDyDNS.this);
		// Calls the Activity's own back handling, which closes the screen without running this
		// class's change check.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		ServerEntry shown = entryFromScreen(serverId);
		// Example: changing the interval from 10 to 15 fails this check and brings up the
		// question, while retyping the same values closes at once.
		if (shown.name.equals(originalName) && shown.updateUrl.equals(originalUpdateUrl) && shown.hostName.equals(originalHostName) &&
				shown.userName.equals(originalUserName) && shown.password.equals(originalPassword) && shown.updateInterval == originalInterval) {
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(viewServerDyDNS.this).setTitle("Choice").setMessage("Do you want to save the settings?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// If the name check in saveServer fails, an error shows and the screen
						// stays open.
						saveServer();
						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// No closes the screen without saving, through the Activity's own back
						// handling.
						viewServerDyDNS.super.onBackPressed();
					}
				})
				.setCancelable(true).create().show();
		}
	}
}
