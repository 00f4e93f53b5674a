/*
 * Bound service that lets clients encode a string as audio and play it. DataEncode rewrites the
 * string and hands it to SendToCar. The encoded bytes come back through S2CEncData and are kept in
 * mEncBuff. Play starts a PlayThread over those bytes. Play-time and start/end/error events from
 * S2CEncData and PlayThread go to mPeekHandler, which broadcasts them to every registered client
 * callback. The player, the encoder and the buffer are static, so they are shared by every
 * instance of the service.
 */
package com.soldatra.lib.s2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.soldatra.lib.SendToCar;
import com.soldatra.library.log.AppLog;
import com.welvodor.media.PlayThread;
import com.welvodor.media.RecordThread;
import com.soldatra.s2c.service.aidl.IS2CService;
import com.soldatra.s2c.service.aidl.IS2CServiceCallback;

public class S2CService extends Service implements SendToCar.OnS2CCallback{
	/**
	 * RemoteCallbackList holds client callbacks across processes and drops those whose process has
	 * died.
	 */
	final static RemoteCallbackList<IS2CServiceCallback> mCallbacks = new RemoteCallbackList<IS2CServiceCallback>();
	private Handler mPeekHandler;
	private static Handler mHandler = new Handler();
	private static PlayThread mPlayThread;
	private static RecordThread mRecThread;
	private static byte[] mEncBuff;
	private static SendToCar mS2CLib;
	
	public S2CService() {
		// Maps message codes to client calls: 2000 carries the play time as a Long, 2001 reports
		// start (1), 2002 end (0) and 2009 error (-1); any other code calls nobody.
		mPeekHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Each beginBroadcast must be paired with the finishBroadcast after the loop
				// before another broadcast can begin.
				final int N = mCallbacks.beginBroadcast();
				for (int i = 0; i < N; i++) {
					// A client that throws is only logged, and the loop moves on to the rest.
					try {
						if (msg.what == 2000) {
							mCallbacks.getBroadcastItem(i).AudioPlayTime(
									(Long) msg.obj);
						} else if (msg.what == 2001) {
							mCallbacks.getBroadcastItem(i)
									.AudioPlayStateCallback(1);
							AppLog.i(S2CService.this,
									"MandoService AudioPlayStateCallback PlayStart");
						} else if (msg.what == 2002) {
							mCallbacks.getBroadcastItem(i)
									.AudioPlayStateCallback(0);
							AppLog.i(S2CService.this,
									"MandoService AudioPlayStateCallback PlayEnd");
						} else if (msg.what == 2009) {
							mCallbacks.getBroadcastItem(i)
									.AudioPlayStateCallback(-1);
							AppLog.i(S2CService.this,
									"MandoService AudioPlayStateCallback PlayError");
						}
					} catch (RemoteException e) {
						AppLog.e(S2CService.this,
								"MandoService AudioBufferCallback Failed");
						e.printStackTrace();
					}
				}
				mCallbacks.finishBroadcast();
			}
		};
	}

	final IS2CService.Stub mBinder = new IS2CService.Stub() {
		@Override
		public boolean unregisterCallback(IS2CServiceCallback cb)
				throws RemoteException {
			if (mCallbacks != null) {
				return mCallbacks.unregister(cb);
			}
			return false;
		}

		@Override
		public boolean registerCallback(IS2CServiceCallback cb)
				throws RemoteException {
			if (mCallbacks != null) {
				return mCallbacks.register(cb);
			}
			return false;
		}

		@Override
		public void DataEncode(String data, boolean bAudible, int amplitude)
				throws RemoteException {
			AppLog.e(S2CService.this,"DataEncode");
			// For example, "k=v:1" is sent to the encoder as "kAvB1".
			data = data.replace("=", "A").replace(":", "B");
			AppLog.e(S2CService.this,"data : " + data);
			// Audible requests use the low-frequency preset and all others the high-frequency one.
			mS2CLib.DataEncode(bAudible ? SendToCar.LOW_FREQ_PRESET : SendToCar.HIGH_FREQ_PRESET, amplitude,
					data);
		}

		@Override
		public void Play() throws RemoteException {
			AppLog.e(S2CService.this,"Play() call");
			// Plays whatever buffer S2CEncData delivered last; nothing here waits for a pending
			// encode to finish.
			StartPlaying(mEncBuff);
		}

		@Override
		public void Stop() throws RemoteException {
			if (IsPlaying()) {
				StopPlaying();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mS2CLib = new SendToCar(this);
		mS2CLib.SetOnS2CCallback(this);
	}

	private void StartPlaying(byte[] pcmBuff) {
		AppLog.i(this, "MandoService Call StartPlaying()");
		// A Play call while a thread is still alive is ignored. A finished thread is replaced,
		// because a Thread object can be started only once.
		if ((mPlayThread == null) || !mPlayThread.isAlive()) {
			mPlayThread = new PlayThread(this, mPeekHandler);
			// Playback here always uses PlayThread's non-audible volume levels.
			mPlayThread.SetConfig(false);
			mPlayThread.startPlay(pcmBuff);
		}
	}

	private void StopPlaying() {
		AppLog.i(this, "MandoService Call StopPlaying()");
		if (mPlayThread != null && mPlayThread.isAlive()) {
			mPlayThread.stopPlay();
		}
	}

	private void PausePlaying() {
		AppLog.i(this, "MandoService Call PausePlaying()");
		if (mPlayThread != null && mPlayThread.isAlive()) {
			mPlayThread.pausePlay();
		}
	}

	/**
	 * True only while the current track reports PLAYSTATE_PLAYING; a paused or finished track
	 * counts as not playing.
	 */
	private boolean IsPlaying() {
		boolean bRet = false;
		if (mPlayThread != null) {
			if (mPlayThread.isPlaying()) {
				AppLog.i(this, "MandoService Call isPlaying() :: true");
				bRet = true;
			}
		}
		return bRet;
	}

	@Override
	public void onDestroy() {
		// playback and the encoder go with the service
		StopPlaying();
		mS2CLib.Destroy();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system will not recreate the service after killing it unless start requests are
		// still pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.i(this, "MandoService unbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		AppLog.i(this, "MandoService rebind");
		super.onRebind(intent);
	}

	@Override
	public void S2CEncData(final byte[] data) {
		AppLog.e(this,"S2CEncData");
		// Moves the buffer update onto mHandler's looper thread, whichever thread delivered the
		// bytes.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mEncBuff = data;
				// playback length in ms of 16-bit mono PCM at 44100 Hz, plus a margin
				long duration = (long)(((mEncBuff.length / 44100.0f) / 2) * 1000 + 500);
				// For 88200 bytes: 88200 / 44100 = 2.0, halved to 1.0 s, times 1000 plus 500 gives
				// 1500 ms. Clients receive this as code 2000.
				mPeekHandler.sendMessage(Message.obtain(mPeekHandler, 2000, duration));

			}
		});
		
	}
}
