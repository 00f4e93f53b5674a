/*
 * Robolectric tests of sending a destination to the car as sound: the main screen opens from a
 * SendToCarBaidu link, and a send records history, shows a progress bar timed to the sound and
 * plays PCM through AudioTrack. Start must run first in each test, since it hooks every AudioTrack
 * write into mPcm and pauses the choreographer. States and the service log, read through
 * ShadowLog, show the play states and the encoded data. RunToEnd drives the looper until state 0
 * is logged, and Crossings estimates the tone's pitch so the audible and inaudible modes can be
 * told apart.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
	/**
	 * Every byte any AudioTrack writes in this test, appended under its own lock because the
	 * writes come from the play thread.
	 */
	private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();

	/** Starts the app (from the shared link when given) and returns the main screen. */
	private Mando_Search_Main Start(String link) throws Exception {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (mPcm) {
				mPcm.write(data, 0, data.length);
			}
		});
		// The listener is added before the main screen starts, so no sound is missed.
		Mando_Search_Main main = Host.StartMain(link);
		// frames come at the display's pace of the clock, not all at once when the looper idles
		ShadowChoreographer.setPaused(true);
		return main;
	}

	/**
	 * The play states the main screens were told, in order; each screen left over from an earlier
	 * test is told them too, so repeats count once.
	 */
	private static List<String> States() {
		List<String> list = new ArrayList<>();
		// The prefix "AudioPlayState :: " is 18 characters, so substring(18) is the state; a state
		// equal to the one just kept is skipped, so 1, 1, 0 gives [1, 0] while 1, 0, 1 keeps all
		// three.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mando_Search_Main"))
			if (item.msg.startsWith("AudioPlayState :: ") && (list.isEmpty() || !list.get(list.size() - 1).equals(item.msg.substring(18))))
				list.add(item.msg.substring(18));
		return list;
	}

	/** Lets the play thread run until the state 0 arrives. */
	private static void RunToEnd() throws Exception {
		// Each round moves the main looper 10 ms and sleeps 5 ms of real time so the play thread
		// can progress; after 1000 rounds it stops silently and leaves the failure to the asserts.
		for (int i = 0; i < 1000 && !States().contains("0"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	/** Zero crossings per sample of the 16-bit PCM's sounding part: about 2 f / 44100. */
	private double Crossings() {
		byte[] b = mPcm.toByteArray();
		int n = 0, sounding = 0, last = 0;
		for (int i = 0; i + 1 < b.length; i += 2) {
			// Samples are 16-bit little-endian: the low byte is masked and the high byte keeps its
			// sign, so bytes 0x34, 0x12 give 0x1234 = 4660; an odd trailing byte is skipped.
			int s = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
			// Zero samples are skipped, so silence neither counts nor breaks the sign run.
			if (s == 0)
				continue;
			sounding++;
			// A crossing is a sign change between consecutive non-zero samples.
			if (last != 0 && (s > 0) != (last > 0))
				n++;
			last = s;
		}
		// With no non-zero sample this is 0/0 = NaN, which fails both the < 0.2 and > 0.5 checks;
		// at 44100 Hz, 0.2 means below about 4410 Hz and 0.5 above about 11025 Hz.
		return (double) n / sounding;
	}

	@Test
	public void SendEncodesAndPlaysDestination() throws Exception {
		Mando_Search_Main main = Start("SendToCarBaidu://starActivity?39.915,116.404,Name,Address");
		View bar = main.findViewById(R.id.increaseBarLayout);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		main.findViewById(R.id.sendLayout).performClick();
		assertTrue(SearchCommonActivity.IsPlaySoundQR());
		assertEquals("Name", new SendToCarDB(main).SelectHistory().get(0).GetFeatureName());
		// Idling runs the posted work that shows the bar; its animation duration is the play time
		// checked below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		long playTime = bar.getAnimation().getDuration();
		// while it plays, a second press and finish() are ignored
		main.findViewById(R.id.sendLayout).performClick();
		main.finish();
		assertFalse(main.isFinishing());

		RunToEnd();
		// One play only: state 1, then 0.
		assertEquals(List.of("1", "0"), States());
		assertTrue(SearchCommonActivity.IsPlaySoundQR());
		// BD-09 39.915, 116.404 is GCJ-02 39.908656, 116.397627; ':' goes to the encoder as 'B'
		List<String> service = ShadowLog.getLogsForTag("S2CService").stream().map(l -> l.msg).toList();
		// Longitude comes first, then latitude, each as its GCJ-02 digits without the point:
		// 116.397627 and 39.908656.
		assertTrue(service.contains("data : 116397627B39908656"));
		// A single encode shows that the second press sent nothing.
		assertEquals(1, service.stream().filter("DataEncode"::equals).count());
		int bytes = mPcm.size();
		assertTrue(bytes > 0);
		// 16-bit mono at 44100 Hz is 88200 bytes a second; play time is that length in ms plus
		// 500, so 88200 bytes give 1500.
		assertEquals((long) (bytes / 44100.0f / 2 * 1000 + 500), playTime);
		assertTrue(Crossings() < 0.2);
		// After play ends the flag stays set for 480 ms more and is cleared by 520 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(480));
		assertTrue(SearchCommonActivity.IsPlaySoundQR());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertFalse(SearchCommonActivity.IsPlaySoundQR());
	}

	@Test
	public void SendOnCommaDecimalPhoneGoesToHistoryOnce() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Mando_Search_Main main = Start("SendToCarBaidu://starActivity?39.915,116.404,Name,Address");
			// Two sends of the same destination, each run to its end, must leave a single history
			// row.
			for (int i = 0; i < 2; i++) {
				main.findViewById(R.id.sendLayout).performClick();
				RunToEnd();
				Host.Run(600);
			}
			assertEquals(1, new SendToCarDB(main).SelectHistory().size());
		} finally {
			// The default locale is JVM-wide, so it is put back even when the test fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void SendWithoutDestinationShowsDialog() throws Exception {
		// Without a link there is no destination: a dialog shows and nothing is stored, played or
		// flagged.
		Mando_Search_Main main = Start(null);
		main.findViewById(R.id.sendLayout).performClick();
		assertEquals("通知: 指定的地址(坐标) 不存在。", Host.DialogText());
		assertTrue(new SendToCarDB(main).SelectHistory().isEmpty());
		assertEquals(0, mPcm.size());
		assertFalse(SearchCommonActivity.IsPlaySoundQR());
	}

	@Test
	public void SoundModeToggleAndQuickSendInFullMap() throws Exception {
		Mando_Search_Main main = Start("SendToCarBaidu://starActivity?39.915,116.404,Name,Address");
		ImageButton mode = main.findViewById(R.id.btnSNDMode);
		assertEquals(R.drawable.search_title_ic_mode_audible, shadowOf(mode.getDrawable()).getCreatedFromResId());
		mode.performClick();
		// Mode 0 pairs with the inaudible icon and mode 1 with the audible one, which the title
		// shows at start.
		assertEquals(0, new SendToCarDB(main).GetAudioMode());
		assertEquals(R.drawable.search_title_ic_mode_inaudible, shadowOf(mode.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.btnHide).performClick();
		Host.Run(1500);
		View quick = main.findViewById(R.id.btnQuickSend);
		assertEquals(View.VISIBLE, quick.getVisibility());
		quick.performClick();
		RunToEnd();
		assertEquals(List.of("1", "0"), States());
		// The inaudible mode's tone lies above about 11025 Hz, against below 4410 Hz when audible.
		assertTrue(Crossings() > 0.5);
		Host.Run(600);

		mode.performClick();
		assertEquals(1, new SendToCarDB(main).GetAudioMode());
		assertEquals(R.drawable.search_title_ic_mode_audible, shadowOf(mode.getDrawable()).getCreatedFromResId());
	}
}
