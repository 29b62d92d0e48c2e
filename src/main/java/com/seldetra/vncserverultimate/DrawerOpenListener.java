/*
 * Sets the drawer handle to its selected image when the sliding drawer opens; the handle must be
 * an ImageView or the cast fails.
 */
package com.seldetra.vncserverultimate;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	final viewStart activity;

	DrawerOpenListener(viewStart activity) {
		this.activity = activity;
	}

	public final void onDrawerOpened() {
		((ImageView) activity.drawer.getHandle())
				.setImageResource(R.drawable.tray_handle_selected);
	}
}
