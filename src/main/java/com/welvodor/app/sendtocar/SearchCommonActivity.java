/*
 * Base screen that binds to the IS2CService on creation and registers a callback so the service
 * can drive playback here. GenerateQR asks the service to encode a string. The service then
 * reports a play time. AudioPlayTime animates the increase bar for that many milliseconds and
 * calls Play. The play-state callback sets and clears the static isStarted flag, which gates
 * GenerateQR and finish. GPSOn and GPSOff attach and detach one location listener, which stores
 * the latest fix and broadcasts it. All of this state is static, so every subclass instance shares
 * one service, one flag, one bar and one context.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;
import com.soldatra.s2c.service.aidl.IS2CService;
import com.soldatra.s2c.service.aidl.IS2CServiceCallback;

public abstract class SearchCommonActivity extends Activity {
	/**
	 * True from a GenerateQR call or a play state of 1 until another state arrives plus 500 ms.
	 * While true, GenerateQR does nothing and finish is ignored. onCreate resets it.
	 */
	private static boolean isStarted = false;
	
	/**
	 * Broadcast on every location fix, with latitude in the extra "lat" and longitude in "long",
	 * both doubles.
	 */
	protected static final String ACTION_LOCATION_CHANGED = "com.welvodor.sendtocar.action.ACTION_LOCATION_CHANGED";
	/**
	 * Mando SendToCar Version Flag
	 * */
	protected static final boolean SendToCar_Ver_R = true;
	
	/**
	 * Use Tmap GPS Data or Android GPS Data
	 * */
	private static final boolean USE_TMAP_GPS = false;
	
	/**
	 * The activity whose onCreate ran last. Static methods and the location listener use it for
	 * logging and for sendBroadcast.
	 */
	private static Context g_context;
	
	private static LocationManager mLocationManager;
	/**
	 * Last fix from either requested provider; null until the first fix arrives.
	 */
	public static Location mGpsLocation = null;
	private static boolean IsGPSOn = false;
	
	private static IS2CService mService;
	
	static final LocationListener AndroidGPSLocationChangeCallback = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
			// Runs for fixes from both providers, so a network fix can overwrite a GPS fix and the
			// reverse.
			AppLog.e(g_context, "onLocationChanged");
			mGpsLocation = location;
			
			Intent intent = new Intent(ACTION_LOCATION_CHANGED);
			intent.putExtra("lat", location.getLatitude());
			intent.putExtra("long", location.getLongitude());

			g_context.sendBroadcast(intent);
		}
	};
	
	/**
	 * Both fields hold the same view, found by the id increaseBarLayout. They are static so the
	 * static IncreaseStart can reach them. Each onCreate and onResume replaces them.
	 */
	static View increaseBar, increaseBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the subclass sets its layout only after calling super.onCreate, these lookups return
		// null. onResume looks them up again.
		increaseBarLayout = findViewById(R.id.increaseBarLayout);
		increaseBar = findViewById(R.id.increaseBarLayout);
		
		// Binding is asynchronous. mService stays unset until onServiceConnected, so GenerateQR
		// must not be called before then.
		boolean bRet = bindService(new Intent(IS2CService.class.getName()), mConnection, Context.BIND_AUTO_CREATE);
		AppLog.e(this, "bind Service Result : " + bRet);
		
		g_context = this;
		isStarted = false;
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			AppLog.e(SearchCommonActivity.this, "onServiceDisConnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registering the callback is what lets AudioPlayStateCallback and AudioPlayTime reach
			// this activity.
			mService = IS2CService.Stub.asInterface(service);
			AppLog.e(SearchCommonActivity.this, "onServiceConnected");
			
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * These methods run on a binder thread, which is why the view work is posted to the UI thread.
	 */
	private IS2CServiceCallback mCallback = new IS2CServiceCallback.Stub() {
		
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException {
			AppLog.e(SearchCommonActivity.this, "AudioPlayState :: " + nState);
			
			// A state of 1 marks playback started at once. Any other value clears the flag only
			// after 500 ms. The Handler is created inside runOnUiThread, so it posts to the main
			// looper.
			if(nState == 1) {
				isStarted = true;
			}
			else {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isStarted = false;
							}
						}, 500);
					}
				});
			}
		}
		
		@Override
		public void AudioPlayTime(final long milliseconds) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AppLog.e(g_context, "AudioPlayTime : " + milliseconds);
					// The bar grows for the reported duration, and only then is the service told
					// to play.
					IncreaseStart(milliseconds);
					StartPlaySound();
				}
			});
		}
	};
	
	public static boolean IsPlaySoundQR() {
		return isStarted;
	}
	
	/**
	 * Does nothing unless GPSOn ran, so repeated calls are harmless.
	 */
	public void GPSOff() {
		if(IsGPSOn) {
			IsGPSOn = false;
			
			mLocationManager.removeUpdates(AndroidGPSLocationChangeCallback);
		}
	}
	
	public void GPSOn() {
		// The IsGPSOn guard keeps repeated calls from registering the listener twice.
		if(!IsGPSOn) {
			IsGPSOn = true;
			
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			//각 항목의 수신정보를 설정할 Criteria 설정
			Criteria criteria = new Criteria();
			
			//Accuracy 설정
			criteria.setAccuracy(Criteria.ACCURACY_FINE); 
			
			criteria.setPowerRequirement(Criteria.POWER_HIGH); 
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			
			// Passing true restricts the choice to providers that are currently enabled.
			String strGPSProvider = mLocationManager.getBestProvider(criteria, true);
			
			// The best enabled provider and the network provider both feed the same listener, so
			// mGpsLocation holds whichever fix arrived last. Updates come at most every 1000 ms or
			// 5 m. There is no best provider when all are off, and some devices have no network one.
			if (strGPSProvider != null)
				mLocationManager.requestLocationUpdates(strGPSProvider, 1000, 5, AndroidGPSLocationChangeCallback);
			if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5,  AndroidGPSLocationChangeCallback);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		increaseBarLayout = findViewById(R.id.increaseBarLayout);
		increaseBar = findViewById(R.id.increaseBarLayout);
		// The bar stays hidden until IncreaseStart shows it.
		increaseBarLayout.setVisibility(View.INVISIBLE);
	}
	
	private void StartPlaySound() {
		try {
			// Only called from the service callback, so mService is already bound.
			mService.Play();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * isAudible : 음성 여부
	 * */
	
	public static void GenerateQR(String strCode, boolean isAudible) {
		// Encodes only when nothing is in progress. A second call before the play state is cleared
		// is silently dropped. On RemoteException the flag is cleared so a later call can retry.
		AppLog.e(g_context, "GenerateQR : " + strCode);
		try {
			if(!isStarted) {
				AppLog.e(g_context, "mService.DataEncode(strCode, isAudible, " + 70 + ") Call ");
				mService.DataEncode(strCode, isAudible, 70);
				isStarted = true;
			}
		} catch (RemoteException e) {
			AppLog.e(g_context, "GenerateQR RemoteException");
			isStarted = false;
			e.printStackTrace();
		}
	}
	
	public static void IncreaseStart(long milliseconds) {
		// Scales x from 0 to 1 with y fixed, pivoting on the left edge, so the bar grows
		// rightward. For example, with 3000 ms it reaches full width after 3 s and is then hidden
		// again.
		Animation anim = new ScaleAnimation(0, 1, 1, 1);
		anim.setDuration(milliseconds);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				increaseBarLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		increaseBarLayout.setVisibility(View.VISIBLE);
		increaseBar.startAnimation(anim);
	}
	
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity launched from a subclass uses a fade instead of the default transition.
		overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);
		
	}
	
	@Override
	public void finish() {
		// While isStarted is true, finish and the back key that calls it have no effect.
		if(!isStarted) {
			overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);
			super.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Unregistering comes before unbinding; there is no callback to remove before the
			// service has connected. Any exception is swallowed so that super.onDestroy always runs.
			if (mService != null)
				mService.unregisterCallback(mCallback);
			unbindService(mConnection);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
