package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellario.android.deliverymanager.judeadeva.services.LocationService;
import com.tellario.android.deliverymanager.judeadeva.services.OrdersService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends DriverSteps {

	/**
	 * Reads the text of one child of a row; the view under that id must be a TextView or the cast
	 * throws.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheDriversOrdersFromTheFeed() {
		// Driver 1001 sees six orders; the server's feed lists a driver's orders in the order they
		// were loaded or dispatched.
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		ListView list = orders.getListView();
		assertEquals(6, list.getAdapter().getCount());

		// A null convertView makes the adapter inflate a fresh row, so nothing is left over from
		// another order.
		View fresh = list.getAdapter().getView(0, null, list);
		assertEquals("A5001", text(fresh, R.id.delivery_ordernum));
		assertEquals("Harbor Clinic", text(fresh, R.id.delivery_client));
		assertEquals("Brea", text(fresh, R.id.delivery_city));
		assertEquals("92821", text(fresh, R.id.delivery_zip));
		// The fresh order's pick-up ETA is red, while the picked-up row below shows its ETAs in
		// green.
		assertEquals(Color.RED, ((TextView) fresh.findViewById(R.id.delivery_ETP)).getCurrentTextColor());
		assertEquals(R.drawable.new_order,
				shadowOf(((ImageView) fresh.findViewById(R.id.delivery_status_image)).getDrawable()).getCreatedFromResId());

		// Picked up: the drop-off city, both ETAs in green, the deliver icon.
		View pickedUp = list.getAdapter().getView(3, null, list);
		assertEquals("Santa Ana", text(pickedUp, R.id.delivery_city));
		// Only the time of day of each ETA is shown, as 07:20 rather than a full date.
		assertEquals("07:20", text(pickedUp, R.id.delivery_ETP));
		assertEquals("09:10", text(pickedUp, R.id.delivery_ETD));
		assertEquals(Color.GREEN, ((TextView) pickedUp.findViewById(R.id.delivery_ETD)).getCurrentTextColor());
		assertEquals(R.drawable.deliver,
				shadowOf(((ImageView) pickedUp.findViewById(R.id.delivery_status_image)).getDrawable()).getCreatedFromResId());
		// A row scrolled off and reused for an order with no ETA shows none.
		assertEquals("ETP", text(list.getAdapter().getView(0, pickedUp, list), R.id.delivery_ETP));
	}

	@Test
	public void emptyFeedShowsTheEmptyView() {
		DeliveryOrders orders = logIn("1002", "D1002-CA");
		// Declining B5006 puts it in the server's declined set, which the feed skips; the test
		// expects driver 1002's list to be empty after that.
		check(orders, "B5006");
		menu(orders, R.id.do_decline);
		// waitFor runs the main looper and the service requests until the count is 0, or fails
		// after 15 seconds.
		host.waitFor(() -> orders.getListView().getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.emptyListView).getVisibility());
	}

	@Test
	public void newOrderRaisesANotificationThatOpensTheList() throws Exception {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first fetch tells of its first order only.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Order 5002 is in the same feed but raises no notification of its own.
		assertNull(shadowOf(nm).getNotification(5002));

		// The pick-up ETA is given as yyyy-MM-dd HH:mm, without the seconds and milliseconds of
		// the feed's yyyy-MM-dd HH:mm:ss.SSS form.
		server.dispatch(new JSONObject().put("orderid", "5007").put("ordernum", "A5007").put("drivernum", "1001")
				.put("accepted", "0").put("pickedup", "0").put("droppedoff", "0").put("pcity", "Brea")
				.put("dcity", "Irvine").put("pieces", "3").put("picketa", "2026-12-16 09:45"));
		menu(orders, R.id.do_refresh);
		// The notification is looked up by the order id 5007, so its id follows the order.
		host.waitFor(() -> shadowOf(nm).getNotification(5007) != null);
		Notification notice = shadowOf(nm).getNotification(5007);
		assertEquals("You have received order#: A5007 to be P/U in Brea and dropped off in Irvine. This order has 3 pieces.",
				shadowOf(notice).getContentText().toString());
		// Two notifications: the one from the first fetch plus the one for 5007.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());

		// Launching the saved intent of the notification's PendingIntent stands in for the driver
		// tapping it.
		Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
		DeliveryOrders opened = host.launch(tapped);
		host.waitFor(() -> opened.getListView().getAdapter() != null);
		// Seven rows: the six loaded orders plus A5007.
		assertEquals(7, opened.getListView().getAdapter().getCount());
		// Its pick-up ETA is not in the feed's full form: shown as not set, on the list and in details.
		assertEquals(Color.RED, ((TextView) rowView(opened, "A5007").findViewById(R.id.delivery_ETP)).getCurrentTextColor());
		open(opened, "A5007");
		assertTrue(ShadowToast.showedToast("Error: Pickup By Date is not set in Comet. Please call dispatch and let them know."));
	}

	@Test
	public void outageKeepsTheListAndTellsOfNoOrderAgain() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		// The server counts every dropped request, not only the feed's, so the first location post
		// has to land before the server goes down.
		host.waitFor(() -> server.locations.size() == 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing the first fetch's notification means the check at the end sees only what the
		// refreshes raise.
		nm.cancelAll();
		// A new adapter object is how the test tells that a fresh list has arrived.
		ListAdapter shown = orders.getListView().getAdapter();
		// While down, the server drops each request without an answer and adds one to refused.
		server.down = true;
		menu(orders, R.id.do_refresh);
		// The feed is asked once and then three more times.
		host.waitFor(() -> server.refused == 4);
		server.down = false;
		menu(orders, R.id.do_refresh);
		// The identity check waits for the list built from the first successful fetch after the
		// outage.
		host.waitFor(() -> orders.getListView().getAdapter() != shown);
		assertEquals(6, orders.getListView().getAdapter().getCount());
		// The orders already told of raise no new notification once the feed is back.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void logOutStopsBothServicesAndOpensLogin() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		// Host keeps a controller for each service started and drops it when the service is
		// stopped.
		assertNotNull(host.service(OrdersService.class));
		assertNotNull(host.service(LocationService.class));
		logOut(orders, R.id.do_logout);
	}
}
