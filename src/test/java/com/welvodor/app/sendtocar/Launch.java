package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app as Android would and prints what each screen shows. Surefire's
 * default includes skip it; run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void Run() throws Exception {
		Host.SetGps(true);
		Mando_splash splash = Host.Launch(null);
		Print(splash);
		Host.Run(Long.getLong("launch.millis", 2000L));
		Activity main = Host.Follow(splash);
		Host.Run(500);
		Print(main);
	}

	static void Print(Activity a) {
		System.out.println("[launch] " + a.getClass().getSimpleName());
		Dump(a.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	static void Dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = (v.getId() == View.NO_ID) ? "" : " @" + v.getResources().getResourceEntryName(v.getId());
		String text = (v instanceof TextView) ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println("[launch] " + indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
