/*
 * Covers the main screen: the entry list sorted by name and each entry's menu, where item 1 edits,
 * item 2 starts or stops and item 3 deletes. It also checks the refusals while an entry runs, Quit
 * stopping the service, the free version's dialog on Add, and the Settings button, drawer handle
 * and button bar arrow. Each test stores its entries before Ui.launch and reads the results from
 * the screen text, dialogs and started intents.
 */
package com.seldetra.vncserverultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void launchShowsTheBarAndTheEntriesByName() throws Exception {
		Ui.store(Ui.entry("beta", "vnc1", "1", 5901), Ui.entry("Alpha", "dydns1", "1", 0));
		viewStart screen = Ui.launch();
		// Alpha is listed before beta although it was stored after it, and each row shows its type
		// and state.
		String shown = AppStart.describe(screen);
		assertTrue(shown, shown.contains("Button bar: [Add] [Settings] [Quit]\nServers:\n  Alpha | Dynamic DNS - stopped\n  beta | VNC server - stopped"));
	}

	@Test
	public void entryMenuEditsAndDeletesAfterConfirming() throws Exception {
		ServerEntry alpha = Ui.entry("Alpha", "vnc1", "1", 5901), beta = Ui.entry("Beta", "dydns1", "1", 0);
		Ui.store(alpha, beta);
		viewStart screen = Ui.launch();
		// After sorting, position 1 is Beta; item 1 opens the dynamic DNS editor with Beta's id.
		Ui.entryMenu(screen, 1, 1);
		viewServerDyDNS editor = Ui.opened(screen);
		assertEquals(beta.uniqueId, editor.serverId);

		Ui.entryMenu(screen, 0, 3);
		assertEquals("Are you sure you want to delete this server?", Ui.message());
		// The negative answer cancels, leaving both entries stored.
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, Ui.stored().size());
		Ui.entryMenu(screen, 0, 3);
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Beta", Ui.stored().get(0).name);
		assertEquals(1, Ui.stored().size());
		// The adapter drops the deleted row too.
		assertEquals(1, screen.serverAdapter.getCount());
	}

	@Test
	public void runningEntryCannotBeEditedOrDeletedAndQuitStopsIt() throws Exception {
		Ui.store(Ui.entry("Home", "dydns1", "1", 0));
		viewStart screen = Ui.launch();
		Ui.entryMenu(screen, 0, 2);
		assertTrue(AppStart.describe(screen).contains("Home | Dynamic DNS - running"));
		// While an entry runs, edit and delete only show a message.
		Ui.entryMenu(screen, 0, 1);
		assertEquals("You need to stop the server before you can edit it.", Ui.message());
		assertNull(shadowOf(screen).getNextStartedActivity());
		Ui.entryMenu(screen, 0, 3);
		assertEquals("You need to stop the server before you can delete it.", Ui.message());
		assertEquals(1, Ui.stored().size());

		serviceAll service = DataAccess.getInstance().serverService;
		// The handler is kept before Quit, because stopping empties runningServers.
		ServerHandler handler = service.runningServers.get(0);
		Ui.tap(screen.getWindow().getDecorView(), "Quit");
		assertTrue(screen.isFinishing());
		assertTrue(service.runningServers.isEmpty());
		assertFalse(handler.dynDns.running);
		// Quit also stops the serviceAll service itself.
		assertEquals(serviceAll.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void freeVersionOffersPurchaseRateOrClose() throws Exception {
		Ui.store(Ui.entry("Alpha", "vnc1", "1", 5901));
		viewStart screen = Ui.launch();
		String[] buttons = {"Purchase", "Rate", "Close"};
		// Null means the Close button starts nothing.
		String[] pages = {"market://details?id=com.seldetra.vncserverultimatepro", "market://details?id=com.seldetra.vncserverultimate", null};
		for (int i = 0; i < 3; i++) {
			Ui.tap(screen.getWindow().getDecorView(), "Add");
			// With one entry stored in the free version, adding a VNC entry (item 1) or a dynamic
			// DNS entry (item 11) shows the dialog, and each round taps a different button.
			Ui.choose(i == 2 ? 11 : 1);
			Dialog dialog = ShadowDialog.getLatestDialog();
			Ui.tap(dialog.getWindow().getDecorView(), buttons[i]);
			assertFalse(dialog.isShowing());
			Intent started = shadowOf(screen).getNextStartedActivity();
			// Purchase and Rate each open a market page, while Close only dismisses the dialog.
			assertEquals(pages[i], started == null ? null : started.getData().toString());
		}
	}

	@Test
	public void settingsButtonDrawerHandleAndBarArrow() throws Exception {
		viewStart screen = Ui.launch();
		Ui.tap(screen.getWindow().getDecorView(), "Settings");
		assertEquals(viewSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		ImageView handle = (ImageView) screen.drawer.getHandle();
		screen.drawer.open();
		// Opening the drawer switches the handle to the selected image, and closing switches it
		// back.
		assertEquals(R.drawable.tray_handle_selected, shadowOf(handle.getDrawable()).getCreatedFromResId());
		screen.drawer.close();
		assertEquals(R.drawable.tray_handle_normal, shadowOf(handle.getDrawable()).getCreatedFromResId());

		// The button bar's next arrow is hidden on this screen.
		assertEquals(View.INVISIBLE, screen.buttonBarHelper.nextButton.getVisibility());
	}
}
