/*
 * Reads the display metrics once, at construction, and serves values from that snapshot, so later
 * size or density changes are not reflected.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayInfo {
	private DisplayMetrics metrics = new DisplayMetrics();
	
	public DisplayInfo(Activity activity)
	{
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	
	public int GetDispWidthPixel() 
	{
		return metrics.widthPixels;
	}
	
	public int GetDispHeightPixel()
	{
		return metrics.heightPixels;
	}
	
	public float GetDispWidthDPI() 
	{
		// Divides pixels by density: 1080 px at density 3.0 gives 360.
		return GetDispWidthPixel() / metrics.density;
	}
	
	public float GetDispHeightDPI()
	{
		return GetDispHeightPixel() / metrics.density;
	}
	
	public float GetDispDensity()
	{
		return metrics.density;
	}
	
	public int GetDispDensityDPI()
	{
		return metrics.densityDpi;
	}
}
