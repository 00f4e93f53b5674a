/*
 * Runs each test against a separate Java process started from stubs/webservice/WebService.java.
 * The port that process prints becomes this JVM's HTTP proxy. StartService and StopService bracket
 * every test: the proxy properties are set before it and cleared after the process has exited. The
 * tests cover the paged notice list with its late-loading images, the registration form's phone
 * formatting and answers, and the version checker's callback. Two of them kill the stub midway to
 * reach the failure path. Start, Image, Text and Register are shortcuts shared by the tests.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodor.app.sendtocar.utils.MandoVersionCheck;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Notices, product registration and version check against stubs/webservice, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceJobsTest {
	/**
	 * The page the app opens for joining, reached both from the unknown-account answer and from
	 * the ID register button.
	 */
	private static final String JOIN = "http://www.service.example/Homepage/Contents/member/agree";
	private Process mService;

	@Before
	public void StartService() throws Exception {
		// Runs the stub as a single source file with the java of the running JDK. Because stderr
		// is merged, the first line read may be any of its output. The port is the text after that
		// line's last colon, e.g. a line ending ":52113" gives 52113.
		mService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/webservice/WebService.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(mService.getInputStream())).readLine();
		// These properties are global to the JVM, so HTTP connections that honour the standard
		// proxy settings reach the stub instead of the named hosts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
	}

	@After
	public void StopService() throws Exception {
		mService.destroy();
		// waitFor blocks until the stub has exited, so the next test runs against its own new
		// process.
		mService.waitFor();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void NoticesListOpenWithImageAndNextPageAtEnd() throws Exception {
		Mando_Notice_Activity a = Start(Mando_Notice_Activity.class);
		ListView list = (ListView) a.findViewById(R.id.noticeList);
		// Rows appear only after the notice fetch answers, so the loop waits up to 100 rounds for
		// the first child.
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++)
			Host.Run(100);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("New version", Text(row, R.id.itemTitle));
		assertEquals("2014-08-25", Text(row, R.id.itemDate));
		// A notice starts collapsed; clicking its title opens the content and starts loading the
		// image, which arrives later, hence the second wait.
		assertEquals(View.GONE, row.findViewById(R.id.contentLayout).getVisibility());
		row.findViewById(R.id.titleLayout).performClick();
		ImageView img = (ImageView) row.findViewById(R.id.itemImg);
		for (int i = 0; i < 100 && Image(img) == null; i++)
			Host.Run(100);
		assertEquals(View.VISIBLE, row.findViewById(R.id.contentLayout).getVisibility());
		assertTrue(Text(row, R.id.itemContent).startsWith("Version 1.2 fixes sending on some phones."));
		assertNotNull(Image(img));
		// the image stays with its notice when the list reuses the row for another one
		assertNull(Image(list.getAdapter().getView(3, row, list).findViewById(R.id.itemImg)));
		assertNotNull(Image(list.getAdapter().getView(0, null, list).findViewById(R.id.itemImg)));

		// the user swipes up over the list, which shows its last notice, twice before the next ones come
		List<Runnable> fetches = new ArrayList<Runnable>();
		// Async tasks are collected instead of run, so both swipes happen before any fetch can
		// change the list.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		for (int n = 0; n < 2; n++) {
			long t = SystemClock.uptimeMillis();
			// Each swipe is a down, a move 60 px upward and an up, all within 100 ms, at the
			// list's centre.
			float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 60, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 60, 0));
			Host.Run(100);
		}
		// The held fetches run together on the real pool. The loop waits for the count to leave 5,
		// and the extra 500 lets any later fetch add rows before 8 is checked.
		fetches.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 5; i++)
			Host.Run(100);
		Host.Run(500);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Service opened", Text(list.getAdapter().getView(7, null, list), R.id.itemTitle));
	}

	@Test
	public void RegistrationFormatsNumberAndShowsEachAnswer() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair is the SIM line number and the text the mobile field must show: 11 digits
		// split 3-4-4, 10 digits split 3-3-4, and no number gives a fixed placeholder.
		String[][] numbers = { { "01012345678", "010-1234-5678" }, { "0311234567", "031-123-4567" }, { null, "번호없음" } };
		Mando_Registration_Activity a = null;
		for (String[] n : numbers) {
			// From the second pass on, the open form is closed with its back button before a new
			// one starts with the next number.
			if (a != null) {
				a.findViewById(R.id.btnBack).performClick();
				assertTrue(a.isFinishing());
			}
			shadowOf(tm).setLine1Number(n[0]);
			a = Start(Mando_Registration_Activity.class);
			assertEquals(n[1], Text(a, R.id.etMobile));
		}
		// The inputs run from an empty ID and an empty serial to four ID and serial pairs that
		// each get a different answer.
		assertEquals("입력확인: 오토링크 ID가 입력되지 않았습니다.", Register(a, "", "SN1000001"));
		assertEquals("입력확인: 제품 번호가 입력되지 않았습니다.", Register(a, "driver01", ""));
		assertEquals("확인: 제품등록이 완료되었습니다.", Register(a, "driver01", "SN1000001"));
		assertEquals("확인: 유효하지 않은 제품번호입니다. 고객지원센터(1500-0000)로 문의바랍니다.", Register(a, "driver01", "SN9999999"));
		assertEquals("확인: 이미 다른 ID로 등록된 제품번호입니다.", Register(a, "driver01", "SN1000004"));
		assertEquals("확인: 등록되지 않은 계정입니다.", Register(a, "nobody", "SN1000002"));
		// Confirming the unknown-account answer opens the join page as the next started activity.
		Host.DialogClick(R.id.btnOK);
		assertEquals(JOIN, shadowOf(a).getNextStartedActivity().getDataString());

		a.findViewById(R.id.btnIDRegister).performClick();
		Intent join = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		assertEquals(JOIN, join.getDataString());

		// the service cannot be reached: that is told
		mService.destroy();
		mService.waitFor();
		// With the stub's process gone, nothing answers on the proxy port and the form shows its
		// connection error.
		assertEquals("확인: 서버 연결이 원활하지 않습니다. 다시시도해 주세요.", Register(a, "driver01", "SN1000001"));
		a.findViewById(R.id.btnCancel).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void VersionCheckReportsServiceVersionOrFailure() throws Exception {
		// A Vector because the listener is called back while the test sleeps; the loops allow
		// about 10 s for the answer and about 20 s for the failure.
		final List<String> got = new Vector<String>();
		MandoVersionCheck.OnVersionCheckerListener listener = new MandoVersionCheck.OnVersionCheckerListener() {
			@Override
			public void OnVersion(boolean bSuccess, int versionCode) {
				got.add(bSuccess + " " + versionCode);
			}
		};
		String url = "http://s2c.service.example/Service.asmx/GetLastestVersionForAndroid";
		new MandoVersionCheck(RuntimeEnvironment.getApplication(), listener).GetVersion(url);
		for (int i = 0; i < 200 && got.size() < 1; i++)
			Thread.sleep(50);
		mService.destroy();
		mService.waitFor();
		new MandoVersionCheck(RuntimeEnvironment.getApplication(), listener).GetVersion(url);
		for (int i = 0; i < 400 && got.size() < 2; i++)
			Thread.sleep(50);
		// The stub reports version 7; without the stub, the listener gets false with code 0.
		assertEquals("[true 7, false 0]", got.toString());
	}

	// Android starts these screens from their manifest entries; nothing in the app opens them
	private static <T extends Activity> T Start(Class<T> cls) {
		// setup() takes the activity from creation to resumed, so its views and any work started
		// on resume exist on return.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static Bitmap Image(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// A view without a drawable counts as no image; any drawable present is cast to
		// BitmapDrawable.
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	private static String Text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	// closes the answer shown, fills ID and serial, presses OK and returns the dialog that answers
	private static String Register(Activity a, String id, String serial) {
		// A dialog left by the previous answer is closed through its single button, and the assert
		// makes sure none remains before the form is filled.
		if (Host.DialogText() != null)
			Host.DialogClick(R.id.oneButtonLayout);
		Host.Run(50);
		assertNull(Host.DialogText());
		((TextView) a.findViewById(R.id.etID)).setText(id);
		((TextView) a.findViewById(R.id.etSN)).setText(serial);
		a.findViewById(R.id.btnOK).performClick();
		// Waits up to 100 rounds for the answer; a null return means no dialog came.
		for (int i = 0; i < 100 && Host.DialogText() == null; i++)
			Host.Run(100);
		return Host.DialogText();
	}
}
