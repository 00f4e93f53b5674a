/*
 * Robolectric test of the share button: with no destination it shows a dialog and starts nothing.
 * With one it opens the market page while com.kakao.talk is not installed, and a kakaolink uri
 * once that package has an activity for the scheme.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void ShareAsksForDestinationOpensMarketOrKakaoLink() throws Exception {
		Mando_Search_Main empty = Host.StartMain(null);
		empty.findViewById(R.id.btnSharePopup).performClick();
		assertEquals("分享入住: 请设置您的目的地.", Host.DialogText());
		// Null means no activity was started.
		assertNull(shadowOf(empty).getNextStartedActivity());

		Mando_Search_Main main = Host.StartMain("SendToCarBaidu://starActivity?39.915,116.404,Name,Address");
		main.findViewById(R.id.btnSharePopup).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.kakao.talk", market.getDataString());

		// KakaoTalk gets installed, with its activity for kakaolink URIs
		PackageInfo talk = new PackageInfo();
		talk.packageName = "com.kakao.talk";
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		pm.installPackage(talk);
		ComponentName link = new ComponentName("com.kakao.talk", "com.kakao.talk.LinkActivity");
		pm.addActivityIfNotPresent(link);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents sent with startActivity carry CATEGORY_DEFAULT, so the filter must list
		// it to match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		pm.addIntentFilterForActivity(link, filter);

		// on a phone that writes decimal commas
		Locale locale = Locale.getDefault();
		// Only the click runs under the German locale.
		Locale.setDefault(Locale.GERMANY);
		main.findViewById(R.id.btnSharePopup).performClick();
		Locale.setDefault(locale);
		Intent kakao = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, kakao.getAction());
		Uri uri = kakao.getData();
		assertEquals("kakaolink", uri.getScheme());
		assertTrue(uri.getQueryParameter("msg").contains("\"Address\""));
		// Coordinates come back with six decimals and points, 39.915 as 39.915000, not with the
		// German decimal comma.
		assertEquals("SendToCarBaidu://starActivity?39.915000,116.404000,Name,Address",
				new JSONArray(uri.getQueryParameter("metainfo")).getJSONObject(0).getString("executeurl"));
	}
}
