/*
 * Opens the market details page for the paid app's package name, read from a string resource, then
 * dismisses the dialog it was given.
 */
package com.seldetra.vncserverultimate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class PurchaseClickListener implements View.OnClickListener 
{
	private final Context   context;
	private final Dialog    dialog;
	final ConfirmDialogHelper owner;	

	PurchaseClickListener(ConfirmDialogHelper o, Context c, Dialog d) 
	{
		owner = o;
		context = c;
		dialog = d;
	}
	
	public final void onClick(View v) 
	{
		// If no activity handles the market: URI, startActivity throws before dismiss is reached
		// and the dialog stays open.
		context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name_paid))));
		dialog.dismiss();
	}
}
