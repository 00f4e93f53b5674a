package com.welvodor.app.sendtocar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class Utils {
	private static PackageInfo GetPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	public static String GetPackageVersion(Context context) {
		return GetPackageInfo(context).versionName;
	}

	public static int GetPackageVersionCode(Context context) {
		return GetPackageInfo(context).versionCode;
	}

	/**
	 * Whether the GPS provider is switched on.
	 */
	public static boolean checkGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
