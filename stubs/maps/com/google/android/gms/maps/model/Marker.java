// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker placed on the map.
package com.google.android.gms.maps.model;

public class Marker {
	private final String id;
	private final LatLng position;
	private final String title;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
