/*
 * Shows app-wide options loaded from PrefStore, and on back either leaves or offers to save.
 * onCreate fills the form from stored preferences. onBackPressed reads the same keys with the same
 * defaults and compares them with the form. saveSettings validates the log limit and writes each
 * key. When the sdcard option flips, it reloads and resaves the server list around the preference
 * change.
 */
package com.seldetra.vncserverultimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class viewSettings extends Activity {
	
	LinearLayout rootLayout, mainLayout;

	CheckBox cb_keepalive, cb_keepwifi, cb_keepalivefull, cb_startonboot, cb_mount, cb_mount2, cb_savetosdcard;

	EditText et_maxloglines;
	
	PrefStore prefs;
	ViewFactory vf = new ViewFactory();
	ConfirmDialogHelper confirmDialogHelper = new ConfirmDialogHelper();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        prefs = new PrefStore(viewSettings.this);
        
        // These defaults must match the ones in onBackPressed and saveSettings, or an untouched
        // form would look changed.
        int maxloglines = prefs.getInt("maxlogitems", 500);
        boolean keepalive = prefs.getBoolean("keepdevicealive", true);
        boolean keepalivefull = prefs.getBoolean("keepdevicealivefull", false);
        boolean keepwifi = prefs.getBoolean("keepwifilock", true);
        boolean startonboot = prefs.getBoolean("startonboot", false);
        boolean savetosdcard = prefs.getBoolean("savesettingstosd", false);
        
        rootLayout = vf.createVerticalLayout(viewSettings.this);

        mainLayout = vf.createVerticalLayout(viewSettings.this);
	    mainLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
        
	    ScrollView sv = vf.createScrollView(viewSettings.this);
	    sv.addView(rootLayout);
        mainLayout.addView(sv);

        rootLayout.addView(vf.createTitleTextView(viewSettings.this, "Maximum amount of log items to keep"));
	    
	    et_maxloglines = vf.createNumberEditText(viewSettings.this, maxloglines, 1);
	    rootLayout.addView(et_maxloglines);
	    
	    cb_keepwifi = vf.createCheckBox(viewSettings.this, "Keep a WIFI lock", keepwifi);
	    rootLayout.addView(cb_keepwifi);
	    
	    cb_keepalive = vf.createCheckBox(viewSettings.this, "Keep the device alive", keepalive);
	    
	    // The full keep-alive option is only usable while the basic one is checked; the initial
	    // disabled state is applied after both boxes exist.
	    cb_keepalive.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		cb_keepalivefull.setEnabled(isChecked);
        	}
        });
	    rootLayout.addView(cb_keepalive);
	    
	    cb_keepalivefull = vf.createCheckBox(viewSettings.this, "Keep the device fully alive (screen on, battery intensive)", keepalivefull);
	    rootLayout.addView(cb_keepalivefull);

	    if(keepalive==false) {cb_keepalivefull.setEnabled(false);}
	    
	    cb_startonboot = vf.createCheckBox(viewSettings.this, "Start the app on boot", startonboot);
	    rootLayout.addView(cb_startonboot);
	        
	    cb_savetosdcard = vf.createCheckBox(viewSettings.this, "Save all server settings to the sdcard (and prevent removal during upgrades)", savetosdcard);
	    
	    cb_savetosdcard.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Checking is undone when external storage is not mounted; unchecking is always
            	// accepted.
            	if (isChecked == true && FileUtils.isExternalStorageMounted() == false) {
            		buttonView.setChecked(false);
            		ServerStorage.showMessage(viewSettings.this, "Not possible", "The sdcard is in use, please stop using it and then check this option again.");
            		return;
            	}
        	}
        });
	    rootLayout.addView(cb_savetosdcard);
	    
	    // the mount options are created but not shown
	    cb_mount = vf.createCheckBox(viewSettings.this, "Mount system folder read/write (only on rooted devices)", false);

	    cb_mount2 = vf.createCheckBox(viewSettings.this, "Mount data folder read/write (only on rooted devices)", false);

	    setContentView(mainLayout);
	    
	    // The checked states only reflect whether each path exists; neither box is added to the
	    // layout or saved.
	    if (ServerStorage.pathExists("/system/")) {
	    	cb_mount.setChecked(true);
	    } else {
	    	cb_mount.setChecked(false);
	    }
	    
	    if (ServerStorage.pathExists("/data/")) {
	    	cb_mount2.setChecked(true);
	    } else {
	    	cb_mount2.setChecked(false);
	    }
	    
	    
    }

    public final void saveSettings() {
        boolean savetosdcard = prefs.getBoolean("savesettingstosd", false);
		// This checks the stored preference, not the checkbox, so it guards the location the
		// settings are currently saved to.
		if (savetosdcard == true && FileUtils.isExternalStorageMounted() == false) {
			ServerStorage.showMessage(viewSettings.this, "Error", "We couldn't find an available sdcard, please try again later.");
			return;
		}

    	int tempmaxloglines = 500;
		// Unparsable text falls back to 500, which lies inside the accepted range.
		try {tempmaxloglines = Integer.parseInt(et_maxloglines.getText().toString());} catch (Exception e) {}
    	
    	// The range is inclusive: 100 and 1000000 are accepted, while 99 or 50 are rejected before
    	// anything is written.
    	if (tempmaxloglines>1000000 || tempmaxloglines<100) {
    		ServerStorage.showMessage(viewSettings.this, "Error", "Please enter a value between 100-1000000 for the maximum amount of log items.");
    		return;
    	}

    	prefs.setInt("maxlogitems", tempmaxloglines);
        prefs.setBoolean("keepdevicealive", cb_keepalive.isChecked());
        prefs.setBoolean("keepdevicealivefull", cb_keepalivefull.isChecked());
        prefs.setBoolean("keepwifilock", cb_keepwifi.isChecked());
        prefs.setBoolean("startonboot", cb_startonboot.isChecked());
        
		// The list is loaded while the preference still has its old value and saved after it is
		// flipped.
		if (savetosdcard != cb_savetosdcard.isChecked()) {
			// move the server list to the new save location
			ServerList servers = ServerStorage.loadServerList(viewSettings.this);
			
			prefs.setBoolean("savesettingstosd", cb_savetosdcard.isChecked());
			
			ServerStorage.saveServerList(viewSettings.this, servers);
			DataAccess.getInstance().save(viewSettings.this);
		}
    	
    	// The base call leaves without running this class's unsaved-changes check again.
    	super.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		int maxloglines = prefs.getInt("maxlogitems", 500);
        boolean keepalive = prefs.getBoolean("keepdevicealive", true);
        boolean keepalivefull = prefs.getBoolean("keepdevicealivefull", false);
        boolean keepwifi = prefs.getBoolean("keepwifilock", true);
        boolean startonboot = prefs.getBoolean("startonboot", false);
        boolean savetosdcard = prefs.getBoolean("savesettingstosd", false);

		// Unparsable text yields 465, which counts as a change unless 465 is the stored value.
		int tempmaxloglines = 465;
		try {tempmaxloglines = Integer.parseInt(et_maxloglines.getText().toString());} catch (Exception e) {}
		
    	if (maxloglines == tempmaxloglines && 
    			keepalive == cb_keepalive.isChecked() && 
    			keepalivefull == cb_keepalivefull.isChecked() && 
    			keepwifi == cb_keepwifi.isChecked() && 
    			startonboot == cb_startonboot.isChecked() && 
    			savetosdcard == cb_savetosdcard.isChecked()
    			) {
    		super.onBackPressed();
    	} else {
    		// The prompt gets extra notes only when the save location or one of the keep-alive or
    		// wifi-lock options changed.
    		String sdcardmsg = "";
    		if (savetosdcard != cb_savetosdcard.isChecked()) {
	    		sdcardmsg = sdcardmsg + " Since you changed the servers save location they will be all moved to the new location.";
	    	}
    		String temptext = sdcardmsg;
	    	if (keepalive != cb_keepalive.isChecked()  || 
	    			keepalivefull != cb_keepalivefull.isChecked() || 
	    			keepwifi != cb_keepwifi.isChecked() ) {
	    		temptext = temptext + " For the settings you changed you will need to fully quit the application and start it again. The wifi lock and device alive option will keep on running as long as the app is running.";
	    	}
    		
			AlertDialog dialog2 = new AlertDialog.Builder(viewSettings.this).setTitle("Choice").setMessage("Do you want to save the settings?" + temptext)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// If saveSettings rejects the input, it shows its error and returns, so
						// the user stays on the form.
						saveSettings();
						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						viewSettings.super.onBackPressed();
					}
				})
				.setCancelable(true).create();
			dialog2.show();
    	}
    }
    
}
