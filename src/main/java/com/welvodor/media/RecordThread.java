package com.welvodor.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

/**
 * Records mono 16-bit microphone audio and posts each full buffer as message 1000 under the key
 * "data".
 */
public class RecordThread extends Thread {
	
	private AudioRecord mRec;
	private int mMinbuffer;
	private byte[] recvBuff;
	private int mSampleRate;
	private Handler mCallback;
	
	public RecordThread(Handler cb) {
		mCallback = cb;
	}
	
	/**
	 * Must be set before startRecord; it sizes the buffer and configures the recorder.
	 */
	public void setSampleRate(int nSampleRate) {
		mSampleRate = nSampleRate;
	}

	public void startRecord() {
		mMinbuffer = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mRec = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mMinbuffer);
		recvBuff = new byte[mMinbuffer];
		this.start();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		mRec.startRecording();
		int nPos = 0;
		// Runs until interrupted or a read fails, then stops and releases the recorder.
		while (!isInterrupted()) {
			// A read can return fewer bytes than asked, so nPos accumulates until the buffer is
			// full. An error code ends the recording.
			int nRead = mRec.read(recvBuff, nPos, recvBuff.length - nPos);
			if (nRead < 0)
				break;
			nPos += nRead;
			if (nPos == recvBuff.length) {
				Message msg = new Message();
				msg.what = 1000;
				Bundle bundle = new Bundle();
				// a copy, as the next read refills recvBuff while the handler still uses this one
				bundle.putByteArray("data", recvBuff.clone());
				msg.setData(bundle);
				mCallback.sendMessage(msg);
				nPos = 0;
			}
		}
		mRec.stop();
		mRec.release();
	}

}
