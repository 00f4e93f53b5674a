package com.soldatra.s2c.service.aidl;

import com.soldatra.s2c.service.aidl.IS2CServiceCallback;

interface IS2CService {
	boolean registerCallback(IS2CServiceCallback cb);
	boolean unregisterCallback(IS2CServiceCallback cb);
	void DataEncode(String data, boolean bAudible, int amplitude);
	void Play();
	void Stop();
}
