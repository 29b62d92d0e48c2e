package com.seldetra.vncserverultimate;

import java.util.Comparator;

final class ServerNameComparator implements Comparator {
	
	final DataAccess dataAccess;
	
	ServerNameComparator(DataAccess theDataAccess) {
		dataAccess = theDataAccess;
	}
	
    @Override
    public final int compare(Object o1, Object o2) {
        ServerEntry se1 = (ServerEntry)o1;
        ServerEntry se2 = (ServerEntry)o2;
        return se1.name.compareToIgnoreCase(se2.name);
    }
}
