package com.welvodor.app.sendtocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.widget.TextView;

import com.soldatra.lib.s2c.service.S2CService;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocarBaidu.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

	/** A GPS fix at the given WGS84 position reaches the app, and the looper runs a little. */
	public static void Fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
		Run(100);
	}

	/** Lets the main looper (its clock too, on a slow machine) and the app's own threads run for about the given time. */
	public static void Run(long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long idled = 0; idled < millis || System.currentTimeMillis() < end; idled += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the main looper run until done holds, for at most about the given time. */
	public static void RunUntil(BooleanSupplier done, long millis) {
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end;)
			Run(100);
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

	/** The next activity intent that the given one starts, waited for (at most 20 s, for a slow machine). */
	public static Intent Next(Activity from) {
		RunUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T Follow(Activity from) throws Exception {
		Intent next = Next(from);
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Starts the app from its launcher intent (or the given link), GPS on, as far as its main screen. */
	public static Mando_Search_Main StartMain(String link) throws Exception {
		SetGps(true);
		return Follow(Launch(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
	}

	/** Starts the app from its launcher (or a given VIEW) intent and returns the splash screen. */
	@SuppressWarnings("unchecked")
	public static Mando_splash Launch(Intent intent) throws Exception {
		// a start is a new process: no screen of an earlier run is still registered with S2CService
		Field field = S2CService.class.getDeclaredField("mCallbacks");
		field.setAccessible(true);
		RemoteCallbackList<IInterface> callbacks = (RemoteCallbackList<IInterface>) field.get(null);
		for (int i = callbacks.getRegisteredCallbackCount() - 1; i >= 0; i--)
			callbacks.unregister(callbacks.getRegisteredCallbackItem(i));
		BindServices();
		if (intent == null)
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welvodor.app.sendtocarBaidu");
		ActivityController<Mando_splash> ctl = Robolectric.buildActivity(Mando_splash.class, intent).setup();
		return ctl.get();
	}
}
