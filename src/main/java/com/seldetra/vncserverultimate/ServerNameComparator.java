/*
 * Orders server entries by name, ignoring case; an entry with a null name makes the comparison
 * throw.
 */
package com.seldetra.vncserverultimate;

import java.util.Comparator;

final class ServerNameComparator implements Comparator<ServerEntry> {
	
	final DataAccess dataAccess;
	
	ServerNameComparator(DataAccess theDataAccess) {
		dataAccess = theDataAccess;
	}
	
    @Override
    public final int compare(ServerEntry se1, ServerEntry se2) {
        return se1.name.compareToIgnoreCase(se2.name);
    }
}
