// Stand-in for Google Play services' GooglePlayServicesUtil, which no package registry serves. The
// stand-in is always there, and its legal notice says what it is.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Maps stand-in: no map data or third-party software is shown, so no notices apply.";
	}
}
