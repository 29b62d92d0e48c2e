/*
 * Handles the item menu for the server at viewStart's selectedPosition. Item 1 opens the editor
 * matching the entry's type, item 2 starts or stops the server, and item 3 asks for confirmation
 * before deleting. Editing and deleting are refused while the server runs.
 */
package com.seldetra.vncserverultimate;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Iterator;

final class ServerItemAction implements ActionCallback
{
	final viewStart	activity;

	ServerItemAction(viewStart activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(int item)
	{
		if (item == 1)
		{
			ServerEntry sE = DataAccess.getInstance().servers.get(activity.selectedPosition);

			if (sE.isRunning)
			{
				ServerStorage.showMessage(activity,"Error","You need to stop the server before you can edit it.");
				return;
			}

			Intent startIntent = null;
			// Types other than "vnc1" and "dydns1" leave the intent null, so nothing opens.
			if (sE.type.equals("vnc1"))
			{
				startIntent = new Intent(activity, viewServerVNC.class);
				startIntent.putExtra("_server_uniqueid", sE.uniqueId);
			}
			else if (sE.type.equals("dydns1"))
			{
				startIntent = new Intent(activity, viewServerDyDNS.class);
				startIntent.putExtra("_server_uniqueid", sE.uniqueId);
			}
			if (startIntent != null)
				activity.startActivity(startIntent);
		}
		else if (item == 2)
		{
			ServerEntry sE = DataAccess.getInstance().servers.get(activity.selectedPosition);
			
			if (sE.isRunning)
			{
				// Every running handler with the matching id is stopped and then removed through
				// the iterator.
				for( Iterator<ServerHandler> iter = DataAccess.getInstance().serverService.runningServers.iterator(); iter.hasNext(); )
				{
					ServerHandler s = iter.next();
					if (s.settings.uniqueId.equals(sE.uniqueId))
					{
						s.stop();
						iter.remove();
					}
				}
				ServerStorage.showMessage(activity,"Information","The server has been stopped.");
			}
			else
			{
				// The handler is started before it is added to the service's running list.
				ServerHandler handler = new ServerHandler(DataAccess.getInstance().serverService, sE);
				handler.start();
				DataAccess.getInstance().serverService.runningServers.add(handler);

				ServerStorage.showMessage(activity,"Information","The server has been started.");
			}

			// Reloading after either branch lets the shown entries pick up the new running state.
			DataAccess.getInstance().reloadServers(activity);
		}
		else if (item == 3)
		{
			ServerEntry sE = DataAccess.getInstance().servers.get(activity.selectedPosition);
			
			if (sE.isRunning)
			{
				ServerStorage.showMessage(activity,"Error","You need to stop the server before you can delete it.");
				return;
			}
			
			// The delete itself is done by DeleteConfirmListener, which reads selectedPosition
			// again when Yes is pressed.
			new AlertDialog.Builder(activity)
			.setTitle("Delete server")
			.setMessage("Are you sure you want to delete this server?")
			.setPositiveButton("Yes", new DeleteConfirmListener(this))
			.setNegativeButton("No", new DeleteCancelListener(this))
			.setCancelable(true)
			.create()
			.show();
		}
	}
}
