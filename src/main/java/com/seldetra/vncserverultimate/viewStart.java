/*
 * Main screen: a button bar with Add, Settings and Quit sits above the server list and a sliding
 * log drawer, and the screen starts and binds the background service. It registers itself in
 * DataAccess, so every reload of the shared list, from the service or from here, calls showState
 * to redraw the rows and the log. The menus of Add and of the list rows both go through showMenu,
 * which hands the chosen item number to an ActionCallback. Quit stops the entries and the service,
 * then closes.
 */
package com.seldetra.vncserverultimate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SlidingDrawer;
import android.widget.TextView;

/**
 * The main screen: the button bar, the server list and the log drawer.
 */
public class viewStart extends Activity {
	ConfirmDialogHelper confirmDialogHelper = new ConfirmDialogHelper();
	/**
	 * ServerAdapter.show reads this to pick the entry whose menu opens.
	 */
	int selectedPosition = 0;
	ServerAdapter serverAdapter;
	SlidingDrawer drawer;
	TextView logText;
	ButtonBarHelper buttonBarHelper = new ButtonBarHelper();

	ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Once stored, later reloads take each entry's running state from this service.
			DataAccess.getInstance().serverService = ((ServiceBinder) binder).getService();
			DataAccess.getInstance().reloadServers(viewStart.this);
		}

		public void onServiceDisconnected(ComponentName name) {
			// Without the service, reloads show every entry as stopped, because isRunning is
			// transient and comes back false from storage.
			DataAccess.getInstance().serverService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		LinearLayout root = (LinearLayout) findViewById(R.id.main_root);
		// Index 0 places the bar above the layout's existing children.
		root.addView(buttonBarHelper.createButtonBar(this, root, getWindowManager()), 0);
		// The first child of the bar's scroll view holds the buttons; AppStart.describe reads the
		// same child.
		LinearLayout buttons = (LinearLayout) buttonBarHelper.scrollView.getChildAt(0);
		buttons.addView(ViewFactory.createImageTextButton(this, "Add", R.drawable.button_normal, R.drawable.button_pressed, new OnClickListener() {
			public void onClick(View v) {
				// Item numbers 1 and 11 tell AddServerAction which kind of entry to add.
				showMenu(v, new AddServerAction(viewStart.this), new int[] {1, 11}, new String[] {"VNC server", "Dynamic DNS"});
			}
		}));
		buttons.addView(ViewFactory.createImageTextButton(this, "Settings", R.drawable.button_normal, R.drawable.button_pressed, new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(viewStart.this, viewSettings.class));
			}
		}));
		buttons.addView(ViewFactory.createImageTextButton(this, "Quit", R.drawable.button_normal, R.drawable.button_pressed, new OnClickListener() {
			public void onClick(View v) {
				quit();
			}
		}));

		serverAdapter = new ServerAdapter(this);
		ListView list = (ListView) findViewById(R.id.server_list);
		list.setAdapter(serverAdapter);
		list.setOnItemClickListener(new ServerItemClickListener(this));

		drawer = (SlidingDrawer) findViewById(R.id.log_drawer);
		drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		logText = (TextView) findViewById(R.id.log_text);

		// Set before binding, so the reload in onServiceConnected already reaches this screen.
		DataAccess.getInstance().screen = this;
		Intent service = new Intent(this, serviceAll.class);
		// Starting as well as binding keeps the service alive after the unbind in onDestroy; only
		// quit stops it.
		startService(service);
		bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, for example after an editor has saved.
		DataAccess.getInstance().reloadServers(this);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		// Cleared only if it still points here, so a newer main screen that replaced this one
		// keeps receiving reloads.
		if (DataAccess.getInstance().screen == this)
			DataAccess.getInstance().screen = null;
		super.onDestroy();
	}

	/** Shows the list's running states and the service's log again. */
	void showState() {
		serverAdapter.notifyDataSetChanged();
		serviceAll service = DataAccess.getInstance().serverService;
		// The log text is filled only once the service is bound; before that, only the list
		// refreshes.
		if (service != null)
			logText.setText(TextUtils.join("\n", service.log));
	}

	/** Shows a menu at the view and hands the chosen item's number to the callback. */
	void showMenu(View anchor, final ActionCallback callback, int[] items, String[] titles) {
		PopupMenu menu = new PopupMenu(this, anchor);
		for (int i = 0; i < items.length; i++)
			menu.getMenu().add(0, items[i], i, titles[i]);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				callback.onItemSelected(item.getItemId());
				return true;
			}
		});
		menu.show();
	}

	/** Fully quits: stops the running entries and the service. */
	void quit() {
		// stopAll runs only while the service is bound. stopService then ends the service, and its
		// onDestroy stops whatever is left.
		if (DataAccess.getInstance().serverService != null)
			DataAccess.getInstance().serverService.stopAll();
		stopService(new Intent(this, serviceAll.class));
		finish();
	}
}
