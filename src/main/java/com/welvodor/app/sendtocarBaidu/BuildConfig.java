package com.welvodor.app.sendtocarBaidu;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
