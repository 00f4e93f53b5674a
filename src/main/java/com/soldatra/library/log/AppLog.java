package com.soldatra.library.log;

import android.content.Context;
import android.util.Log;

/**
 * Writes to android.util.Log under the class name of the given context.
 */
public class AppLog {
	private static String GetTag(Context context) {
		return (context == null) ? "AppLog" : context.getClass().getSimpleName();
	}

	public static void e(Context context, String msg) {
		Log.e(GetTag(context), msg);
	}

	public static void i(Context context, String msg) {
		Log.i(GetTag(context), msg);
	}
}
