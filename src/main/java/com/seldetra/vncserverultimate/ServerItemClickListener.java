/*
 * Stores the clicked list position in the activity's selectedPosition, which the item action and
 * delete listeners read later. It then calls serverAdapter.show with the clicked view. Storing the
 * position first means whatever show leads to sees the new selection.
 */
package com.seldetra.vncserverultimate;

import android.view.View;
import android.widget.AdapterView;

final class ServerItemClickListener implements AdapterView.OnItemClickListener {
	final viewStart activity;

	ServerItemClickListener(viewStart activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.selectedPosition = position;
		activity.serverAdapter.show(view);
	}
}
