// Stand-in for Google Maps' GoogleMap, which no package registry serves. It draws nothing: it
// keeps what it is given (markers, camera, traffic, map type) and logs each call.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private static final String TAG = "GoogleMap stand-in";
	public static final int MAP_TYPE_NORMAL = 1;

	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	public int mapType;
	public boolean myLocationEnabled;
	public boolean trafficEnabled;

	public void setMapType(int type) {
		Log.i(TAG, "setMapType " + type);
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		Log.i(TAG, "setMyLocationEnabled " + enabled);
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		Log.i(TAG, "setTrafficEnabled " + enabled);
		trafficEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Log.i(TAG, "addMarker " + options);
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		Log.i(TAG, "animateCamera " + update);
		camera = update;
	}
}
