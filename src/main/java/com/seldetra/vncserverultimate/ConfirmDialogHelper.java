/*
 * Builds an AlertDialog.Builder whose view is a scrolled message followed by a "Don't show again."
 * check box. Showing the dialog and adding buttons are left to the caller. The check box is kept
 * in a public field so the caller can read its state after the user answers.
 */
package com.seldetra.vncserverultimate;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public final class ConfirmDialogHelper
{
	ViewFactory layoutHelper = new ViewFactory();
	FileUtils fileHelper = new FileUtils();
	Context context = null;
	String name = "";
	public List items = null;
	public String currentPath = "/";
	public String rootPath = "/";
	String[] filters = null;
	String filter = "";
	boolean checked = false;
	List list = null;
	String text = "";
	/**
	 * Null until createMessageDialog runs; each call replaces it, so it always refers to the most
	 * recently built dialog.
	 */
	public CheckBox dontShowAgain;

    public final AlertDialog.Builder createMessageDialog(Context context, String headerTitle, String message) {
            this.context = context;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
            alertDialogBuilder.setTitle(headerTitle);

            LinearLayout dialogLayout = new LinearLayout(this.context);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout mainLayout = new LinearLayout(this.context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            ScrollView scrollView = new ScrollView(this.context);

            TextView messageView = new TextView(this.context);
            messageView.setText(message);

            mainLayout.addView(messageView);
            
            // A new check box, unchecked, is made on every call.
            dontShowAgain = layoutHelper.createCheckBox(this.context, "Don't show again.", false);
            mainLayout.addView(dontShowAgain);

            // The message and check box share one scroll view, so they scroll together and a long
            // message keeps the check box reachable.
            scrollView.addView(mainLayout);

            dialogLayout.addView(scrollView);

            alertDialogBuilder.setView(dialogLayout);

            // The builder is returned rather than a dialog so the caller can add buttons before
            // create and show.
            return alertDialogBuilder;
    }		
}
