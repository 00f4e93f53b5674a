// Stand-in for the Baidu map SDK class BitmapDescriptor: names the drawable resource of an icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
