/*
 * Checks the map screen. From the orders menu the spinner lists the driver's orders, and choosing
 * one shows pick-up and drop-off markers with the camera bounds covering them and the driver.
 * Directions open the maps app, the menu toggles traffic and shows the legal notice, and each GPS
 * position recentres the map. From details the map holds just that order.
 */
package com.tellario.android.deliverymanager.judeadeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class MapTest extends DriverSteps {

	/**
	 * Builds a GPS-provider location at the given latitude and longitude.
	 */
	private static Location at(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		return fix;
	}

	@Test
	public void chosenOrderIsMappedWithTheDriver() {
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// Set before login so the map knows the driver's position from the start.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(34.0, -118.0));
		DeliveryOrders orders = logIn("1001", "D1001-CA");
		menu(orders, R.id.do_map);
		GMaps gmaps = host.follow();
		GoogleMap map = ((SupportMapFragment) gmaps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Spinner spinner = (Spinner) gmaps.findViewById(R.id.map_order_numbers);
		// Six entries for this driver's list.
		assertEquals(6, spinner.getCount());

		// Entry 3 is order A5004.
		spinner.setSelection(3);
		// Pick-up is expected first and drop-off second, so the test waits until both are placed
		// for A5004.
		host.waitFor(() -> map.markers.size() == 2 && map.markers.get(0).options.title.equals("P/U: A5004"));
		assertEquals(33.7455, map.markers.get(0).options.position.latitude, 0);
		// No drop-off point in the feed: the order's fallback point.
		assertEquals("Drop: A5004", map.markers.get(1).options.title);
		// 33.91661 is the fallback drop-off latitude.
		assertEquals(33.91661, map.markers.get(1).options.position.latitude, 0);
		LatLngBounds bounds = map.camera.bounds;
		// Bounds span the pick-up at 33.7455 in the south to the driver at 34.0 in the north, and
		// reach west to the driver's -118.0.
		assertEquals(33.7455, bounds.southwest.latitude, 0);
		assertEquals(34.0, bounds.northeast.latitude, 0);
		assertEquals(-118.0, bounds.southwest.longitude, 0);

		menu(gmaps, R.id.map_pu_dir);
		Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Directions run from the driver's last known position to the pick-up point.
		assertEquals("http://maps.google.com/maps?saddr=34.0,-118.0&daddr=33.7455,-117.8677", directions.getDataString());
		// The intent names the maps app package, so the link opens there and not in a browser.
		assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

		// Each press of the traffic item flips the layer.
		menu(gmaps, R.id.map_traffic);
		assertTrue(map.trafficEnabled);
		menu(gmaps, R.id.map_traffic);
		assertFalse(map.trafficEnabled);
		menu(gmaps, R.id.map_google_legal);
		assertTrue(alertMessage().startsWith("Maps stand-in"));

		// Each GPS fix recentres the map.
		gps.simulateLocation(at(33.8, -117.9));
		host.waitFor(() -> map.camera.position != null);
		assertEquals(33.8, map.camera.position.target.latitude, 0);
		assertEquals(12f, map.camera.position.zoom, 0);
		logOut(gmaps, R.id.map_logout);
	}

	@Test
	public void detailsMapsItsOwnOrder() {
		Details details = open(logIn("1001", "D1001-CA"), "A5003");
		menu(details, R.id.details_map);
		GMaps gmaps = host.follow();
		// Opened from details, the spinner holds only that order.
		assertEquals(1, ((Spinner) gmaps.findViewById(R.id.map_order_numbers)).getCount());
		// No GPS fix yet: the maps app is left to start from where it finds the phone.
		host.waitFor(() -> gmaps.dirPlat != null);
		menu(gmaps, R.id.map_pu_dir);
		// With no known position, saddr is left empty.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=33.8722,-117.8703",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
