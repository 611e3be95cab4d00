/*
 * Checks the position reports sent to the server. The first report at login carries the fallback
 * coordinates and says so, and a GPS position posted after the interval carries its own latitude,
 * longitude and speed with disposition "OK". Logging out must leave no GPS requests active.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends DriverSteps {

	@Test
	public void positionIsPostedAtStartAndAgainEveryInterval() {
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		// One report is posted as soon as the driver is logged in.
		host.waitFor(() -> server.locations.size() == 1);
		Map<String, String> first = server.locations.get(0);
		// No fix yet: the fallback point, said so in the disposition.
		assertEquals("1001", first.get("DriverNumber"));
		assertEquals("33.916627", first.get("Latitude"));
		assertEquals("1.0", first.get("AppVersion"));
		assertEquals("Android: 15", first.get("PhoneOS"));
		assertEquals("Could not get last known location. Coordinates are Brea coordinates.", first.get("Disposition"));

		// Latitude 33.75, longitude -117.87, speed 12 m/s.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(33.75);
		fix.setLongitude(-117.87);
		fix.setSpeed(12f);
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		gps.simulateLocation(fix);
		// Advancing the main looper clock by 60 seconds brings the next scheduled report due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		host.waitFor(() -> server.locations.size() == 2);
		assertEquals("33.75", server.locations.get(1).get("Latitude"));
		assertEquals("-117.87", server.locations.get(1).get("Longitude"));
		// Values reach the server as Java renders them, so speed 12f arrives as "12.0".
		assertEquals("12.0", server.locations.get(1).get("Speed"));
		assertEquals("OK", server.locations.get(1).get("Disposition"));

		// Logging out stops the GPS updates too.
		logOut(orders, R.id.do_logout);
		// No GPS provider requests remain after logout.
		assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
