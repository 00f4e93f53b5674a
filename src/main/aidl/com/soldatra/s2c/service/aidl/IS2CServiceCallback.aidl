package com.soldatra.s2c.service.aidl;

interface IS2CServiceCallback {
	void AudioPlayStateCallback(int nState);
	void AudioPlayTime(long milliseconds);
}
