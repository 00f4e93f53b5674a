/*
 * Drives the splash screen through Host, which sets the GPS state, launches the splash with an
 * optional intent and follows it to the main search screen it opens. With GPS on, the app goes
 * straight to main with no dialog. With GPS off, a GPS prompt comes first, and cancelling it still
 * leads to main. A view link carries a destination that main shows and the database stores.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void LauncherShowsVersionThenOpensMainWithGpsOn() throws Exception {
		Host.SetGps(true);
		Mando_splash splash = Host.Launch(null);
		assertEquals("App Version : 1.0.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
		Mando_Search_Main main = Host.Follow(splash);
		// With GPS on, no prompt is shown, and the splash has finished itself once main is up.
		assertNull(Host.DialogText());
		assertEquals(true, splash.isFinishing());
		// Each Robolectric test starts with no stored destination, so the name field is empty.
		assertEquals("", ((TextView) main.findViewById(R.id.featureName)).getText().toString());
	}

	@Test
	public void GpsOffAsksThenCancelOpensMain() throws Exception {
		Host.SetGps(false);
		Mando_splash splash = Host.Launch(null);
		// The prompt comes after a delay, so the test polls until dialog text appears, bounded by
		// 20000.
		Host.RunUntil(() -> Host.DialogText() != null, 20000);
		assertEquals("GPS Check: 打开GPS, 就可以更精确地定位.", Host.DialogText());
		Host.DialogClick(R.id.btnCancel);
		Host.Run(100);
		Mando_Search_Main main = Host.Follow(splash);
		assertEquals(Mando_Search_Main.class, main.getClass());
	}

	@Test
	public void LinkStoresDestinationShownOnMain() throws Exception {
		Host.SetGps(true);
		// The query holds latitude, longitude, name and address separated by commas, so 39.915
		// becomes the stored latitude.
		Mando_splash splash = Host.Launch(new Intent(Intent.ACTION_VIEW, Uri.parse("SendToCarBaidu://starActivity?39.915,116.404,Name,Address")));
		Mando_Search_Main main = Host.Follow(splash);
		assertEquals("Name", ((TextView) main.findViewById(R.id.featureName)).getText().toString());
		assertEquals("Address", ((TextView) main.findViewById(R.id.address)).getText().toString());
		assertEquals(39.915, new com.welvodor.app.sendtocar.utils.SendToCarDB(main).GetLastPOI().GetLatitude(), 1e-9);

		// links without a position, name and address open the main screen with the destination kept
		for (String link : new String[] { "SendToCarBaidu://starActivity?39.9,116.4", "SendToCarBaidu://starActivity?north,east,Name,Address" }) {
			// These launches share the database of the first one, so "Name" can only come from the
			// destination stored above.
			main = Host.Follow(Host.Launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
			assertEquals("Name", ((TextView) main.findViewById(R.id.featureName)).getText().toString());
		}
	}
}
