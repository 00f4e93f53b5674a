// Stand-in for the Baidu map SDK class LatLngBounds: the box around the points included; with none it holds nothing.
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public boolean contains(LatLng p) {
		return northeast != null && p.latitude <= northeast.latitude && p.latitude >= southwest.latitude
				&& p.longitude <= northeast.longitude && p.longitude >= southwest.longitude;
	}

	public static final class Builder {
		private LatLng mNorthEast;
		private LatLng mSouthWest;

		public Builder include(LatLng p) {
			if (mNorthEast == null) {
				mNorthEast = p;
				mSouthWest = p;
			} else {
				mNorthEast = new LatLng(Math.max(mNorthEast.latitude, p.latitude), Math.max(mNorthEast.longitude, p.longitude));
				mSouthWest = new LatLng(Math.min(mSouthWest.latitude, p.latitude), Math.min(mSouthWest.longitude, p.longitude));
			}
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(mNorthEast, mSouthWest);
		}
	}
}
