/*
 * Exercises the order details screen. It checks every label against the seeded order, and that
 * accepting, editing pieces, declining and picking up follow each order's state. It also covers
 * the refusals shown for an unaccepted order, no network or no GPS, and the phone intents for
 * dispatch and contacts.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends DriverSteps {

	private static String text(Details details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void everyFieldShownAndKeptCurrent() {
		// A5001 is a fresh, unaccepted order, which the refusal tests below also rely on.
		Details details = open(logIn("1001", "D1001-CA"), "A5001");
		int[] ids = { R.id.details_ordernum, R.id.details_client, R.id.details_caller, R.id.details_ref,
				R.id.details_order_taker, R.id.details_servicetype, R.id.details_readydatetime,
				R.id.details_deliverdatetime, R.id.details_pieces, R.id.details_pieces_desc, R.id.details_lbs,
				R.id.details_pickup_eta, R.id.details_deliver_eta, R.id.details_pickup_name, R.id.details_paddr,
				R.id.details_padd2, R.id.details_pcity_state_zip, R.id.details_pcontact_phone,
				R.id.details_deliver_name, R.id.details_daddr, R.id.details_dadd2, R.id.details_dcity_state_zip,
				R.id.details_dcontact_phone, R.id.details_notes };
		// An empty second address line still shows its label, and contact and phone share one view
		// on two lines.
		String[] shown = { "Order Number: A5001", "Client: Harbor Clinic", "Caller: Ann Lee", "Ref: PO-77",
				"Order Taker: Kim", "Service: Rush", "Ready Date/Time: 2026-12-16 09:00",
				"Deliver Date/Time: 2026-12-16 11:00", "Pieces: 2", "Desc: Boxes", "Lbs: 15",
				"Default Pick-up ETA: 09:30", "Default Deliver ETA: 11:00", "Pick-up: Harbor Clinic",
				"Address: 12 Bay St", "Address2: ", "City/St/Zip: Brea, CA, 92821",
				"Contact: Ann Lee\nPhone: 5550102001", "Drop Off: Hill Lab", "Address: 9 Crest Rd", "Address2: ",
				"City/St/Zip: Fullerton, CA, 92831", "Contact: Raj Patel\nPhone: 5550102002", "Notes: Fragile" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(details, ids[i]));
		}
		// The default pick-up ETA line is expected in red.
		assertEquals(Color.RED, ((TextView) details.findViewById(R.id.details_pickup_eta)).getCurrentTextColor());

		// Accepting here is shown from the service's broadcast; then the keypad edits the pieces.
		menu(details, R.id.details_accept);
		// The accepted flag is set from the service's broadcast, so the test waits rather than
		// checking at once.
		host.waitFor(() -> details._isAccepted);
		assertEquals(R.drawable.pickup_box, shadowOf(((ImageView) details.findViewById(R.id.details_status_image))
				.getDrawable()).getCreatedFromResId());
		menu(details, R.id.details_edit_pieces);
		// The keypad starts with the current count of 2 and a new count of 0.
		assertEquals("Pieces: 2 / New count: 0", keypad());
		keypad(R.id.calc_btn5, R.id.calc_btn_save);
		// The details screen shows 5 only after the saved value comes back.
		host.waitFor(() -> text(details, R.id.details_pieces).equals("Pieces: 5"));
		// Logging out here also checks that Login opens and both services have stopped.
		logOut(details, R.id.details_logout);
	}

	@Test
	public void actionsFollowTheOrdersState() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		// A5002 is already accepted but has no pick-up ETA: declining is refused, and picking up
		// leads to the ETA keypad once the alert is dismissed.
		Details accepted = open(orders, "A5002");
		menu(accepted, R.id.details_decline);
		assertTrue(alertMessage().startsWith("This order has already been accepted."));
		answer(AlertDialog.BUTTON_POSITIVE);
		menu(accepted, R.id.details_pickup);
		assertEquals("Pick-Up ETA must be set first before this order can be picked-up.", alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Edit Pick-Up ETA", keypadTitle());

		// A5003 already has an ETA, so picking it up reaches the server directly.
		Details withEta = open(orders, "A5003");
		menu(withEta, R.id.details_pickup);
		// The server keys orders by number without the letter prefix.
		host.waitFor(() -> "1".equals(server.order("5003", "pickedup")));

		Details fresh = open(orders, "A5001");
		menu(fresh, R.id.details_decline);
		// Declining an unaccepted order drops it from the list, while the accepted A5002 stays.
		host.waitFor(() -> row(orders, "A5001") == null);
		assertNotNull(row(orders, "A5002"));
	}

	@Test
	public void mistakesAreCaught() {
		Details fresh = open(logIn("1001", "D1001-CA"), "A5001");
		// Each action is refused on an unaccepted order with its own message, dismissed before the
		// next one is tried.
		int[] refused = { R.id.details_edit_deliver_eta, R.id.details_pickup, R.id.details_signature, R.id.details_camera };
		String[] said = { "Order must be accepted first.", "Order must be accepted first before it can be picked-up.",
				"Order must be accepted and/or picked-up first before it can be signed and delivered.",
				"Order must be accepted first before pictures can be taken and uploaded." };
		for (int i = 0; i < refused.length; i++) {
			menu(fresh, refused[i]);
			assertEquals(said[i], alertMessage());
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		// With no active network, accepting is refused before any request is made.
		networkOff();
		menu(fresh, R.id.details_accept);
		assertEquals("No active internet connection. Try again when it is available.", alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Calling a contact needs GPS, so with the provider off the GPS prompt appears instead.
		gpsOff();
		menu(fresh, R.id.details_call_pu_contact);
		assertTrue(alertMessage().startsWith("GPS must be enabled"));
	}

	@Test
	public void callDispatchOrDialAContact() {
		Details details = open(logIn("1001", "D1001-CA"), "A5001");
		// Dispatch is called straight away with ACTION_CALL, while a contact is only dialled, here
		// the drop-off phone shown above.
		menu(details, R.id.details_call_brea);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100102", call.getDataString());
		menu(details, R.id.details_call_do_contact);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550102002", dial.getDataString());
	}
}
