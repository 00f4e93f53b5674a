// Stand-in for the Baidu map SDK class MapStatusUpdate: a new centre or a zoom step.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng mTarget;
	final float mZoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		mTarget = target;
		mZoomBy = zoomBy;
	}
}
