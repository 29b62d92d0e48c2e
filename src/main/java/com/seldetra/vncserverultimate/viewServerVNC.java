/*
 * Edits one VNC server entry, or creates one when the "_server_uniqueid" extra is empty. onCreate
 * copies the stored entry into the original* fields and the current *Value fields, then builds a
 * single-tab form. Spinner listeners write into the *Value strings through parallel key/value
 * arrays. onBackPressed compares the form with the loaded values and either leaves or asks whether
 * to save. saveServer validates the name and port, replaces the old entry under a fresh id, writes
 * the list through both ServerStorage and DataAccess, and then leaves.
 */
package com.seldetra.vncserverultimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;

public class viewServerVNC extends Activity {
	String serverId = "";
	String originalName = "", originalWifiSsid = "", originalPassword = "", reverseConnectionValue = "";
	int originalPort = 5901;
	boolean originalLogging = true, originalLogErrorsOnly = false, originalVibrate = false, originalNoSave = false, originalStartOnBoot = false, originalRespawn = false, originalWifiAutoStart = false, originalStartDirectly = false, rotate180Value = false, executeAsRootValue = true;
	int state = 0;
	
	LinearLayout rootLayout, mainlayout, tabContent;
	TabHost tabHost;
	TabHost.TabSpec settings;

	EditText et_servername, et_portnumber, et_wifissid, et_password, et_reverseConnection;
	Spinner spin_serverType, spin_rotate, spin_scale, spin_accessMethod;
	CheckBox cb_logging, cb_logerrorsonly, cb_vibrate, cb_startonboot, cb_respawn, cb_wifiautostart, cb_startdirectly, cb_rotate180, cb_executeAsRoot;
    Button b_checkSSID, b_checkBSSID;
    Button b_save = null;
    
    AlertDialog savedialog = null;
    
    PrefStore prefs;
    ViewFactory vf = new ViewFactory();
    ConfirmDialogHelper confirmDialogHelper = new ConfirmDialogHelper();
    
    /**
     * Set once in onCreate from ServerStorage.hasRootAccess(); the execute-as-root checkbox
     * listener reads it to refuse checking.
     */
    boolean canroot = false;
    
    /**
     * Port 0 makes the OS pick a free ephemeral port. The socket is closed at once, so the number
     * is only shown, not reserved. Any failure writes the fixed "2121" instead.
     */
    public final void getRandomPort() {
    	try {
    		ServerSocket socket = new ServerSocket(0);
    		socket.setReuseAddress(true);
    		et_portnumber.setText(socket.getLocalPort() + "");
    		socket.close();
    	} catch (Exception e) {
    		et_portnumber.setText("2121");
    	}
    }
	
