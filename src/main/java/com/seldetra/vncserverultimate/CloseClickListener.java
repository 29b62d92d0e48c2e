/*
 * Dismisses the dialog passed at construction when its button is clicked and does nothing else.
 */
package com.seldetra.vncserverultimate;

import android.app.Dialog;
import android.view.View;

final class CloseClickListener implements View.OnClickListener 
{
	private final Dialog    dialog;
	final ConfirmDialogHelper owner;	

	CloseClickListener(ConfirmDialogHelper o, Dialog d) 
	{
		owner = o;
		dialog = d;
	}
	
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
