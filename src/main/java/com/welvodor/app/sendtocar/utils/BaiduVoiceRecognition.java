package com.welvodor.app.sendtocar.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Voice search through Android's SpeechRecognizer. Reports the sound level as 0..5, the best
 * result string, and the states 1 (end of speech), 2 (error) and 3 (cancelled).
 */
public class BaiduVoiceRecognition {
	public static final int STATE_END_OF_SPEECH = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_CANCEL = 3;

	private Context mContext;
	private SpeechRecognizer mRecognizer;
	private GoogleRecognition.OnRecognitionResultListener mListener;
	private boolean mIsRunning = false;

	public BaiduVoiceRecognition(Context context) {
		mContext = context;
	}

	public void SetOnRecognitionResultListener(GoogleRecognition.OnRecognitionResultListener listener) {
		mListener = listener;
	}

	public void StartVoiceRecognition() {
		if (mRecognizer == null) {
			mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
			mRecognizer.setRecognitionListener(mRecognitionListener);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
		mIsRunning = true;
		mRecognizer.startListening(intent);
	}

	public void StopVoiceRecognition() {
		if (mIsRunning) {
			mIsRunning = false;
			mRecognizer.cancel();
			mListener.OnRecognitionState(STATE_CANCEL);
		}
	}

	public boolean GetRunningStatus() {
		return mIsRunning;
	}

	private final RecognitionListener mRecognitionListener = new RecognitionListener() {
		@Override
		public void onRmsChanged(float rmsdB) {
			// rmsdB runs from about -2 (quiet) to 10 (loud): two dB a level.
			mListener.OnSpeechdBLevel(true, Math.max(0, Math.min(5, (int) (rmsdB / 2))));
		}

		@Override
		public void onResults(Bundle results) {
			mIsRunning = false;
			ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (list != null && !list.isEmpty())
				mListener.OnRecognitionResult(list.get(0));
		}

		@Override
		public void onEndOfSpeech() {
			mListener.OnRecognitionState(STATE_END_OF_SPEECH);
		}

		@Override
		public void onError(int error) {
			mIsRunning = false;
			mListener.OnRecognitionState(STATE_ERROR);
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
}
