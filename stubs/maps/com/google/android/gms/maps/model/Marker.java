// Stand-in for Google Maps' Marker, which no package registry serves: removing it takes it off
// the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> onMap;
	public final MarkerOptions options;

	public Marker(List<Marker> onMap, MarkerOptions options) {
		this.onMap = onMap;
		this.options = options;
	}

	public void remove() {
		onMap.remove(this);
	}
}
