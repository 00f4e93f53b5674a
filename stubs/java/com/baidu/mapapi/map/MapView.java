// Stand-in for the Baidu map SDK class MapView: a plain view over a BaiduMap; a long press reports the point under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		setBackgroundColor(0xFFF2EFE9);
		setLongClickable(true);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onDestroy() {
		mMap.setOnMapLongClickListener(null);
	}

	// View calls this with the touch point when a press is held; the point is projected around the
	// centre with 256 px per 360 degrees at zoom 0, latitude shrunk by cos(latitude).
	@Override
	public boolean performLongClick(float x, float y) {
		BaiduMap.OnMapLongClickListener listener = mMap.mLongClickListener;
		if (listener == null || Float.isNaN(x))
			return super.performLongClick(x, y);
		MapStatus status = mMap.getMapStatus();
		double degPerPx = 360 / (256 * Math.pow(2, status.zoom));
		double lat = status.target.latitude - (y - getHeight() / 2f) * degPerPx * Math.cos(Math.toRadians(status.target.latitude));
		listener.onMapLongClick(new LatLng(lat, status.target.longitude + (x - getWidth() / 2f) * degPerPx));
		return true;
	}
}
