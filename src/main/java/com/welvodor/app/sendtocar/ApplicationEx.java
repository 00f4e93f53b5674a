/*
 * Initializes the Baidu map SDK with the application context when the process starts.
 */
package com.welvodor.app.sendtocar;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class ApplicationEx extends Application 
{
	@Override
	public void onCreate() 
	{
		super.onCreate();
		SDKInitializer.initialize(this);
	}
}
