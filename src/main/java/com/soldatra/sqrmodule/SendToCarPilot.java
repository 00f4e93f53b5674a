/*
 * Records mono 16-bit PCM at 48000 Hz from the microphone on a background thread and streams each
 * chunk into a native decoder. The native code reports back through SoundQRCallBack, which posts
 * message 10 to a static Handler that calls the registered listener's OnDetected. Because both the
 * listener and the Handler are static, they are shared by every instance. StartDecoder starts the
 * native decode thread before the recorder, and StopDecoder stops it before interrupting the
 * recorder.
 */
package com.soldatra.sqrmodule;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

public class SendToCarPilot {
	private static OnPilotListener mCallbackListener = null;
	private RecordClass mRecordThread;
	
	/**
	 * Created when the class is initialised, so it dispatches on the Looper of the thread that
	 * first loads the class; only what == 10 reaches the listener.
	 */
	private static Handler callbackHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==10) {
				if(mCallbackListener!=null) {
					mCallbackListener.OnDetected();
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	public interface OnPilotListener {
		void OnDetected();
	}
	
	public void SetOnPilotListener(OnPilotListener callback) {
		mCallbackListener = callback;
	}

	private class RecordClass extends Thread {
		private AudioRecord mRecord;
		private short[] inputBuffer;
		public RecordClass() {
			int nMinBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			mRecord = new AudioRecord(AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, nMinBufferSize);
			// getMinBufferSize returns bytes and each short holds two, so 3840 bytes becomes 1920
			// samples.
			inputBuffer = new short[nMinBufferSize/2];
		}
		@Override
		public void run() {
		    mRecord.startRecording();
		    int nRead = 0;
		    // The loop ends only on interrupt, after the current read returns; the recorder is
		    // then stopped and released on this thread.
		    while(!isInterrupted())
		    {
		    	nRead = mRecord.read(inputBuffer,0,inputBuffer.length);
		    	DecoderSendAudioData(inputBuffer, nRead);
		    }
		    mRecord.stop();
		    mRecord.release();
		    mRecord = null;
		}
	}
	
	public SendToCarPilot() {
		InitSQRModule();

	}
	
	
	public void StartDecoder() {
		DecoderStartDecodeThread();
		
		mRecordThread = new RecordClass();
		mRecordThread.start();
	}
	
	public void StopDecoder() {
		DecoderStopDecodeThread();
		if(mRecordThread!=null&&mRecordThread.isAlive())
			mRecordThread.interrupt();
	}
	
	//called from JNI
	protected int SoundQRCallBack(int what, byte[] result) {
		// Only code 10 is forwarded, and the result bytes are ignored.
		if(what==10) {				
			callbackHandler.sendEmptyMessage(what);
		}
		return 0;
	}
	
	static {
        System.loadLibrary("SendToCarPilot");
    }
	
	private native boolean InitSQRModule();
	private native boolean DestroySQRModule();
	private native boolean DecoderStartDecodeThread();
	private native boolean DecoderStopDecodeThread();
	private native void DecoderSendAudioData(short[] datas, int datasize);
}
