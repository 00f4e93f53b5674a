/*
 * Plays a 16-bit mono 44100 Hz PCM byte buffer once, through an AudioTrack on its own thread. The
 * order of use is: construct, call SetConfig to sample the Bluetooth A2DP state and set the mode,
 * then call startPlay. startPlay sets the stream volume, creates and starts the track, posts 2001
 * and starts the thread. If it fails, it posts 2009 instead. run writes the buffer in chunks,
 * restores the volume, releases the track and posts 2002. pausePlay and stopPlay change the track
 * state, which run polls.
 */
package com.welvodor.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;

import com.soldatra.library.log.AppLog;

import java.lang.reflect.Method;

public class PlayThread extends Thread {
	
	private static final int PLAY_SAMPLE_RATE = 44100;
	private AudioTrack mAudioTrack;
	private byte[] mPCMBuffer;
	private int mMinBuffer;
	private AudioManager mAM;
	/**
	 * InitInstance overwrites this with the stream's real volume before run restores it.
	 */
	private int mOldVolume = AudioManager.STREAM_VOICE_CALL;
	private int mStreamType = AudioManager.STREAM_VOICE_CALL;
	private Handler mCallback;
	private boolean mIsConnectBT = false;
	private boolean mIsAudibleMode = false;
	private Context mContext;
	/**
	 * Focus changes are ignored; the same listener object is passed both when focus is requested
	 * and when it is abandoned.
	 */
	private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
		}
	};

	public PlayThread(Context context, Handler cb) {
		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mContext = context;
		mCallback = cb;
	}

	public boolean isPlaying() {
		// the track is released and cleared once playback has finished
		return (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
	}

	public void startPlay(byte[] pcm) {
		try {
			if (mIsConnectBT) {
				// On a matching brand, focus is neither requested here nor abandoned in run.
				if (!Build.BRAND.equalsIgnoreCase("samsung")) {
					mAM.requestAudioFocus(mAudioFocusChangeListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}
				SetForceUse(true);
			}
			InitInstance();
			this.mPCMBuffer = pcm;
			mAudioTrack.play();
			mCallback.sendEmptyMessage(2001);
			this.start();
		} catch (Exception e) {
			AppLog.e(mContext, "AudioTrack Play Failed");
			mCallback.sendEmptyMessage(2009);
		}
	}

	// Both do nothing once run() has released the track.
	public void pausePlay() {
		if (mAudioTrack != null)
			mAudioTrack.pause();
	}

	public void stopPlay() {
		if (mAudioTrack != null)
			mAudioTrack.stop();
	}

	private void InitInstance() {
		// Uses the music stream when there is no A2DP and no music is playing; otherwise the
		// voice-call stream.
		mStreamType = (!mIsConnectBT && !mAM.isMusicActive()) ? AudioManager.STREAM_MUSIC
				: AudioManager.STREAM_VOICE_CALL;
		mOldVolume = mAM.getStreamVolume(mStreamType);
		int nMaxVolume = mAM.getStreamMaxVolume(mStreamType);
		int nVolume = 0;
		if (mIsAudibleMode) {
			if (mIsConnectBT) {
				if (Build.BRAND.equalsIgnoreCase("samsung")) {
					nVolume = (int) (nMaxVolume * 0.4);
				} else if (Build.BRAND.equalsIgnoreCase("lg")) {
					nVolume = (int) (nMaxVolume * 0.7);
				} else {
					nVolume = (int) (nMaxVolume * 0.75);
				}
			} else {
				nVolume = (int) (nMaxVolume * 0.6);
			}
		} else {
			// With a maximum of 15, this sets (int)(15 * 0.85) = 12; audible mode without
			// Bluetooth would set (int)(15 * 0.6) = 9.
			nVolume = (int) (nMaxVolume * 0.85);
		}
		AppLog.e(mContext, "Volume :: " + nVolume);
		mAM.setStreamVolume(mStreamType, nVolume, 0);

		mMinBuffer = AudioTrack.getMinBufferSize(PLAY_SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Streaming track whose buffer is exactly the minimum size, which run uses as its chunk
		// size.
		mAudioTrack = new AudioTrack(mStreamType, PLAY_SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				mMinBuffer, AudioTrack.MODE_STREAM);

	}

	public void SetConfig(boolean bAudibleMode) {
		// The Bluetooth state is read only here, so SetConfig must run before startPlay; later
		// changes do not affect this playback.
		mIsConnectBT = mAM.isBluetoothA2dpOn();
		mIsAudibleMode = bAudibleMode;
	}

	@Override
	public void run() {
		int i = 0;
		while (i < mPCMBuffer.length) {
			// While the track is paused, the loop keeps polling without writing; a stopped track
			// ends the writing early.
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
				continue;
			else if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
				break;

			// For a 10000-byte buffer and a 4096-byte minimum, the writes are 4096, 4096 and 1808
			// bytes; i then reaches 12288 and the loop ends.
			if ((mPCMBuffer.length - i) > mMinBuffer)
				mAudioTrack.write(mPCMBuffer, i, mMinBuffer);
			else
				mAudioTrack.write(mPCMBuffer, i, mPCMBuffer.length - i);

			i += mMinBuffer;
		}
		try {
			// The volume is restored first, then there is a 100 ms pause before Bluetooth routing
			// and the track are released.
			mAM.setStreamVolume(mStreamType, mOldVolume, 0);
			sleep(100);
			if (mIsConnectBT) {
				if (!Build.BRAND.equalsIgnoreCase("samsung"))
					mAM.abandonAudioFocus(mAudioFocusChangeListener);
				SetForceUse(false);
			}
			mAudioTrack.flush();
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
			// Posted only after the track is released and cleared, so isPlaying already returns
			// false when clients hear of the end.
			mCallback.sendEmptyMessage(2002);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void SetForceUse(boolean bOn) {
		int nForceUse = 0;
		// Calls the hidden AudioSystem class by reflection; any exception is swallowed, leaving
		// routing as it was.
		try {
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
			Method setForceUse = audioSystemClass.getMethod("setForceUse",
					int.class, int.class);
			nForceUse = bOn ? 1 : 0;
			setForceUse.invoke(null, 0, nForceUse);
		} catch (Exception e) {

		}
	}

}
