/*
 * Serves as the "No" handler of the delete confirmation; its empty onClick leaves the dialog to
 * close with nothing changed.
 */
package com.seldetra.vncserverultimate;

import android.content.DialogInterface;

final class DeleteCancelListener implements android.content.DialogInterface.OnClickListener
{
	final ServerItemAction parent;

	DeleteCancelListener(ServerItemAction action)
	{
		this.parent = action;
	}

	public final void onClick(DialogInterface dialog, int item)
	{
	}
}
