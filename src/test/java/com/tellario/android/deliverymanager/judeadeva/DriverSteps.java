package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellario.android.deliverymanager.judeadeva.models.Order;
import com.tellario.android.deliverymanager.judeadeva.services.LocationService;
import com.tellario.android.deliverymanager.judeadeva.services.OrdersService;

import courier.CourierServer;
import device.Host;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What a driver does, through the app as the device stand-in runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverSteps {
	CourierServer server;
	final Host host = new Host();

	@Before
	public void startServer() throws Exception {
		server = CourierServer.start();
	}

	Login launch() {
		return host.launchApp();
	}

	Login type(String drivernum, String license, boolean remember) {
		Login login = launch();
		login.drivernum.setText(drivernum);
		login.license.setText(license);
		login.remember.setChecked(remember);
		login.login.performClick();
		host.awaitAlertOrScreen();
		return login;
	}

	DeliveryOrders logIn(String drivernum, String license) {
		type(drivernum, license, false);
		DeliveryOrders orders = host.follow();
		awaitLists(orders);
		return orders;
	}

	/**
	 * Waits for the orders list of every fetch that the screen's start asked for, so that no later
	 * list unticks the rows a test ticks.
	 */
	void awaitLists(DeliveryOrders orders) {
		host.waitFor(() -> orders.getListView().getAdapter() != null);
		AtomicBoolean fetched = new AtomicBoolean();
		Handler fetches = ReflectionHelpers.getField(host.service(OrdersService.class), "mServiceHandler");
		fetches.post(() -> fetched.set(true));
		host.waitFor(fetched::get);
		host.waitFor(() -> true);
	}

	/** The order of that number as the list shows it now, or null. */
	static Order row(DeliveryOrders orders, String ordernum) {
		ListView list = orders.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Order order = (Order) list.getAdapter().getItem(i);
			if (order.getOrdernum().equals(ordernum)) {
				return order;
			}
		}
		return null;
	}

	/** Scrolls the list to the row of that order and answers its view. */
	View rowView(DeliveryOrders orders, String ordernum) {
		ListView list = orders.getListView();
		int position = 0;
		while (!((Order) list.getAdapter().getItem(position)).getOrdernum().equals(ordernum)) {
			position++;
		}
		int at = position;
		list.setSelection(at);
		host.waitFor(() -> list.getChildAt(at - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Ticks the row's box, as the driver's finger does. */
	void check(DeliveryOrders orders, String ordernum) {
		rowView(orders, ordernum).findViewById(R.id.delivery_checkbox).performClick();
	}

	/** Taps the row and follows to its details. */
	Details open(DeliveryOrders orders, String ordernum) {
		View row = rowView(orders, ordernum);
		ListView list = orders.getListView();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return host.follow();
	}

	/** Logs out from the screen's menu, and checks that Login opens with both services stopped. */
	void logOut(Activity screen, int item) {
		menu(screen, item);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
		host.waitFor(() -> true);
		assertNull(host.service(OrdersService.class));
		assertNull(host.service(LocationService.class));
	}

	void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	static void gpsOff() {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	static void networkOff() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Presses the keys of the keypad showing now, and answers its current and new labels. */
	static String keypad(int... keys) {
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (int key : keys) {
			keypad.findViewById(key).performClick();
		}
		return ((TextView) keypad.findViewById(R.id.calc_current)).getText() + " / "
				+ ((TextView) keypad.findViewById(R.id.calc_new)).getText();
	}

	static String keypadTitle() {
		return String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	static void answer(int button) {
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog alert() {
		return Host.alert();
	}


	static String alertMessage() {
		return String.valueOf(shadowOf(alert()).getMessage());
	}
}
