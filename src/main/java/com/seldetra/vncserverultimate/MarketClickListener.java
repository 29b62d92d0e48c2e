package com.seldetra.vncserverultimate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketClickListener implements View.OnClickListener {
	final ConfirmDialogHelper owner;
	private final Context context;
	private final Dialog dialog;
	
	MarketClickListener(ConfirmDialogHelper theowner, Context theContext, Dialog theDialog) {
		owner = theowner;
		context = theContext;
		dialog = theDialog;
	}
	
	@Override
	public final void onClick(View v) {
		// If no app handles market links, startActivity throws before the dismiss runs.
		context.startActivity(new Intent(Intent.ACTION_VIEW,
        		Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name))));
		dialog.dismiss();
	}
}
