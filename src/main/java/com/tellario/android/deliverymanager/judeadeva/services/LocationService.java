/*
 * A started service that reports the device's GPS position to a server about once a minute.
 * onCreate reads the app version and OS release, registers for GPS updates, seeds the coordinate
 * fields from the last known fix or fixed fallback values, and starts a background HandlerThread.
 * onStartCommand stores the driver number and posts a runnable that sends the fields as a
 * form-encoded POST and then reschedules itself. onLocationChanged overwrites the same fields
 * between posts, so each post carries the newest fix. onDestroy cancels the runnable, the GPS
 * updates and the thread's looper.
 */
package com.tellario.android.deliverymanager.judeadeva.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LocationService extends Service implements LocationListener {
	private static final String TAG = "***LocationService***";

	/**
	 * The base address comes from the system property "courier.server" if set, otherwise the
	 * default; it is read once, when the class loads.
	 */
	private static final String POST_ADDRESS = System.getProperty("courier.server", "https://webservices.delivery.example") + "/location.php";
	/**
	 * Serves both as the minimum time between GPS updates and as the delay between posts.
	 */
	private static final int REFRESH_LENGTH = 60000; // 60000 = 60 seconds
														// delay time

	Context _context;
	HttpClient httpclient;

	/**
	 * A single request object is reused for every post; postLocation replaces its entity each
	 * time.
	 */
	HttpPost httppost;
	ExecutorService _executorService;
	Intent intent;
	String _latitude;
	String _longitude;
	String _speed;
	String _heading;
	String _appversion;
	String _disposition;
	String _phoneOS;
	String currentDriverNum;

	Location updatedLocation;
	LocationManager locationManager;
	String provider;

	// flag for GPS status
	Boolean gps_enabled;
	// flag for network status
	Boolean network_enabled;

	List<NameValuePair> locationParams;
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	private Runnable sendLocationUpdatesToServer = new Runnable() {
		public void run() {

			// Dropping any pending copy first means a second onStartCommand, which posts the
			// runnable again, still leaves only one repeating loop.
			mServiceHandler.removeCallbacks(sendLocationUpdatesToServer);
			postLocation();
			// The next post is scheduled after this one returns, so the real interval is 60
			// seconds plus the time the request took.
			mServiceHandler.postDelayed(this, REFRESH_LENGTH);

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		_appversion = pInfo.versionName;
		_disposition = "OK";
		_phoneOS = "Android: " + Build.VERSION.RELEASE;

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		gps_enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// A minimum distance of 0 means updates are limited only by time; callbacks come on the
		// looper of the calling thread, here the main thread.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				REFRESH_LENGTH, 0, this);

		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(POST_ADDRESS);

		// Seeds the fields so the first post has coordinates even before any GPS fix arrives.
		getLocation();

		Log.d(TAG, "Starting Location Executor Service");

		HandlerThread thread = new HandlerThread("OrdersStartService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		_context = getApplicationContext();
		// Each start replaces the driver number used by all later posts.
		currentDriverNum = intent.getStringExtra("drivernum");
		Log.d(TAG, "Running Location Executor Service");
		Log.d(TAG, "Driver Number: " + currentDriverNum);

		// Runs the first post at once on the background thread rather than waiting a full
		// interval.
		mServiceHandler.post(sendLocationUpdatesToServer);

		// If the system kills the service, it is not restarted until something starts it again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		// Stops further posts and GPS updates; a post that is already running still finishes.
		mServiceHandler.removeCallbacks(sendLocationUpdatesToServer);
		locationManager.removeUpdates(this);
		mServiceLooper.quit();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		_latitude = String.valueOf(location.getLatitude());
		_longitude = String.valueOf(location.getLongitude());
		_speed = String.valueOf(location.getSpeed());
		_heading = String.valueOf(location.getBearing());
		// Resets the disposition, replacing the fallback message once a real fix arrives.
		_disposition = "OK";
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/***********************************************
	 * LOCATION SERVICE METHOD AND HELPERS
	 ***************************************************/

	private void getLocation() {
		Log.d(TAG, "Getting current location.");

		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location != null) {
			_latitude = String.valueOf(location.getLatitude());
			_longitude = String.valueOf(location.getLongitude());
			_speed = String.valueOf(location.getSpeed());
			_heading = String.valueOf(location.getBearing());
			// 0 heading is North and 90 is East
		} else {
			// This text is sent as Disposition with every post until the first onLocationChanged
			// call.
			_disposition = "Could not get last known location. Coordinates are Brea coordinates.";
			_latitude = "33.916627";
			_longitude = "-117.856513";
			_speed = "0";
			_heading = "0";
		}

	}

	/**
	 * Builds the eight form fields from whatever values the fields hold at the moment of the call.
	 */
	private void postLocation() {
		Log.i(TAG, "Posting current location to server.");
		locationParams = new ArrayList<NameValuePair>();

		locationParams.add(new BasicNameValuePair("DriverNumber",
				currentDriverNum));
		locationParams.add(new BasicNameValuePair("Latitude", _latitude));
		locationParams.add(new BasicNameValuePair("Longitude", _longitude));
		locationParams.add(new BasicNameValuePair("Speed", _speed));
		locationParams.add(new BasicNameValuePair("Heading", _heading));
		locationParams.add(new BasicNameValuePair("AppVersion", _appversion));
		locationParams.add(new BasicNameValuePair("Disposition", _disposition));
		locationParams.add(new BasicNameValuePair("PhoneOS", _phoneOS));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(locationParams));

			// The response is not read; a failed request is only logged, and the runnable still
			// schedules the next post.
			httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.i(TAG, "Client Protocol Exception: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "IO Exception: " + e.getMessage());
		}

	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Nothing in this class sends a message to this handler; the runnable uses it only for
			// posting and delaying.
			LocationService.this.stopSelf(msg.arg1);
		}
	}

}
