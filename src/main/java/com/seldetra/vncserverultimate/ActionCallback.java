package com.seldetra.vncserverultimate;

/**
 * Receives the number of the item chosen in a menu.
 */
interface ActionCallback {
	void onItemSelected(int item);
}
