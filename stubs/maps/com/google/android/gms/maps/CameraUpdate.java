// Stand-in for Google Maps' CameraUpdate, which no package registry serves: where the camera is
// asked to go, either a position or bounds with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	public final CameraPosition position;
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	@Override
	public String toString() {
		return position != null ? position.toString() : bounds + " padding " + padding;
	}
}
