package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.search.Mando_Search_Reserved;
import com.welvodor.app.sendtocar.search.service.ReservationService;
import com.welvodor.app.sendtocar.search.service.ShakePopupActivity;
import com.welvodor.app.sendtocar.search.service.ShakeService;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
	static final String LINK = "SendToCarBaidu://starActivity?39.915,116.404,Name,Address";
	static volatile int mPlayed;
	static volatile boolean mTone;
	final ShadowAudioTrack.OnAudioDataWrittenListener mSpeaker = (t, data, f) -> mPlayed += data.length;

	@After
	public void TearDown() {
		ShadowAudioTrack.removeAudioDataListener(mSpeaker);
	}

	/** The app from its start (with a destination link) up to the main screen. */
	static ActivityController<Mando_Search_Main> Main() throws Exception {
		Host.SetGps(true);
		Mando_splash splash = Host.Launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
		ActivityController<Mando_Search_Main> ctl = Robolectric.buildActivity(Mando_Search_Main.class, Host.Next(splash)).setup();
		// Robolectric lists bindService intents as started too; Host.BindServices answers those
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		return ctl;
	}

	/** Creates the service the app started last, as Android would (startCommand separately). */
	static <T extends Service> ServiceController<T> Started(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(cls, intent).create();
	}

	/** The microphone hears a 19 kHz tone while mTone is set, else silence, at the rate it is recorded. */
	static void Microphone() {
		mTone = false;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long mPhase;

			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++, mPhase++)
					buf[off + i] = (short) (mTone ? 8000 * Math.sin(2 * Math.PI * 19000 * mPhase / 48000) : 0);
				try {
					Thread.sleep(size / 48);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** The user leaves the app and comes back: the main screen starts ReservationService. */
	static ServiceController<ReservationService> LeaveAndReturn(ActivityController<Mando_Search_Main> ctl) {
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ctl.pause().resume();
		return Started(ReservationService.class).startCommand(0, 1);
	}

	/** The car's pilot tone sounds until the service stops: the reservation went to History and to the speaker. */
	void ToneSendsReservation(ServiceController<ReservationService> svc, SendToCarDB db) {
		mPlayed = 0;
		ShadowAudioTrack.addAudioDataListener(mSpeaker);
		mTone = true;
		Host.RunUntil(() -> shadowOf(svc.get()).isStoppedBySelf(), 10000);
		mTone = false;
		assertNull(db.GetReserved());
		assertEquals("Name", db.SelectHistory().get(0).GetFeatureName());
		assertTrue(mPlayed > 0);
	}

	static String Text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ReserveTogglesAndStopsShake() throws Exception {
		Mando_Search_Main main = Main().get();
		SendToCarDB db = new SendToCarDB(main);
		View btn = main.findViewById(R.id.btnReserve);
		btn.performClick();
		assertEquals("Address", db.GetReserved().GetAddress());
		assertEquals(View.VISIBLE, main.findViewById(R.id.reserveInfo).getVisibility());
		assertEquals("Address", Text(main, R.id.reserveInfo));
		assertTrue(btn.isSelected());
		assertEquals("预约设为 \"Name\".", ShadowToast.getTextOfLatestToast());
		ServiceController<ShakeService> shake = Started(ShakeService.class).startCommand(0, 1);

		btn.performClick();
		Host.Run(100);
		assertNull(db.GetReserved());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.reserveInfo).getVisibility());
		assertEquals(false, btn.isSelected());
		assertEquals("取消预约.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(shake.get()).isStoppedBySelf());
		shake.destroy();
	}

	@Test
	public void ShakeOpensPopupOnceAndOkSends() throws Exception {
		Mando_Search_Main main = Main().get();
		SendToCarDB db = new SendToCarDB(main);
		main.findViewById(R.id.btnReserve).performClick();
		ServiceController<ShakeService> shake = Started(ShakeService.class);
		SensorManager sm = (SensorManager) shake.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		shake.startCommand(0, 1);

		// a slow tilt opens nothing; a fast shake opens the popup, once
		float[][] moves = { { 0, 0, 0 }, { 1, 1, 1 }, { 30, 30, 30 }, { -30, -30, -30 } };
		Intent popupIntent = null;
		for (float[] m : moves) {
			Thread.sleep(60);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(m).setTimestamp(1).build());
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(m[0] == 30, next != null);
			if (next != null)
				popupIntent = next;
		}
		assertEquals(ShakePopupActivity.class.getName(), popupIntent.getComponent().getClassName());
		ActivityController<ShakePopupActivity> ctl = Robolectric.buildActivity(ShakePopupActivity.class, popupIntent).setup();
		ShakePopupActivity popup = ctl.get();
		Host.Run(200);
		assertEquals("'Address'", Text(popup, R.id.contentText));

		mPlayed = 0;
		ShadowAudioTrack.addAudioDataListener(mSpeaker);
		popup.findViewById(R.id.btnOK).performClick();
		assertTrue(popup.isFinishing());
		assertNull(db.GetReserved());
		assertEquals("Name", db.SelectHistory().get(0).GetFeatureName());
		Host.RunUntil(() -> mPlayed > 0 && !SearchCommonActivity.IsPlaySoundQR(), 8000);
		assertTrue(mPlayed > 0);
		assertTrue(shadowOf(shake.get()).isStoppedBySelf());
		ctl.destroy();
		shake.destroy();
	}

	@Test
	public void SoundServiceNotBoundKeepsReservationAndServiceStops() throws Exception {
		ActivityController<Mando_Search_Main> ctl = Main();
		SendToCarDB db = new SendToCarDB(ctl.get());
		ctl.get().findViewById(R.id.btnReserve).performClick();
		// Android refuses to bind the sound service from here on
		for (String action : Host.ACTIONS)
			shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(action);

		ShakePopupActivity popup = Robolectric.buildActivity(ShakePopupActivity.class).setup().get();
		popup.findViewById(R.id.btnOK).performClick();
		assertEquals("Address", db.GetReserved().GetAddress());
		assertEquals(0, db.SelectHistory().size());
		popup.findViewById(R.id.btnCancel).performClick();
		assertTrue(popup.isFinishing());

		ServiceController<ReservationService> svc = LeaveAndReturn(ctl);
		svc.destroy();
		assertEquals(false, ReservationService.aliveService);
	}

	@Test
	public void PilotToneSendsReservationSilenceDoesNot() throws Exception {
		ActivityController<Mando_Search_Main> ctl = Main();
		Mando_Search_Main main = ctl.get();
		SendToCarDB db = new SendToCarDB(main);
		main.findViewById(R.id.btnReserve).performClick();
		Microphone();
		ServiceController<ReservationService> svc = LeaveAndReturn(ctl);
		Host.Run(1500);
		assertEquals("Address", db.GetReserved().GetAddress());

		ToneSendsReservation(svc, db);
		assertTrue(main.findViewById(R.id.btnReserve).isSelected());
		svc.destroy();
		Host.Run(100);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.reserveInfo).getVisibility());
		assertEquals(false, main.findViewById(R.id.btnReserve).isSelected());
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void CancelStopsPilotToneAndToneSendsWithMainClosed() throws Exception {
		ActivityController<Mando_Search_Main> ctl = Main();
		Mando_Search_Main main = ctl.get();
		SendToCarDB db = new SendToCarDB(main);
		View btn = main.findViewById(R.id.btnReserve);
		Microphone();
		btn.performClick();
		ServiceController<ReservationService> cancelled = LeaveAndReturn(ctl);
		// a cancel stops the pilot tone service (Android then destroys it): the tone sends nothing
		btn.performClick();
		Host.Run(100);
		if (shadowOf(cancelled.get()).isStoppedBySelf())
			cancelled.destroy();
		mTone = true;
		Host.Run(1500);
		mTone = false;
		assertEquals(0, db.SelectHistory().size());

		// reserved again and the app closed: the tone still sends it and plays it to the car
		btn.performClick();
		ServiceController<ReservationService> svc = LeaveAndReturn(ctl);
		main.onBackPressed();
		Host.DialogClick(R.id.btnOK);
		ctl.pause().stop().destroy();
		ToneSendsReservation(svc, db);
		svc.destroy();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void ReservedScreenDeletesOrRegisters() throws Exception {
		Mando_Search_Main main = Main().get();
		SendToCarDB db = new SendToCarDB(main);
		main.findViewById(R.id.btnReserve).performClick();
		// nothing in the app opens this screen or sets g_currentInfo: done here as its caller would
		Mando_Search_Reserved.g_currentInfo = db.GetLastPOI();
		Mando_Search_Reserved screen = Robolectric.buildActivity(Mando_Search_Reserved.class).setup().get();
		assertEquals("Name", Text(screen, R.id.txtNowFautureName));
		assertEquals("Address", Text(screen, R.id.txtCurrentAddress));
		assertEquals("현재 예약정보 삭제하기", Text(screen, R.id.reserveText));
		screen.findViewById(R.id.reserveLayout).performClick();
		assertTrue(screen.isFinishing());
		assertNull(db.GetReserved());
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(ReservationService.ACTION_RESERVATION_STOP, sent.get(sent.size() - 1).getAction());

		screen = Robolectric.buildActivity(Mando_Search_Reserved.class).setup().get();
		assertEquals("", Text(screen, R.id.txtCurrentFautureName));
		assertEquals("쉐이킹 예약 등록하기", Text(screen, R.id.reserveText));
		screen.findViewById(R.id.reserveLayout).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("Address", db.GetReserved().GetAddress());

		screen = Robolectric.buildActivity(Mando_Search_Reserved.class).setup().get();
		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}
}
