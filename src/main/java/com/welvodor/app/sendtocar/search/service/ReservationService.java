/*
 * Sends a stored reservation destination to the car as sound once a pilot tone is heard. onCreate
 * loads the reserved destination and starts the tone decoder, and onStartCommand binds the sound
 * service, whose connection registers the playback callback. On the first detection the
 * reservation moves to history and its coordinates are encoded and played. The service then stops
 * itself after the reported play time, or earlier through its own stop broadcast when playback
 * leaves state 1. onDestroy tears everything down and broadcasts that the send finished.
 */
package com.welvodor.app.sendtocar.search.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.map.CoordConvert;
import com.baidu.mapapi.model.LatLng;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.soldatra.library.log.AppLog;
import com.soldatra.s2c.service.aidl.IS2CService;
import com.soldatra.s2c.service.aidl.IS2CServiceCallback;
import com.soldatra.sqrmodule.SendToCarPilot;
import com.skplanet.tmap.ResultInfo;

public class ReservationService extends Service implements SendToCarPilot.OnPilotListener {

	// 예약목적지 보내졌음을 알리는 방송
	public static final String ACTION_RESERVATION_STOP = "sendtocar.action.ACTION_RESERVATION_STOP";

	public static final String ACTION_RESERVE_SEND_COMPLETE = "sendtocar.action.ACTION_RESERVE_SEND_COMPLETE";

	private SendToCarDB mDBManager;
	/**
	 * Reserved destination read once in onCreate; OnDetected sends and archives this snapshot, not
	 * a fresh read.
	 */
	private ResultInfo info;
	private SendToCarPilot mPilot;

	/**
	 * Set on the first pilot detection. It keeps later detections from sending twice, and it lets
	 * a playback state change end the service only after a send.
	 */
	public boolean mIsRecv = false;
	/**
	 * Static flag, true from onCreate until onDestroy, so other code can tell whether an instance
	 * is running.
	 */
	public static boolean aliveService = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("Reservation", "onCreate");

		aliveService = true;

		mDBManager = new SendToCarDB(this);

		// 예약목적지 정보 읽어오기
		info = mDBManager.GetReserved();

		// 파일럿 톤 인식 시작
		mPilot = new SendToCarPilot();
		mPilot.SetOnPilotListener(this);
		mPilot.StartDecoder();
	}

	private Handler mHandler = new Handler();

	// 서비스 연결 관련
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			AppLog.e(ReservationService.this, "onServiceDisConnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IS2CService.Stub.asInterface(service);

			AppLog.e(ReservationService.this, "onServiceConnected");

			// 사운드서비스 콜백 등록
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IS2CService mService;

	// 사운드 서비스 콜백
	private IS2CServiceCallback mCallback = new IS2CServiceCallback.Stub() {
		@Override
		public void AudioPlayStateCallback(int nState)
				throws RemoteException {
			AppLog.e(ReservationService.this, "AudioPlayState :: " + nState);

			// After a send, any state other than 1 broadcasts ACTION_RESERVATION_STOP, which
			// ServiceReceiver below turns into stopSelf.
			if (nState != 1) {
				if (mIsRecv) {
					Intent intent = new Intent(ACTION_RESERVATION_STOP);
					sendBroadcast(intent);
				}
			}

		}

		@Override
		public void AudioPlayTime(long playTime) throws RemoteException {
			try {
				mService.Play();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// playTime is used as milliseconds: for 3000 the service stops itself about 3 seconds
			// after Play is requested.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
			}, playTime);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("Reservation", "onStartCommand");
		// 예약목적지 보내졌음을 알리는 방송 등록
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESERVATION_STOP);

		// Receives the stop broadcast that the playback callback sends.
		registerReceiver(ServiceReceiver, filter);

		// 사운드 연결
		Intent serviceIntent = new Intent("com.welvodor.app.service.aidl.IMandoService2");
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Service 객체와 (화면단 Activity 사이에서)
		// 통신(데이터를 주고받을) 때 사용하는 메서드
		// 데이터를 전달할 필요가 없으면 return null;
		return null;
	}

	@Override
	public void OnDetected() {
		if (!mIsRecv) {
			mIsRecv = true;

			// 예약목적지 정보 삭제
			mDBManager.RemoveReserved();
			// 예약목적지 정보 히스토리 DB에 저장
			mDBManager.InsertHistory(info);

			// Stored coordinates are BD09; they are converted to GCJ02 before encoding.
			LatLng conv = CoordConvert.BD09ToGCJ02(
					info.GetLatitude(),
					info.GetLongitude());
			
			// Longitude comes first, and each value is scaled by one million and truncated:
			// 116.397128, 39.916527 becomes "116397128:39916527".
			String strSendCode = String.format("%d:%d",
					(long) (conv.longitude * 1000000),
					(long) (conv.latitude * 1000000));
			try {
				// The flag argument is true when the stored audio mode is above zero.
				mService.DataEncode(strSendCode,
						mDBManager.GetAudioMode() > 0 ? true : false, 80);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

	final BroadcastReceiver ServiceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_RESERVATION_STOP)) {
				stopSelf();
			}
		}
	};

	@Override
	public void onDestroy() {
		Log.e("Reservation", "onDestroy");

		aliveService = false;

		mPilot.StopDecoder();

		unregisterReceiver(ServiceReceiver);

		// 서비스 콜백 해제 (the service may not have connected yet)
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}

		// 인식 세비스 바인딩 해제
		unbindService(mConnection);

		// Broadcast on every destroy, whether or not a destination was sent.
		Intent intent = new Intent(ACTION_RESERVE_SEND_COMPLETE);
		sendBroadcast(intent);

		super.onDestroy();
	}
}
