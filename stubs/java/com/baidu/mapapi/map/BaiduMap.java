// Stand-in for the Baidu map SDK class BaiduMap: keeps the map state (centre, zoom, my location, overlays) that calls set.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final UiSettings mUiSettings = new UiSettings();
	// The SDK opens on Tiananmen at zoom 12; zoom levels run from 3 to 21.
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mLocationConfig;
	private MyLocationData mLocationData;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	OnMapLongClickListener mLongClickListener;

	BaiduMap() {
	}

	public UiSettings getUiSettings() { return mUiSettings; }
	public MapStatus getMapStatus() { return mStatus; }

	/**
	 * These only store the values; no location layer is drawn, unlike the SDK.
	 */
	public void setMyLocationEnabled(boolean enabled) { mMyLocationEnabled = enabled; }
	public void setMyLocationConfigeration(MyLocationConfiguration config) { mLocationConfig = config; }
	public void setMyLocationData(MyLocationData data) { mLocationData = data; }

	/**
	 * Takes effect at once, unlike the SDK, which animates the change over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		LatLng target = update.mTarget != null ? update.mTarget : mStatus.target;
		mStatus = new MapStatus(target, Math.max(3, Math.min(21, mStatus.zoom + update.mZoomBy)));
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		mOverlays.add(overlay);
		return overlay;
	}

	public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays)
			if (o instanceof Marker && bounds.contains(((Marker) o).getPosition()))
				markers.add((Marker) o);
		return markers;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) { mLongClickListener = listener; }

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}
}
