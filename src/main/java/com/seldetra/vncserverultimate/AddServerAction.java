/*
 * Handles picks from the add-server menu of the viewStart activity. In the free build, once at
 * least one server is stored, it shows a dialog offering purchase, rating or close instead of
 * adding anything. Otherwise item 1 opens the VNC editor and item 11 opens the dynamic DNS editor,
 * each with an empty unique id. The VNC path is refused while any stored server already has type
 * "vnc1".
 */
package com.seldetra.vncserverultimate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final class AddServerAction implements ActionCallback
{
	final viewStart	activity;

	AddServerAction(viewStart activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int item)
	{
		// The limit check runs before the item is examined, so in the free build no add path is
		// reached once the list is non-empty; for example, servers.size() of 1 blocks both item 1
		// and item 11.
		if (DataAccess.getInstance().isFreeVersion && DataAccess.getInstance().servers.size() > 0)
		{
			// The free version allows only one item: offer purchase or rating instead
			ConfirmDialogHelper helper = activity.confirmDialogHelper;
			Context context = activity;
			Dialog dialog = new Dialog(context);
			dialog.setTitle(context.getResources().getString(R.string.app_name));

			LinearLayout contentLayout = ViewFactory.createVerticalLayout(context);
			// The message sits in a scroll view inside the root layout, so the long text and
			// buttons stay reachable on a short screen.
			LinearLayout rootLayout = ViewFactory.createVerticalLayout(context);
			ScrollView scrollView = ViewFactory.createScrollView(context);
			scrollView.addView(contentLayout);
			rootLayout.addView(scrollView);

			TextView messageView = new TextView(context);
			messageView.setText("You can't add more items in this free version. Please consider buying "
					+ context.getResources().getString(R.string.app_name_paid)
					+ " to help development, remove advertisements and add unlimited items! And if not we would really appreciate it if you could rate this app.\n\nFor help or questions you can contact us at support@mail.example");
			messageView.setPadding(4, 0, 4, 10);
			contentLayout.addView(messageView);

			Button purchaseButton = new Button(context);
			purchaseButton.setText("Purchase");
			// Every button listener gets the same dialog so it can dismiss it after acting.
			purchaseButton.setOnClickListener(new PurchaseClickListener(helper, context, dialog));
			contentLayout.addView(purchaseButton);

			Button rateButton = new Button(context);
			rateButton.setText("Rate");
			rateButton.setOnClickListener(new RateClickListener(helper, context, dialog));
			contentLayout.addView(rateButton);

			Button closeButton = new Button(context);
			closeButton.setText("Close");
			closeButton.setOnClickListener(new CloseClickListener(helper, dialog));
			contentLayout.addView(closeButton);

			dialog.setContentView(rootLayout);
			dialog.show();
			// Without this return the add code below would run even though the dialog is shown.
			return;
		}
		
		// Item values other than 1 and 11 fall through and do nothing.
		if(item == 1)
		{
			// Any single stored entry of type "vnc1" is enough to block a second one.
			boolean isRawDisplayOwned = false;
			for (ServerEntry sE : DataAccess.getInstance().servers) {
				if (sE.type.equals("vnc1"))
					isRawDisplayOwned = true;
			}			
			if (isRawDisplayOwned)
			{
				ServerStorage.showMessage(activity,"Information","At this moment it is not possible to run two servers at the same time of this type, so you can't add another one.");
				return;
			}
			
			Intent startIntent = new Intent(activity, viewServerVNC.class);
			// The empty id is what separates adding from editing; ServerItemAction opens the same
			// editor with the stored uniqueId.
			startIntent.putExtra("_server_uniqueid", "");		
			activity.startActivity(startIntent);
		}
		else if(item == 11)
		{
			Intent startIntent = new Intent(activity, viewServerDyDNS.class);
			startIntent.putExtra("_server_uniqueid", "");		
			activity.startActivity(startIntent);		
		}
	}
}
