/*
 * Checks login. The right driver number and license open the orders screen with the driver
 * attached, and remember fills the next login screen. A later failed attempt still shows an alert,
 * logging in without remember clears saved values, and a wrong license shows an alert and opens
 * nothing.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellario.android.deliverymanager.judeadeva.models.Driver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends DriverSteps {

	@Test
	public void rightNumberAndLicenceOpenOrdersAndRememberThem() {
		// Logging in with remember ticked saves both values.
		type("1001", "D1001-CA", true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeliveryOrders.class.getName(), started.getComponent().getClassName());
		// The logged-in driver travels to the orders screen as the "login_info" extra.
		assertEquals("1001", ((Driver) started.getParcelableExtra("login_info")).getDrivernum());

		// A fresh login screen reads back what the first login saved.
		Login next = launch();
		assertEquals("1001", next.drivernum.getText().toString());
		assertEquals("D1001-CA", next.license.getText().toString());
		assertTrue(next.remember.isChecked());

		// A later attempt that can't reach the server fails, whatever the last one was answered.
		server.down = true;
		next.login.performClick();
		host.awaitAlertOrScreen();
		assertEquals("Incorrect login information", shadowOf(alert()).getTitle().toString());
	}

	@Test
	public void withoutRememberTheSavedLoginIsCleared() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Seeds a remembered login so the test can see it removed.
		sp.edit().putString("drivernum", "1001").putString("license", "D1001-CA").commit();
		type("1001", "D1001-CA", false);
		assertNull(sp.getString("drivernum", null));
		// With nothing saved, the next login screen starts empty.
		assertEquals("", launch().drivernum.getText().toString());
	}

	@Test
	public void wrongLicenceShowsAlert() {
		type("1001", "wrong", true);
		assertEquals("Incorrect login information", shadowOf(alert()).getTitle().toString());
		// A refused login starts no other screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
