// Stand-in for the Baidu map SDK class UiSettings: keeps the gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean mRotate = true;
	private boolean mCompass = true;
	private boolean mOverlooking = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) { mRotate = enabled; }
	public void setCompassEnabled(boolean enabled) { mCompass = enabled; }
	public void setOverlookingGesturesEnabled(boolean enabled) { mOverlooking = enabled; }
}