	public final void saveServer() {
		ServerList servers = ServerStorage.loadServerList(viewServerVNC.this);

		// Only an exactly empty name is rejected; there is no trim, so a name of spaces passes
		// this check.
		if (et_servername.getText().toString().equals("")) {
			ServerStorage.showMessage(viewServerVNC.this, "Error", "You need to fill in a name for the server.");
		} else {
			boolean inuse = false;
			// Names are compared case-insensitively against the DataAccess list, skipping the
			// entry being edited. Renaming "Home" to "home" on the same entry is allowed, but it
			// clashes with any other entry.
			for (ServerEntry server: DataAccess.getInstance().servers) {
				if (server.name.toLowerCase().equals(et_servername.getText().toString().toLowerCase()) && !server.uniqueId.equals(serverId)) {inuse = true; break;}
			}
			
			// Reserved names are also case-insensitive, so "FTP" or "Wifi" are refused with the
			// same message as a duplicate.
			if (et_servername.getText().toString().toLowerCase().equals("mail") || et_servername.getText().toString().toLowerCase().equals("ftp") || et_servername.getText().toString().toLowerCase().equals("system") || et_servername.getText().toString().toLowerCase().equals("dydns") || et_servername.getText().toString().toLowerCase().equals("system") || et_servername.getText().toString().toLowerCase().equals("wifi")) {
				inuse = true;
			}
			
			if (inuse) {
				ServerStorage.showMessage(viewServerVNC.this, "Error", "The name for the server is already in use or not allowed.");
			} else {
				// Unparsable port text falls back to 5901, which then goes through the same
				// validity and uniqueness checks.
				int tempportnumber = 5901;
				try {tempportnumber = Integer.parseInt(et_portnumber.getText().toString());} catch (Exception e) {}
				
				if (!ServerStorage.isPortValid(tempportnumber)) {
					ServerStorage.showMessage(viewServerVNC.this, "Error", "The port you entered is not valid, try another one (this normally happens because Android doesn't allow a server on that port or another app is using the port).");
				} else {
					// The flag is reused for the port check, which runs against the list loaded
					// from ServerStorage rather than the DataAccess list. The entry being edited
					// is excluded.
					inuse = false;
					for (ServerEntry aser: servers.servers) {
						if (!aser.uniqueId.equals(serverId)) {
							if (aser.port == tempportnumber) {inuse = true; break;}
						}
					}
					
					if (inuse) {
						ServerStorage.showMessage(viewServerVNC.this, "Error", "The port you entered is already in use by another server, try another one.");
					} else {
						// When editing, every entry with the old id is removed before the new one
						// is added; the iterator's remove avoids a ConcurrentModificationException
						// in the for-each style loop.
						if (!serverId.equals("")) {
							//remove old
							Iterator<ServerEntry> iter = servers.servers.iterator();
							while(iter.hasNext()) {
								ServerEntry tempentry = iter.next();
								if (tempentry.uniqueId.equals(serverId)) {
									iter.remove();
								}
							}
						}
						
						// a new id is generated once more if it collides with an existing one
						String newid = ServerStorage.generateId();
						// The new id is always freshly generated, even when editing, so an edited
						// entry does not keep serverId.
						if (DataAccess.getInstance().servers.size()>0) {
							for (ServerEntry tmp : DataAccess.getInstance().servers) {
								if (tmp.uniqueId.equals(newid)) {
									newid = ServerStorage.generateId();
									break;
								}
							}	
						}
						
						String _servername = et_servername.getText().toString();
						String _wifissid = et_wifissid.getText().toString();
						int _portnumber = 5901;
						// The port is parsed again here. Text that does not parse is stored as the
						// 5901 that was validated above.
						try {_portnumber = Integer.parseInt(et_portnumber.getText().toString());} catch (Exception e) {}
						String _password = et_password.getText().toString();
						String _reverseConnection = et_reverseConnection.getText().toString();

						// Spinner choices come from the *Value fields kept current by the
						// listeners; the checkboxes are read directly here.
						servers.servers.add(new ServerEntry(newid, _servername, "vnc1", cb_wifiautostart.isChecked(), _wifissid, _portnumber, cb_logging.isChecked(), cb_logerrorsonly.isChecked(), cb_vibrate.isChecked(), cb_startonboot.isChecked(), cb_respawn.isChecked(), cb_startdirectly.isChecked(), _password, rotateValue, scaleValue, cb_rotate180.isChecked(), accessMethodValue, cb_executeAsRoot.isChecked(), _reverseConnection, serverTypeValue));
					
						// Both the ServerStorage list and DataAccess are saved; the earlier name
						// and id checks read DataAccess, and the port check reads this list.
						ServerStorage.saveServerList(viewServerVNC.this, servers);
						DataAccess.getInstance().save(viewServerVNC.this);
			
			    	    // Calls the base implementation so the unsaved-changes check in this
			    	    // class's onBackPressed is skipped.
			    	    super.onBackPressed();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An unparsable port counts as 5901 here, matching how saveServer would store it.
		int tempportnumber = 5901;
		try {tempportnumber = Integer.parseInt(et_portnumber.getText().toString());} catch (Exception e) {}

    	// rotate180Value, executeAsRootValue and reverseConnectionValue still hold the loaded
    	// values, so they act as originals here. originalNoSave being true always forces the
    	// prompt.
    	if (et_servername.getText().toString().equals(originalName) && 
            et_wifissid.getText().toString().equals(originalWifiSsid) && 
            et_password.getText().toString().equals(originalPassword) &&
            et_reverseConnection.getText().toString().equals(reverseConnectionValue) &&
            rotateValue.equals(originalRotateValue) &&
            scaleValue.equals(originalScaleValue) &&
            serverTypeValue.equals(originalServerTypeValue) &&
            accessMethodValue.equals(originalAccessMethodValue) &&
            
            originalPort == tempportnumber &&
            originalLogging == cb_logging.isChecked() && 
            originalLogErrorsOnly == cb_logerrorsonly.isChecked() && 
            originalVibrate == cb_vibrate.isChecked() && 
            originalStartOnBoot == cb_startonboot.isChecked() && 
            originalRespawn == cb_respawn.isChecked() && 
            originalWifiAutoStart == cb_wifiautostart.isChecked() && 
            
    		rotate180Value == cb_rotate180.isChecked() &&
    		executeAsRootValue == cb_executeAsRoot.isChecked() &&
    		!originalNoSave &&
            originalStartDirectly == cb_startdirectly.isChecked()
        	) {
    		// New entries usually end up here only by choice, since onCreate puts a random port in
    		// the field that differs from the 5901 in originalPort.
    		super.onBackPressed();
    	} else {
			AlertDialog dialog = new AlertDialog.Builder(viewServerVNC.this).setTitle("Choice").setMessage("Do you want to save the settings?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// If saveServer rejects the input, it shows its error and does not leave;
						// the dialog still closes and the user stays on the form.
						saveServer();
						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Qualified super call leaves without saving and without re-entering this
						// override.
						viewServerVNC.super.onBackPressed();
					}
				})
				.setCancelable(true).create();
			dialog.show();
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        prefs = new PrefStore(viewServerVNC.this);
        
        // Callers must supply the extra; an empty string selects the new-server path.
        serverId = getIntent().getExtras().getString("_server_uniqueid");
        
        canroot = ServerStorage.hasRootAccess();
        // New entries default to running as root whenever root is available; existing ones
        // overwrite this from their shell being "su".
        executeAsRootValue = canroot;
        
        if (serverId.equals("") == false) {
	        
    	    ArrayList<ServerEntry> servers = DataAccess.getInstance().servers;
    	    // If no entry matches serverId, every field keeps its default (port 5901, logging on,
    	    // rotate "0", scale "100", access "auto").
    	    for (ServerEntry curServer : servers) {
    	    	if (curServer.uniqueId.equals(serverId)) {
    	    		originalName = curServer.name;
    	    		originalPort = curServer.port;
    	    		originalLogging = curServer.logging;
    	    		originalLogErrorsOnly = curServer.logErrorsOnly;
    	    		originalVibrate = curServer.vibrate;
    	    		originalStartOnBoot = curServer.startOnBoot;
    	    		originalRespawn = curServer.respawn;
    	    		originalWifiAutoStart = curServer.wifiAutoStart;
    	    		originalWifiSsid = curServer.wifiSsid;
    	    		originalStartDirectly = curServer.startDirectly;
	    	    	originalPassword = curServer.password;
    	    		rotateValue = curServer.rotate;
    	    		originalRotateValue = curServer.rotate;
    	    		scaleValue = curServer.scale;
    	    		originalScaleValue = curServer.scale;
	    	    	rotate180Value = curServer.rotate180;
	    	    	accessMethodValue = curServer.accessMethod;
	    	    	originalAccessMethodValue = curServer.accessMethod;
	    	    	executeAsRootValue = curServer.shell.equals("su");
	    	    	reverseConnectionValue = curServer.reverseConnection;
	    	    	serverTypeValue = curServer.serverVersion;
	    	    	originalServerTypeValue = curServer.serverVersion;
    	    	}
    	    }
        }
        
        rootLayout = vf.createVerticalLayout(viewServerVNC.this);
	    rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

	    // A TabHost built in code needs a TabWidget with android.R.id.tabs and a FrameLayout with
	    // android.R.id.tabcontent before setup() is called, and setup() must run before any tab is
	    // added.
	    tabHost = new TabHost(this, null);
	    LinearLayout linearLayout = new LinearLayout(this);
	    linearLayout.setOrientation(LinearLayout.VERTICAL);
	    tabHost.addView(linearLayout);
	    
	    TabWidget tabWidget = new TabWidget(this);
	    tabWidget.setId(android.R.id.tabs);
	    linearLayout.addView(tabWidget);
	    
	    FrameLayout frameLayout = new FrameLayout(this);
	    frameLayout.setId(android.R.id.tabcontent);
	    frameLayout.setPadding(5, 5, 5, 5);
	    linearLayout.addView(frameLayout);
	    tabHost.setup();

	    mainlayout = vf.createVerticalLayout(viewServerVNC.this);
	    
	    // tabContent wraps the scroll view and is what the tab's content factory returns.
	    tabContent = vf.createVerticalLayout(viewServerVNC.this);
	    ScrollView sv = vf.createScrollView(viewServerVNC.this);
	    sv.addView(mainlayout);
        tabContent.addView(sv);
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Server name"));
	    
	    et_servername = vf.createEditText(viewServerVNC.this, originalName);
	    mainlayout.addView(et_servername);
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Run on port"));
	    
	    et_portnumber = vf.createNumberEditText(viewServerVNC.this, originalPort, 1);
	    mainlayout.addView(et_portnumber);
	    
		LinearLayout ll_button1 = vf.createHorizontalLayout(viewServerVNC.this);
			
		Button b_randomport = vf.createButton(viewServerVNC.this);
		b_randomport.setText("Get random port");
		b_randomport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getRandomPort();
			}
		});
		ll_button1.addView(b_randomport);

		ll_button1.addView(vf.createHiddenButton(viewServerVNC.this));
		ll_button1.addView(vf.createHiddenButton(viewServerVNC.this));
		mainlayout.addView(ll_button1);
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Server type"));

	    // Labels come from serverTypeKeys; the listener maps the chosen position into
	    // serverTypeValues. The loop preselects the stored value, and if it is not in the array,
	    // setSelection is never called.
	    spin_serverType = vf.createSpinner(viewServerVNC.this, serverTypeKeys);
	    mainlayout.addView(spin_serverType);
	    spin_serverType.setOnItemSelectedListener(new OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	serverTypeValue = serverTypeValues[position];
	        }
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    for (int i = 0; i < serverTypeValues.length; i++) {
	    	if (serverTypeValues[i].equals(serverTypeValue)) {
	    		spin_serverType.setSelection(i); break;
	    	}
	    }
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Password"));
	    
	    et_password = vf.createEditText(viewServerVNC.this, originalPassword);
	    mainlayout.addView(et_password);
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Rotate"));

	    // For example, a stored rotate of "180" matches index 2 and selects the "180" label.
	    spin_rotate = vf.createSpinner(viewServerVNC.this, rotateKeys);
	    mainlayout.addView(spin_rotate);
	    spin_rotate.setOnItemSelectedListener(new OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	rotateValue = rotateValues[position];
	        }
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    for (int i = 0; i < rotateValues.length; i++) {
	    	if (rotateValues[i].equals(rotateValue)) {
	    		spin_rotate.setSelection(i); break;
	    	}
	    }
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Scale"));

	    // A stored scale of "50" selects index 1, shown as "0.5".
	    spin_scale = vf.createSpinner(viewServerVNC.this, scaleKeys);
	    mainlayout.addView(spin_scale);
	    spin_scale.setOnItemSelectedListener(new OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	scaleValue = scaleValues[position];
	        }
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    for (int i = 0; i < scaleValues.length; i++) {
	    	if (scaleValues[i].equals(scaleValue)) {
	    		spin_scale.setSelection(i); break;
	    	}
	    }
	    
	    cb_rotate180 = vf.createCheckBox(viewServerVNC.this, "Rotate 180 degrees", rotate180Value);
	    mainlayout.addView(cb_rotate180);
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Display access method"));

	    spin_accessMethod = vf.createSpinner(viewServerVNC.this, accessMethodKeys);
	    mainlayout.addView(spin_accessMethod);
	    spin_accessMethod.setOnItemSelectedListener(new OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	accessMethodValue = accessMethodValues[position];
	        }
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    for (int i = 0; i < accessMethodValues.length; i++) {
	    	if (accessMethodValues[i].equals(accessMethodValue)) {
	    		spin_accessMethod.setSelection(i); break;
	    	}
	    }
	    
	    cb_executeAsRoot = vf.createCheckBox(viewServerVNC.this, "Execute as root", executeAsRootValue);
	    mainlayout.addView(cb_executeAsRoot);
	    // Without root, checking the box is undone and a message is shown. The setChecked(false)
	    // re-enters this listener with false, which does nothing.
	    cb_executeAsRoot.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	if (isChecked == true && canroot == false) {
	        		buttonView.setChecked(false);
	        		ServerStorage.showMessage(viewServerVNC.this, "Not possible", "This device does not support root access.");
	        		return;
	        	}
	        }
	    });
	    
	    mainlayout.addView(vf.createTitleTextView(viewServerVNC.this, "Reverse connection"));
	    
	    et_reverseConnection = vf.createEditText(viewServerVNC.this, reverseConnectionValue);
	    mainlayout.addView(et_reverseConnection);

	    
	    cb_vibrate = vf.createCheckBox(viewServerVNC.this, "Vibrate on new connection", originalVibrate);
	    mainlayout.addView(cb_vibrate);
	    
	    cb_logging = vf.createCheckBox(viewServerVNC.this, "Enable logging", originalLogging);
	    
	    // Setting the listener does not fire it, so the initial enabled state of the errors-only
	    // box is applied separately once it exists.
	    cb_logging.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		cb_logerrorsonly.setEnabled(isChecked);
        	}
        });
	    mainlayout.addView(cb_logging);

	    cb_logerrorsonly = vf.createCheckBox(viewServerVNC.this, "Only log errors", originalLogErrorsOnly);
	    mainlayout.addView(cb_logerrorsonly);
	    if(originalLogging == false) {cb_logerrorsonly.setEnabled(false);}
	    
	    cb_startonboot = vf.createCheckBox(viewServerVNC.this, "Start on boot", originalStartOnBoot);
	    cb_startonboot.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	originalStartOnBoot = isChecked;
            }
        });
	    mainlayout.addView(cb_startonboot);
	    
	    cb_startdirectly = vf.createCheckBox(viewServerVNC.this, "Start directly when app starts clean", originalStartDirectly);
	    cb_startdirectly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	originalStartDirectly = isChecked;
            }
        });
	    mainlayout.addView(cb_startdirectly);
	    
	    cb_respawn = vf.createCheckBox(viewServerVNC.this, "Respawn (auto restart when server crashed)", originalRespawn);
	    mainlayout.addView(cb_respawn);
	    
	    cb_wifiautostart = vf.createCheckBox(viewServerVNC.this, "Start server when connected to selected wifi network and stop when disconnected", originalWifiAutoStart);
	    // The SSID field and both lookup buttons follow this checkbox; their initial state is set
	    // after the buttons are created.
	    cb_wifiautostart.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		et_wifissid.setEnabled(isChecked);
        		b_checkSSID.setEnabled(isChecked);
        		b_checkBSSID.setEnabled(isChecked);
        	}
        });
	    mainlayout.addView(cb_wifiautostart);
	    
	    et_wifissid = vf.createEditText(viewServerVNC.this, originalWifiSsid);
	    mainlayout.addView(et_wifissid);
	    
	    LinearLayout ll_button2 = vf.createHorizontalLayout(viewServerVNC.this);
	    
		b_checkSSID = vf.createButton(viewServerVNC.this);
	    b_checkSSID.setText("Get current SSID");
	    b_checkSSID.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	// Below Honeycomb the lookup is refused with a toast.
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {Toast.makeText(getApplicationContext(), "Only supported on Android OS 3.0 and up.", Toast.LENGTH_LONG).show();return;}
	        	// The SSID is written into et_wifissid as returned by WifiInfo. The BSSID button
	        	// below writes into the same field, so it may hold either.
	        	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        	if (wifiInfo.getSSID() != null) {
		        	et_wifissid.setText(wifiInfo.getSSID());
		        } else {
		        	Toast.makeText(getApplicationContext(), "Not available.", Toast.LENGTH_LONG).show();
		        }
	        }
        });		
	    ll_button2.addView(b_checkSSID);
	    
	    b_checkBSSID = vf.createButton(viewServerVNC.this);
	    b_checkBSSID.setText("Get current BSSID");
	    b_checkBSSID.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {Toast.makeText(getApplicationContext(), "Only supported on Android OS 3.0 and up.", Toast.LENGTH_LONG).show();return;}
	        	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        	if (wifiInfo.getBSSID() != null) {
		        	et_wifissid.setText(wifiInfo.getBSSID());
		        } else {
		        	Toast.makeText(getApplicationContext(), "Not available.", Toast.LENGTH_LONG).show();
		        }
	        }
        });
	    ll_button2.addView(b_checkBSSID);
	    
	    mainlayout.addView(ll_button2);
	    
	    if(originalWifiAutoStart == false) {
	    	et_wifissid.setEnabled(false);
	    	b_checkSSID.setEnabled(false);
	    	b_checkBSSID.setEnabled(false);
	    }
	    
	    // Only one tab exists; clearAllTabs before addTab ensures it is the sole tab.
	    settings = tabHost.newTabSpec("Tsettings");
	    settings.setIndicator("Settings");
	    settings.setContent(new TabHost.TabContentFactory() {
	        public View createTabContent(String tag) {
	        	return tabContent; 
	        }
	    });
	    tabHost.clearAllTabs();
	    tabHost.addTab(settings);
	    
	    rootLayout.addView(tabHost);
	    setContentView(rootLayout);
	    
	    // Only new entries get a random port. Since onCreate already runs on the UI thread,
	    // runOnUiThread executes this right away, before the server-type block below.
	    if (serverId.equals("")) {
	    	this.runOnUiThread(new Runnable() {
	    		public void run() {
					getRandomPort();
	    		}
	    	});
	    }
	    
	    // server types 2 and 3 ignore most settings and always use port 5901
	    try {
	    	// Because this block runs after the random-port step, types "2" and "3" overwrite the
	    	// port field with "5901" and lock it.
	    	if (!serverTypeValue.equals("2") && !serverTypeValue.equals("3")) {
	    		et_password.setEnabled(true);
	    		spin_rotate.setEnabled(true);
	    		spin_scale.setEnabled(true);
	    		cb_rotate180.setEnabled(true);
	    		spin_accessMethod.setEnabled(true);
	    		et_reverseConnection.setEnabled(true);
	    		cb_vibrate.setEnabled(true);
	    		et_portnumber.setEnabled(true);
	    	} else {
	    		et_password.setEnabled(false);
	    		spin_rotate.setEnabled(false);
	    		spin_scale.setEnabled(false);
	    		cb_rotate180.setEnabled(false);
	    		spin_accessMethod.setEnabled(false);
	    		et_reverseConnection.setEnabled(false);
	    		cb_vibrate.setEnabled(false);
	    		et_portnumber.setText("5901");
	    		et_portnumber.setEnabled(false);
	    	}
    	} catch (Exception e) {}
	    
	    // The notice shows on every open of a non-root device until the Continue handler stores
	    // the flag.
	    if (!canroot && prefs.getBoolean("mssg_servervncsdufo4", false)==false) {
	        AlertDialog.Builder builder = confirmDialogHelper.createMessageDialog(viewServerVNC.this, "Information", "Your device doesn't appear to support root, so the VNC server will probably not work. If the server doesn't work it will be because it can't access the framebuffer (since this device isn't rooted).");
	        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                prefs.setBoolean("mssg_servervncsdufo4", true);
	            }
	        });
			builder.show();
	    }
    }

	/**
	 * Each *Keys array holds spinner labels and the matching *Values array holds what is stored,
	 * index for index, so both must keep the same length and order.
	 */
	String rotateValue = "0", originalRotateValue = "0";
	String[] rotateKeys = {"No rotating", "90", "180", "270"};
	String[] rotateValues = {"0", "90", "180", "270"};
	
	String scaleValue = "100", originalScaleValue = "100";
	String[] scaleKeys = {"Normal", "0.5"};
	String[] scaleValues = {"100", "50"};

	String accessMethodValue = "auto", originalAccessMethodValue = "auto";
	String[] accessMethodKeys = {"Auto-detect", "Framebuffer", "Gralloc (Tegra2)", "SurfaceFlinger (2.3+)"};
	String[] accessMethodValues = {"auto", "fb", "gralloc", "gingerbread"};
	
	/**
	 * Default "0" is not among serverTypeValues, so a new entry starts without a preselected
	 * matching item.
	 */
	String serverTypeValue = "0", originalServerTypeValue = "0";
	String[] serverTypeKeys = {"Server type 1", "Server type 2", "Server type 3"};
	String[] serverTypeValues = {"1", "2", "3"};
	
}
