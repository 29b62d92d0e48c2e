package com.seldetra.vncserverultimate;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The one shared copy of the server list, the bound service and the free-version flag.
 */
public final class DataAccess {
	private static DataAccess instance = null;

	public ArrayList<ServerEntry> servers = new ArrayList<ServerEntry>();
	/** This package is the free app. */
	public boolean isFreeVersion = true;
	public serviceAll serverService = null;
	/** The main screen while it is open; it is shown again after each reload. */
	viewStart screen = null;

	public static synchronized DataAccess getInstance() {
		if (instance == null)
			instance = new DataAccess();
		return instance;
	}

	/** Loads the stored list, sorted by name, with each entry's running state from the service. */
	public void reloadServers(Context context) {
		ArrayList<ServerEntry> list = ServerStorage.loadServerList(context).servers;
		Collections.sort(list, new ServerNameComparator(this));
		if (serverService != null) {
			for (ServerEntry entry : list)
				entry.isRunning = serverService.isRunning(entry.uniqueId);
		}
		servers = list;
		if (screen != null)
			screen.showState();
	}

	/** Called right after the list was stored: the shared copy follows the stored one. */
	public void save(Context context) {
		reloadServers(context);
	}
}
