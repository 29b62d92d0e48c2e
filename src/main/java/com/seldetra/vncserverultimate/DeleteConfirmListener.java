/*
 * Deletes the selected server after the user confirms. It takes the entry at the activity's
 * selected position, removes matching ids from a freshly loaded list, saves that list, reloads the
 * shared list and reports the deletion.
 */
package com.seldetra.vncserverultimate;

import android.content.DialogInterface;

import java.util.Iterator;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final ServerItemAction parent;
	
	DeleteConfirmListener(ServerItemAction action)
	{
		this.parent = action;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		// The in-memory list must still hold the chosen entry at selectedPosition when Yes is
		// pressed.
		ServerEntry serverE = DataAccess.getInstance().servers.get(parent.activity.selectedPosition);
		
		ServerList serverL = ServerStorage.loadServerList(parent.activity);
		
		// Removing through the iterator avoids a ConcurrentModificationException, and every entry
		// with the same id is removed, not just the first.
		for( Iterator<ServerEntry> iter = serverL.servers.iterator(); iter.hasNext(); )
		{
			ServerEntry s = iter.next();
			if (s.uniqueId.equals(serverE.uniqueId))
				iter.remove();
		}
		
		ServerStorage.saveServerList(parent.activity, serverL);
		
		// Reloading makes the in-memory list match what was just saved.
		DataAccess.getInstance().reloadServers(parent.activity);
		
		ServerStorage.showMessage(parent.activity,"Information","The server has been deleted.");
	}
}
