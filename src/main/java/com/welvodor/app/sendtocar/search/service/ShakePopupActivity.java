/*
 * Shows a popup asking whether to send the stored reservation destination; ShakeService opens it
 * when a shake is detected. onCreate binds the sound service and loads the reservation. With no
 * reservation it returns to the splash screen; otherwise it shows the address and closes itself
 * after six seconds or when the screen turns off. Confirming stops ShakeService by broadcast,
 * moves the reservation to history and encodes its coordinates through the sound service.
 * onDestroy releases the bindings and clears ShakeService's popup flag so that shaking can open
 * the popup again.
 */
package com.welvodor.app.sendtocar.search.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.map.CoordConvert;
import com.baidu.mapapi.model.LatLng;
import com.welvodor.app.sendtocar.Mando_splash;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;
import com.soldatra.s2c.service.aidl.IS2CService;
import com.soldatra.s2c.service.aidl.IS2CServiceCallback;
import com.skplanet.tmap.ResultInfo;

public class ShakePopupActivity extends Activity implements View.OnClickListener {
	private UserFontTextView contentText;
	private View btnCancel;
	private View btnOK;

	private ResultInfo info;
	private SendToCarDB mDBManager;

	private String strSendCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims what lies behind to 0.6 and lets the popup show over the lock screen and switch the
		// screen on while the device is locked.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.shake_popup_layout);

		contentText = (UserFontTextView) findViewById(R.id.contentText);

		btnCancel = findViewById(R.id.btnCancel);
		btnOK = findViewById(R.id.btnOK);

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		boolean bRet;
		// Sound Service 연결
		bRet = bindService(new Intent("com.soldatra.s2c.service.aidl.IS2CService"), mConnection,
				Context.BIND_AUTO_CREATE);
		AppLog.e(this, bRet ? "BindService OK" : "BindService FALSE");

		mDBManager = new SendToCarDB(this);

		// The reservation decides the flow below, and onDestroy also relies on it to know whether
		// the receiver was registered.
		info = mDBManager.GetReserved();

		if (info == null) {
			// CLEAR_TOP drops any activities above an existing splash instance in the task.
			Intent intent = new Intent(this, Mando_splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

			this.finish();
		} else {
			contentText.setText("'" + info.GetAddress() + "'");

			// Auto-dismiss: finishRunable closes the popup after 6000 ms unless the user answers
			// first, and onDestroy cancels it.
			mHandler.postDelayed(finishRunable, 6000);

			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// 수신기는 예약 정보가 있을 때만 등록됨
		if (info != null)
			unregisterReceiver(mReceiver);
		
		mHandler.removeCallbacks(finishRunable);

		// 서비스 콜백 해제
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// 서비스 바인딩 해제
		unbindService(mConnection);

		// DB Close
		mDBManager.Close();

		// Clears ShakeService.showPopup on every close path (either button, timeout, screen off,
		// no reservation), so shake detection resumes.
		ShakeService.SetShowDelay();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// OK waits for the sound service: before it connects nothing is sent and the reservation stays
		if (v.getId() == R.id.btnOK && mService != null) {
			// Stops ShakeService through its receiver, which unregisters the sensor listener and
			// stops that service.
			Intent intent = new Intent(ShakeService.ACTION_SHAKE_STOP);
			sendBroadcast(intent);

			// 예약목적지 정보 삭제
			mDBManager.RemoveReserved();
			// 예약목적지 정보 히스토리 DB에 저장
			mDBManager.InsertHistory(info);

			LatLng conv = CoordConvert.BD09ToGCJ02(
					info.GetLatitude(),
					info.GetLongitude());
			// Same "longitude:latitude" format as ReservationService, with each degree value
			// scaled by 1,000,000 and truncated.
			strSendCode = String.format("%d:%d",
					(long) (conv.longitude * 1000000),
					(long) (conv.latitude * 1000000));

			try {
				// Only the encode is requested here; playback starts when the sound service
				// reports a play time through AudioPlayTime.
				mService.DataEncode(strSendCode,
						mDBManager.GetAudioMode() > 0 ? true : false, 70);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			this.finish();
		} else if (v.getId() == R.id.btnCancel) {
			finish();
		}
	}

	// 서비스 연결 관련
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			AppLog.e(ShakePopupActivity.this, "onServiceDisConnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IS2CService.Stub.asInterface(service);

			AppLog.e(ShakePopupActivity.this, "onServiceConnected");

			// 사운드서비스 콜백 등록
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private Handler mHandler = new Handler();

	private Runnable finishRunable = new Runnable() {
		@Override
		public void run() {
			AppLog.e(ShakePopupActivity.this, "finishRunable");

			// The timer may fire after the user has already closed the popup, so finish is skipped
			// when one is in progress.
			if(!ShakePopupActivity.this.isFinishing())
				ShakePopupActivity.this.finish();
		}
	};

	private IS2CService mService;
	// 사운드 서비스 콜백
	private IS2CServiceCallback mCallback = new IS2CServiceCallback.Stub() {
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException {
			AppLog.e(ShakePopupActivity.this, "AudioPlayState :: " + nState);

			if (nState == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 400);
					}
				});
			}

		}

		@Override
		public void AudioPlayTime(long playTime) throws RemoteException {
			// Starts playback once encoding reports a play time; unlike ReservationService,
			// nothing is scheduled to follow it.
			try {
				mService.Play();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Registered only when a reservation exists; turning the screen off dismisses the popup.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
				AppLog.e(getApplicationContext(), "SCREEN OFF");
				finish();
			}
		}
	};
}
