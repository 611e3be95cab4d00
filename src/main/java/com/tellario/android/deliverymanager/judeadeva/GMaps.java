/*
 * Shows a delivery driver's orders on a Google map. The intent's "delivery_orders" list fills a
 * spinner, and picking an order drops a blue pickup marker and a green drop-off marker, then fits
 * the camera around both and the device's position. onCreate must find the spinner before wiring
 * it, and sets up the map through doWork; the spinner listener, the menu actions and the GPS
 * listener all use mMap. The coordinate strings kept from the last selected order feed the menu's
 * directions items, which open the Google Maps app, and the menu also toggles traffic, shows the
 * Play services license text and logs out.
 */
package com.tellario.android.deliverymanager.judeadeva;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellario.android.deliverymanager.judeadeva.adapters.SpinnerAdapter;
import com.tellario.android.deliverymanager.judeadeva.models.Order;
import com.tellario.android.deliverymanager.judeadeva.services.LocationService;
import com.tellario.android.deliverymanager.judeadeva.services.OrdersService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GMaps extends SherlockFragmentActivity {

	/**
	 * Set at most once, in doWork, and stays null if the map fragment returns no map.
	 */
	private GoogleMap mMap;

	private Spinner spinner;
	SpinnerAdapter adapter;
	// Order Details
	String dirPlat, dirPlng;
	/**
	 * Drop-off coordinates as strings, like the pickup pair above; they stay null until an order
	 * is selected and go unparsed into the directions URL.
	 */
	String dirDlat, dirDlng;
	LatLng latlngPU, latlngDO;
	/**
	 * Markers of the order on screen, created and replaced as a pair, so both are null or both are
	 * set.
	 */
	Marker Pmarker, Dmarker;
	// Menu items
	boolean isEnabled = false;
	/**
	 * Built once in initAlertDialog and reused for every license notice; only its message changes
	 * between uses.
	 */
	AlertDialog.Builder alertDialog;
	String alertMessage = "";
	private ArrayList<Order> deliveryOrders;

	LatLng currentLatLng;
	/**
	 * Recenters the camera at zoom 12 on each GPS fix, which replaces any view fitted to the
	 * selected order.
	 */
	LocationListener locListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			CameraPosition cp = new CameraPosition.Builder()
					.target(new LatLng(location.getLatitude(), location
							.getLongitude())).zoom(12f).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmaps);

		ActionBar ab = getSupportActionBar();
		ab.setTitle("Extra Express");
		ab.setSubtitle("Delivery Map");
		ab.setLogo(R.drawable.ee_logo_icon);

		spinner = (Spinner) findViewById(R.id.map_order_numbers);

		// Wires the spinner, whose selection listener draws on mMap; doWork below sets mMap before
		// onCreate returns.
		getIntentOrdersData();

		doWork();
		initAlertDialog();
	}

	private void initAlertDialog() {
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Attention!");
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
	}

	private void getIntentOrdersData() {

		deliveryOrders = getIntent().getParcelableArrayListExtra(
				"delivery_orders");
		
		adapter = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, deliveryOrders);

		spinner.setPrompt("Select an order");
		spinner.setSelection(0);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Order order = (Order) spinner.getItemAtPosition(position);
				spinner.setSelection(position);

				dirPlat = order.getPlat();
				dirPlng = order.getPlng();
				dirDlat = order.getDlat();
				dirDlng = order.getDlng();

				// Order coordinates arrive as strings, so a null or non-numeric value makes
				// parseDouble throw here.
				double plat = Double.parseDouble(dirPlat);
				double plng = Double.parseDouble(dirPlng);

				double dlat = Double.parseDouble(dirDlat);
				double dlng = Double.parseDouble(dirDlng);
				
				getOrderMapLocation(plat, plng, dlat, dlng, order.getOrdernum());
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void doWork() {
		Log.d("***map***", "Checking Map Setup");

		// The guard keeps map setup to one pass; if getMap yields null, doMapWork is skipped and
		// no location updates are requested.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (mMap != null) {
				Log.d("***map***", "Map Verified");
				doMapWork();
			}
		}
	}

	private void doMapWork() {
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Shows the my-location dot, then asks the GPS provider for fixes at least 60000 ms apart
		// with no minimum distance, each handled by locListener.
		mMap.setMyLocationEnabled(true);
		((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 60000, 0, locListener);
	}

	private void getOrderMapLocation(double plat, double plng,
				double dlat, double dlng, String ordernum) {		
			// Both markers are created and replaced together, so checking either one is enough to
			// clear the previous order's pair.
			if((Pmarker != null) || (Dmarker != null)){
				Pmarker.remove();
				Dmarker.remove();
			}
		
		MarkerOptions puPoint = new MarkerOptions();
		MarkerOptions doPoint = new MarkerOptions();
		
		latlngPU = new LatLng(plat, plng);
		latlngDO = new LatLng(dlat, dlng);

		puPoint.position(latlngPU).title("P/U: " + ordernum)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
		doPoint.position(latlngDO).title("Drop: " + ordernum)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

		Pmarker = mMap.addMarker(puPoint);
		Dmarker = mMap.addMarker(doPoint);

		// The bounds grow to hold pickup, drop-off and the driver's position, so all three fit on
		// screen.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(latlngPU);
		builder.include(latlngDO);

		Location l = getLocation();

		// Without a last-known GPS fix, a fixed fallback point stands in for the driver's
		// position.
		if (l == null) {
			currentLatLng = new LatLng(33.916627, -117.856513);
		} else {
			currentLatLng = new LatLng(l.getLatitude(), l.getLongitude());
		}
		builder.include(currentLatLng);

		// 50 is the padding in pixels kept between the bounds and the map edge.
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
				50));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.gmaps, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.map_pu_dir:
			// Directions go to the last selected order's pickup point; the drop-off item below
			// uses its drop-off point.
			getGmapsDirections(dirPlat, dirPlng);
			break;
		case R.id.map_do_dir:
			getGmapsDirections(dirDlat, dirDlng);
			break;
		case R.id.map_traffic:
			// isEnabled mirrors the traffic layer, so each tap flips it on or off.
			if (!isEnabled) {
				mMap.setTrafficEnabled(true);
				isEnabled = true;
			} else {
				mMap.setTrafficEnabled(false);
				isEnabled = false;
			}
			break;
		case R.id.map_google_legal:
			getGoogleLegalNotices();
			break;
		case R.id.map_logout:
			logOut();
			break;
		default:
			break;
		}
		// Handling happens first, then the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void getGoogleLegalNotices() {
		// Check if Google Play services is available
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
			alertMessage = "Could not contact Google Play Services.";
		} else {
			alertMessage = GooglePlayServicesUtil
					.getOpenSourceSoftwareLicenseInfo(this);
		}
		// Either branch's text goes into the shared builder, and each show() creates a new dialog
		// from it.
		alertDialog.setMessage(alertMessage);
		alertDialog.show();
	}

	/**
	 * Returns the GPS provider's cached fix without waiting for a new one, or null when it has
	 * none.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		return locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void getGmapsDirections(String lat, String lng) {
		Location l = getLocation();
		// With no GPS fix saddr is left empty, and the maps app starts from where it finds the
		// phone.
		String start = l == null ? "" : l.getLatitude() + "," + l.getLongitude();

		// With lat "12.5" and lng "-7.25" the destination part reads daddr=12.5,-7.25.
		String uri = "http://maps.google.com/maps?" + "saddr=" + start
				+ "&daddr=" + lat + "," + lng;
		Intent gMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Pins the intent to the Google Maps app component, so the URL opens there rather than in
		// whatever app would claim it.
		gMapsIntent.setComponent(new ComponentName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity"));
		startActivity(gMapsIntent);
	}

	private void logOut() {
		Intent logoutIntent = new Intent(GMaps.this, Login.class);
		Intent serviceIntent = new Intent(this, OrdersService.class);
		Intent locationService = new Intent(this, LocationService.class);
		
		// Both background services are stopped before returning to Login.
		stopService(serviceIntent);
		stopService(locationService);
		
		// CLEAR_TOP drops the activities above an existing Login instance in the task.
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(logoutIntent);
	}
}
