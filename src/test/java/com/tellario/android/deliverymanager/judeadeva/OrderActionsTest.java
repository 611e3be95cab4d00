/*
 * Covers the orders list menu acting on ticked rows. Accepting updates the server and then the
 * row, and declining removes only unaccepted orders. Picking up skips orders without a pick-up ETA
 * and opens the ETA keypad for them. The keypad shows current values, caps input and saves to
 * every ticked order, and the menu refuses with an alert when there is no selection, no
 * acceptance, no network or no GPS.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Order actions on the checked rows of the orders list. */
public class OrderActionsTest extends DriverSteps {

	@Test
	public void acceptCheckedOrders() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5001");
		menu(orders, R.id.do_accept);
		// The server records the acceptance before the refreshed list shows it.
		host.waitFor(() -> "1".equals(server.order("5001", "accepted")));
		host.waitFor(() -> row(orders, "A5001").getAccepted().equals("1"));
	}

	@Test
	public void declineLeavesAcceptedOrders() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5001");
		check(orders, "A5002");
		menu(orders, R.id.do_decline);
		// Of the two ticked orders only A5001, still unaccepted, is declined and removed.
		host.waitFor(() -> row(orders, "A5001") == null);
		assertNotNull(row(orders, "A5002"));
	}

	@Test
	public void pickUpWithAndWithoutAnEta() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5003");
		check(orders, "A5002");
		menu(orders, R.id.do_pickup);
		// A5003 has a pick-up ETA and is picked up, while A5002, without one, stays at "0" and is
		// named in the alert.
		host.waitFor(() -> "1".equals(server.order("5003", "pickedup")));
		assertEquals("0", server.order("5002", "pickedup"));
		assertTrue(alertMessage().contains("does not have it's Pick-up ETA set:\n\nA5002"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Edit Pick-Up ETA", keypadTitle());
		// The keypad's default for a missing ETA is empty, giving "Default:  / " in the first 12
		// characters.
		assertEquals("Default:  / ", keypad().substring(0, 12));
	}

	/**
	 * Formats the time that many minutes ahead as "yyyy-MM-dd HH:mm", the prefix of the ETAs the
	 * server stores.
	 */
	private static String inMinutes(int minutes) {
		Calendar eta = Calendar.getInstance();
		eta.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(eta.getTime());
	}

	@Test
	public void keypadShowsCurrentValueAndSavesForEveryOrder() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5002");
		menu(orders, R.id.do_edit_pieces);
		assertEquals("Edit Piece Count", keypadTitle());
		// Before any key the keypad shows the current 1 and a new count of 0.
		assertEquals("Pieces: 1 / New count: 0", keypad());
		// Keys 1, 2, 3 then delete leave 12, and the label becomes "New value" once a key is
		// pressed.
		assertEquals("Pieces: 1 / New value: 12", keypad(R.id.calc_btn1, R.id.calc_btn2, R.id.calc_btn3, R.id.calc_btn_del));
		// Clear resets the value to 0, but the label stays "New value".
		assertEquals("Pieces: 1 / New value: 0", keypad(R.id.calc_btn_clear));
		// Cancel closes the keypad without saving the 4.
		keypad(R.id.calc_btn4, R.id.calc_btn_cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		check(orders, "A5003");
		menu(orders, R.id.do_edit_pickup_eta);
		// With two orders ticked, the keypad shows "Multiple Orders" in place of one current
		// value.
		assertEquals("Multiple Orders", keypad().split(" / ")[0]);
		// The ETA is computed as 45 minutes from the save, so times taken before and after it
		// cover a minute boundary passed meanwhile.
		String before = inMinutes(45);
		keypad(R.id.calc_btn4, R.id.calc_btn5, R.id.calc_btn_save);
		String after = inMinutes(45);
		// The test waits until A5003's ETA has left its seeded value, so both saves are done.
		host.waitFor(() -> server.order("5002", "picketa") != null
				&& !server.order("5003", "picketa").equals("2026-12-16 08:45:00.000"));
		for (String id : new String[] { "5002", "5003" }) {
			String eta = server.order(id, "picketa");
			assertTrue(eta, eta.startsWith(before) || eta.startsWith(after));
		}
		// Saving an ETA leaves the piece count unchanged.
		assertEquals("1", server.order("5002", "pieces"));
	}

	@Test
	public void keypadShowsCurrentEtaAndWeight() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		check(orders, "A5004");
		menu(orders, R.id.do_edit_deliver_eta);
		// The current deliver ETA of A5004 is shown as 09:10.
		assertEquals("Current: 09:10", keypad().split(" / ")[0]);
		keypad(R.id.calc_btn_cancel);
		menu(orders, R.id.do_edit_weight);
		assertEquals("Weight: 1", keypad().split(" / ")[0]);
		int[] tenNines = new int[10];
		Arrays.fill(tenNines, R.id.calc_btn9);
		// Input stops at nine digits, so the tenth press of 9 is ignored.
		assertEquals("Weight: 1 / New value: 999999999", keypad(tenNines));
		keypad(R.id.calc_btn_clear);
		// After clearing, keys 2 then 0 save 20 pounds.
		keypad(R.id.calc_btn2, R.id.calc_btn0, R.id.calc_btn_save);
		host.waitFor(() -> "20".equals(server.order("5004", "lbs")));
	}

	@Test
	public void mistakesAreCaught() {
		// Before the first list has arrived.
		type("1001", "D1001-CA", false);
		DeliveryOrders orders = host.follow();
		menu(orders, R.id.do_signature);
		assertEquals("You must select an item before you can submit POD's for these order(s).", alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		menu(orders, R.id.do_map);
		// The map opened with no orders has an empty spinner.
		assertEquals(0, ((Spinner) host.<GMaps>follow().findViewById(R.id.map_order_numbers)).getCount());
		// The first lists are awaited before ticking, so no later list unticks the row.
		awaitLists(orders);

		check(orders, "A5001");
		menu(orders, R.id.do_edit_pickup_eta);
		// Editing an ETA is refused for an order that is not accepted yet, and the alert lists it.
		assertTrue(alertMessage().startsWith("The following order(s) have not been accepted yet:\n\nA5001"));
		answer(AlertDialog.BUTTON_POSITIVE);

		networkOff();
		menu(orders, R.id.do_accept);
		assertEquals("No active internet connection. Try again when it is available.", alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);

		gpsOff();
		// Refreshing needs GPS: the first alert says so and the second offers to enable it.
		menu(orders, R.id.do_refresh);
		assertTrue(alertMessage().startsWith("GPS must be enabled"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Would you like to enable GPS?", alertMessage());
		// Nothing was saved for A5001 along the way.
		assertNull(server.order("5001", "picketa"));
	}
}
