/*
 * On each touch, shows or hides the previous and next arrows based on the current scroll offset.
 * It returns false so the scroll view still handles the touch itself.
 */
package com.seldetra.vncserverultimate;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {
	final ButtonBarHelper bar;

	ScrollTouchListener(ButtonBarHelper bar) {
		this.bar = bar;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		// The offset is read when the touch arrives. With maxScrollX 180, the next arrow stays
		// visible at scrollX 180 and hides only beyond it.
		if (this.bar.scrollView.getScrollX() > this.bar.maxScrollX)
			this.bar.nextButton.setVisibility(View.INVISIBLE);
		else
			this.bar.nextButton.setVisibility(View.VISIBLE);

		// An offset of 0 or 1 counts as the start, so the previous arrow hides there.
		if (this.bar.scrollView.getScrollX() <= 1)
			this.bar.previousButton.setVisibility(View.INVISIBLE);
		else
			this.bar.previousButton.setVisibility(View.VISIBLE);

		return false;
	}
}
