/*
 * Builds a horizontally scrolling button bar from a layout resource and keeps the views and
 * measurement its two listeners need. The listeners read and write this object's fields directly.
 * createButtonBar must run before either listener fires, since it sets scrollView, windowManager
 * and the arrow images they use.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ButtonBarHelper {
	/**
	 * Stays 0 until the layout listener sets it to content width minus display width.
	 */
	int maxScrollX = 0;
	Context context;
	WindowManager windowManager;
	LinearLayout buttonBar;
	HorizontalScrollView scrollView;
	ImageView previousButton = null;
	ImageView nextButton = null;

	public final LinearLayout createButtonBar(Context context, ViewGroup root,
			WindowManager windowManager) {
		this.context = context;
		this.windowManager = windowManager;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false, so the caller must add the returned bar to a parent
		// itself.
		this.buttonBar = ((LinearLayout) inflater.inflate(
				R.layout.buttons_bar1, root, false));
		this.scrollView = ((HorizontalScrollView) this.buttonBar
				.findViewById(R.id.horizontalScrollView_buttonbar_1));

		this.scrollView.setHorizontalScrollBarEnabled(false);

		this.previousButton = ((ImageView) this.buttonBar
				.findViewById(R.id.horizontalScrollView_previous));
		this.nextButton = ((ImageView) this.buttonBar
				.findViewById(R.id.horizontalScrollView_next));

		// The width is only known after measuring, so it is computed in a layout callback rather
		// than here.
		this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ScrollLayoutListener(this));

		this.scrollView.setOnTouchListener(new ScrollTouchListener(this));

		return this.buttonBar;
	}
}
