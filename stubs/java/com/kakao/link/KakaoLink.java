// Stand-in for the KakaoLink SDK class com.kakao.link.KakaoLink (not served by any registry here):
// only what KakaoLinkSender calls. Builds the kakaolink URI for the values and opens it with ACTION_VIEW.
package com.kakao.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoLink {
	private static final String KAKAOLINK_URI = "kakaolink://sendurl";
	private static final String API_VERSION = "2.0";

	private Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAOLINK_URI));
		return !mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray metaInfo = new JSONArray();
			for (Map<String, String> map : metaInfoArray)
				metaInfo.put(new JSONObject(map));

			String[][] params = { { "msg", message }, { "url", url }, { "appid", appId }, { "appver", appVer },
					{ "appname", appName }, { "apiver", API_VERSION }, { "metainfo", metaInfo.toString() } };
			StringBuilder uri = new StringBuilder(KAKAOLINK_URI);
			for (int i = 0; i < params.length; i++)
				uri.append(i == 0 ? '?' : '&').append(params[i][0]).append('=').append(URLEncoder.encode(params[i][1], encoding));

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
