/*
 * Shares a location result through KakaoLink as a link message with app metadata for two
 * platforms. The Android entry's launch URL carries latitude, longitude, feature name and address,
 * while the iOS entry carries only the coordinates. The method returns true only when the
 * KakaoLink intent is available and the open call has been made.
 */
package com.kakao.link;

import android.app.Activity;

import com.welvodor.app.sendtocar.utils.Utils;
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class KakaoLinkSender {
	public static boolean ShareKakaoLink (Activity activity, ResultInfo result) {
		boolean result_flag = false;
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
		
		// Android Application들에 대한 정보를 담은 맵
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", "market://details?id=com.welvodor.app.sendtocarBaidu");
		// Locale.US keeps the decimal point a dot, so the commas stay the only separators: 37.5
		// formats as "37.500000", never "37,500000". %f always prints six decimals, and the name
		// and address go in as given.
		metaInfoAndroid.put("executeurl", String.format(Locale.US, "SendToCarBaidu://starActivity?%f,%f,%s,%s", result.GetLatitude(), result.GetLongitude(), result.GetFeatureName(), result.GetAddress()));

		// IPhone OS 에 대한 정보를 담은 맵
		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", "https://itunes.apple.com/us/app/mando-send-to-car/id866953214?l=ko&ls=1&mt=8");
		// Only latitude and longitude go into the iOS launch URL.
		metaInfoIOS.put("executeurl", String.format(Locale.US, "SendToCarBaidu://?%f,%f", result.GetLatitude(), result.GetLongitude()));

		
		metaInfoArray.add(metaInfoAndroid);
		metaInfoArray.add(metaInfoIOS);
		KakaoLink kakao = KakaoLink.getLink(activity.getApplicationContext());
		// If the intent is not available, nothing is sent and the method returns false.
		if (kakao.isAvailableIntent())
		{
			kakao.openKakaoAppLink(
									activity, 
									"http://link.kakao.com/?lot=1&lat=1",							//Open Graph URL
									String.format("共享目的地，请确认。 \n\"%s\"", result.GetAddress()),	//Open Graph Message
									"com.welvodor.app.sendtocarBaidu",								//App bundle id
									Utils.GetPackageVersion(activity.getApplicationContext()),		//App version
									"Mando SendToCar Baidu",											//App name
									"UTF-8",														//encoding
									metaInfoArray);
			// Set once the open call returns, so true means the share screen was requested, not
			// that the user sent anything.
			result_flag = true;
		}
		return result_flag;
	}
}
