/*
 * Wraps a native library that turns a string into encoded audio bytes. The constructor initialises
 * the native module. DataEncode passes a frequency preset, an amplitude and the string to native
 * code. S2CEncCallback hands the resulting bytes to the one registered OnS2CCallback.
 */
package com.soldatra.lib;

import android.content.Context;
import android.os.Handler;

import com.soldatra.library.log.AppLog;

public class SendToCar {
	public static final int HIGH_FREQ_PRESET = 0;
	public static final int LOW_FREQ_PRESET = 1;
	/**
	 * Static, so the callback set last by any instance receives encoded data from every instance.
	 */
	private static OnS2CCallback mCallback = null;
	private static Context mContext;

	static {
		// Runs once when the class is first loaded, so the library is in place before any native
		// method is called.
		System.loadLibrary("S2CLibrary");
	}

	private Handler mHandler = new Handler();

	public SendToCar(Context context) {
		mContext = context;
		InitModule();
	}

	public void SetOnS2CCallback(OnS2CCallback callback) {
		mCallback = callback;
	}

	private native void InitModule();

	public void DataEncode(int nOpenFreq, int nAmplitude, String str_EncodeString) {
		EncodeDataWithString(nOpenFreq, nAmplitude, str_EncodeString);
	}

	protected void S2CEncCallback(byte[] Audiodata) {
		AppLog.e(mContext, "S2CEncCallback size : "+Audiodata.length);
		// Encoded bytes are dropped when no callback has been set.
		if (mCallback != null)
			mCallback.S2CEncData(Audiodata);
	}

	private native void StartDecodeThread();

	protected void S2CDecCallback(int Result, byte[] HexData) {

	}

	private native void StopDecodeThread();

	public void Destroy() {
		DestroyModule();
	}

	private native void SendAudioData(short[] SESample, int BufferSize);

	private native void EncodeDataWithString(int nOpenFreq, int nAmplitude, String str_EncodeString);

	private native void DestroyModule();

	public static interface OnS2CCallback {
		void S2CEncData(byte[] data);
	}

}
