// Stand-in for the Baidu map SDK class Marker: an icon at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng mPosition;
	private final BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public void setPosition(LatLng position) { mPosition = position; }
	public LatLng getPosition() { return mPosition; }
}
