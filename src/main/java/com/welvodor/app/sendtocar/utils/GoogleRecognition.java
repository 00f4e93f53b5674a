package com.welvodor.app.sendtocar.utils;

public class GoogleRecognition {
	public interface OnRecognitionResultListener {
		void OnSpeechdBLevel(boolean inputVoice, int nLevel);
		void OnRecognitionResult(String strResult);
		void OnRecognitionState(int nState);
	}
}
