package com.welvodor.app.sendtocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocarBaidu.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Does only the host's part for tests and the run: binds the manifest's services for the
 * actions the app binds by, starts the launcher activity and follows the activities it starts,
 * and lets the main looper run in real time.
 */
public class Host {
	public static final String[] ACTIONS = { "com.soldatra.s2c.service.aidl.IS2CService", "com.welvodor.app.service.aidl.IMandoService2" };

	@SuppressWarnings("unchecked")
	public static void BindServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String action : ACTIONS) {
			Intent intent = new Intent(action);
			ServiceInfo si = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
			IBinder binder = Robolectric.setupService((Class<? extends Service>) Class.forName(si.name)).onBind(intent);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(si.packageName, si.name), binder);
		}
	}

	public static void SetGps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Lets the main looper and the app's own threads run for about the given time. */
	public static void Run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The dialog shown last, as "title: message"; null when it is not showing. */
	public static String DialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		return ((TextView) d.findViewById(R.id.titleText)).getText() + ": " + ((TextView) d.findViewById(R.id.alertMessage)).getText();
	}

	/** Presses a view (btnOK, btnCancel, oneButtonLayout ...) of the dialog shown last. */
	public static void DialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T Follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Starts the app from its launcher intent (or the given link), GPS on, as far as its main screen. */
	public static Mando_Search_Main StartMain(String link) throws Exception {
		SetGps(true);
		Mando_splash splash = Launch(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		Run(1700);
		return Follow(splash);
	}

	/** Starts the app from its launcher (or a given VIEW) intent and returns the splash screen. */
	public static Mando_splash Launch(Intent intent) throws Exception {
		BindServices();
		if (intent == null)
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welvodor.app.sendtocarBaidu");
		ActivityController<Mando_splash> ctl = Robolectric.buildActivity(Mando_splash.class, intent).setup();
		return ctl.get();
	}
}
