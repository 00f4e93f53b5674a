package com.baidu.map;

import com.baidu.mapapi.model.LatLng;

public class CoordConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * BD-09 to GCJ-02: removes Baidu's offset and rotation from the point.
	 */
	public static LatLng BD09ToGCJ02(double lat, double lon) {
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
