/*
 * Sets the drawer handle back to its normal image when the sliding drawer closes; the handle must
 * be an ImageView or the cast fails.
 */
package com.seldetra.vncserverultimate;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	final viewStart activity;

	DrawerCloseListener(viewStart activity) {
		this.activity = activity;
	}

	public final void onDrawerClosed() {
		((ImageView) activity.drawer.getHandle())
				.setImageResource(R.drawable.tray_handle_normal);
	}
}
