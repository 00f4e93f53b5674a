// Stand-in for the Baidu map SDK class BaiduMapOptions.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	boolean mZoomControlsEnabled = true;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
		return this;
	}
}
