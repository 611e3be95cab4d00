/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.tellario.android.deliverymanager.judeadeva;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "com.tellario.android.deliverymanager.judeadeva.permission.MAPS_RECEIVE";
	}
}
