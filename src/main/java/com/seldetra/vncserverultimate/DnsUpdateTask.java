package com.seldetra.vncserverultimate;

import java.util.TimerTask;

/**
 * Runs one update each time the updater's timer fires, while it runs.
 */
final class DnsUpdateTask extends TimerTask {
	final DynDnsUpdater updater;

	DnsUpdateTask(DynDnsUpdater theUpdater) {
		updater = theUpdater;
	}

	@Override
	public final void run() {
		if (updater.running)
			updater.update();
	}
}
