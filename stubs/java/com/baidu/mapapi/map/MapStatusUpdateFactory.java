// Stand-in for the Baidu map SDK class MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latlng) { return new MapStatusUpdate(latlng, 0); }
	public static MapStatusUpdate zoomIn() { return new MapStatusUpdate(null, 1); }
	public static MapStatusUpdate zoomOut() { return new MapStatusUpdate(null, -1); }
}
