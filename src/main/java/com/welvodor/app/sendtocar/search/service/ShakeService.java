/*
 * Watches the accelerometer for a shake and, when one is strong enough, opens ShakePopupActivity.
 * The threshold comes from the stored shake level. The static showPopup flag blocks further
 * detection until the popup clears it through SetShowDelay. An ACTION_SHAKE_STOP broadcast, sent
 * when the popup's destination is confirmed, ends sensing and stops the service.
 */
package com.welvodor.app.sendtocar.search.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.soldatra.library.log.AppLog;

public class ShakeService extends Service implements SensorEventListener {

	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;

	/**
	 * onStartCommand replaces this with 2500, 1500 or 1000 for shake levels 0, 1 and 2; any other
	 * level keeps the current value, initially 5000. A lower value means a weaker shake triggers.
	 */
	private static int SHAKE_THRESHOLD = 5000;

	public static final String ACTION_SHAKE_STOP = "sendtocar.action.ACTION_SHAKE_STOP";

	/**
	 * True while a popup is shown; onSensorChanged ignores events until it is cleared.
	 */
	public static boolean showPopup = false;

	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;

	private long lastTime;
	private float speed;
	private float lastX;
	private float lastY;
	private float lastZ;
	private float x, y, z;

	/**
	 * Set in onCreate; serviceStop unregisters the receiver through it.
	 */
	private static ShakeService g_Service;

	final BroadcastReceiver ServiceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_SHAKE_STOP)) {
				serviceStop();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.e(this, "Service OnCreate()");

		g_Service = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.e(this, "Service onStartCommand()");

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (accelerormeterSensor != null) {
			SendToCarDB DBManager = new SendToCarDB(this);

			int level = DBManager.GetShakeLevel();

			DBManager.Close();
			
			if(level == 0)
				SHAKE_THRESHOLD = 2500;
			else if(level == 1)
				SHAKE_THRESHOLD = 1500;
			else if(level == 2)
				SHAKE_THRESHOLD = 1000;

			sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME); 
		}

		// 흔들기 중지하라는 Intent
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHAKE_STOP);
		registerReceiver(ServiceReceiver, filter);

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Service 객체와 (화면단 Activity 사이에서)
		// 통신(데이터를 주고받을) 때 사용하는 메서드
		// 데이터를 전달할 필요가 없으면 return null;
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onDestroy() {
		AppLog.e(this, "Service onDestroy()");

		sensorManager.unregisterListener(this);

		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && !showPopup) {
			long currentTime = System.currentTimeMillis();
			// lastTime starts at 0, so the first event yields a huge gap and a near-zero speed.
			long gabOfTime = (currentTime - lastTime);

			// Samples are taken at most once per 50 ms; events in between are dropped without
			// updating the last values.
			if (gabOfTime > 50) {
				lastTime = currentTime;
				x = event.values[DATA_X];
				y = event.values[DATA_Y];
				z = event.values[DATA_Z];

				// Change in the axis sum per millisecond, times 10000. A sum that changes by 6
				// over 60 ms gives 6 / 60 * 10000 = 1000, which does not exceed level 2's
				// threshold of 1000; a change of 7 gives about 1167 and opens the popup.
				speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;

				if (speed > SHAKE_THRESHOLD) {
					// Set before launching so that events during the launch cannot open a second
					// popup.
					showPopup = true;
					
					Intent popupIntent = new Intent(getApplicationContext(),
							ShakePopupActivity.class);
					// The activity is launched through a one-shot PendingIntent, sent immediately
					// from the application context.
					PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
					try {
						pi.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}

				// Last values are updated after the check, so each comparison is against the
				// previous sampled reading.
				lastX = event.values[DATA_X];
				lastY = event.values[DATA_Y];
				lastZ = event.values[DATA_Z];
			}
		}
	}

	public void serviceStop() {
		AppLog.e(this, "Service serviceStop()");

		sensorManager.unregisterListener(this);
		g_Service.unregisterReceiver(ServiceReceiver);
		stopSelf();
	}

	public static void SetShowDelay() {
		showPopup = false;
	}
}
