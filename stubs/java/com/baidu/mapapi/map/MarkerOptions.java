// Stand-in for the Baidu map SDK class MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private BitmapDescriptor mIcon;
	private LatLng mPosition;

	public MarkerOptions icon(BitmapDescriptor icon) { mIcon = icon; return this; }
	public MarkerOptions position(LatLng position) { mPosition = position; return this; }

	@Override
	Overlay create() {
		return new Marker(mPosition, mIcon);
	}
}
