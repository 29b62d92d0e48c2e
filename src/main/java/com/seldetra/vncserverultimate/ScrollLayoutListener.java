/*
 * Runs once after the button bar's layout to compute how far the bar can scroll and to hide the
 * next arrow when no scrolling is needed.
 */
package com.seldetra.vncserverultimate;

import android.view.View;
import android.view.ViewTreeObserver;

final class ScrollLayoutListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	final ButtonBarHelper bar;

	ScrollLayoutListener(ButtonBarHelper bar) {
		this.bar = bar;
	}

	public final void onGlobalLayout() {
		// The listener is removed first, so later layout passes leave maxScrollX unchanged.
		this.bar.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(
				this);
		// Uses the display width rather than the scroll view width; content 900 px wide on a 720
		// px display gives 180, and narrower content gives a negative value.
		this.bar.maxScrollX = (this.bar.scrollView.getChildAt(0)
				.getMeasuredWidth() - this.bar.windowManager.getDefaultDisplay()
				.getWidth());

		// The next arrow is hidden when all buttons fit on screen.
		if (this.bar.windowManager.getDefaultDisplay().getWidth() > this.bar.scrollView
				.getChildAt(0).getMeasuredWidth())
			this.bar.nextButton.setVisibility(View.INVISIBLE);
	}
}
