/*
 * Feeds the main screen's list from the shared server list in DataAccess, reading it afresh on
 * every call, so a reload shows once notifyDataSetChanged runs. Each row is a text view with the
 * entry's name above its kind and running state. show opens the per-entry menu, whose chosen
 * numbers go to ServerItemAction.
 */
package com.seldetra.vncserverultimate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The server list on the main screen, over DataAccess.servers.
 */
final class ServerAdapter extends BaseAdapter {
	final viewStart activity;

	ServerAdapter(viewStart activity) {
		this.activity = activity;
	}

	public int getCount() {
		return DataAccess.getInstance().servers.size();
	}

	public Object getItem(int position) {
		return DataAccess.getInstance().servers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a text view; otherwise a new title text view is
		// built.
		TextView row = convertView instanceof TextView ? (TextView) convertView : ViewFactory.createTitleTextView(activity, "");
		ServerEntry entry = DataAccess.getInstance().servers.get(position);
		row.setPadding(8, 8, 8, 8);
		// Only type "dydns1" reads as Dynamic DNS, and every other type reads as VNC server.
		// Example: a running entry named Home shows "Home" and below it "VNC server - running".
		row.setText(entry.name + "\n" + (entry.type.equals("dydns1") ? "Dynamic DNS" : "VNC server") + " - " + (entry.isRunning ? "running" : "stopped"));
		return row;
	}

	/** Opens the menu of the entry at activity.selectedPosition. */
	void show(View view) {
		ServerEntry entry = DataAccess.getInstance().servers.get(activity.selectedPosition);
		// The middle item, number 2, toggles: a running entry offers Stop and a stopped one Start.
		activity.showMenu(view, new ServerItemAction(activity), new int[] {1, 2, 3}, new String[] {"Edit", entry.isRunning ? "Stop" : "Start", "Delete"});
	}
}
