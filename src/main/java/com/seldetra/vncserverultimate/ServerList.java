/*
 * Serializable holder for the list of configured server entries.
 */
package com.seldetra.vncserverultimate;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServerList implements Serializable {
	public ArrayList<ServerEntry> servers = new ArrayList<ServerEntry>();
}
