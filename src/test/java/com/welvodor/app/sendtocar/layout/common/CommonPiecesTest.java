/*
 * Exercises shared widgets, each inside a bare Robolectric Activity or as its own activity. The
 * option menu popup is checked for the result it returns, and the send bar for its show, grow and
 * hide animation. The voice button is checked for its toggle on press and release, and the wheel
 * adapter for how it styles the current row against its neighbours. Time is advanced directly on
 * the main looper where the animation needs it.
 */
package com.welvodor.app.sendtocar.layout.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.wheel.MainWheelAdapter;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonPiecesTest {
	@Test
	public void OptionMenuReturnsChoiceOrCancel() {
		// Each case is the button to click, the expected result code, and the expected "menu"
		// extra, or -1 when no result intent may be set.
		int[][] cases = { { R.id.btnDirectSystem, Activity.RESULT_OK, 0 }, { R.id.btnDirectAppSetting, Activity.RESULT_OK, 1 }, { R.id.titleCancel, Activity.RESULT_CANCELED, -1 } };
		for (int[] c : cases) {
			// A new menu per case, because every click finishes the activity.
			Popup_Option_Menu menu = Robolectric.buildActivity(Popup_Option_Menu.class).setup().get();
			menu.findViewById(c[0]).performClick();
			assertTrue(menu.isFinishing());
			assertEquals(c[1], shadowOf(menu).getResultCode());
			if (c[2] < 0)
				assertEquals(null, shadowOf(menu).getResultIntent());
			else
				assertEquals(c[2], shadowOf(menu).getResultIntent().getIntExtra("menu", -1));
		}
	}

	@Test
	public void SendBarShowsGrowsAndHides() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Built from code with an empty attribute set, so the bar starts INVISIBLE, as the layout
		// gives it.
		Mando_send_bar_layout bar = new Mando_send_bar_layout(host, Robolectric.buildAttributeSet().build());
		host.setContentView(bar);
		View pg = bar.findViewById(R.id.pg);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		bar.startAnim();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, pg.getVisibility());
		Animation anim = pg.getAnimation();
		// At 1300 ms the progress view is mid-animation. Index 0 and 4 of an Android matrix are
		// the x and y scales, so x must be partly grown (between 0 and 1) and y must not be
		// collapsed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Transformation t = new Transformation();
		anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertTrue(m[0] + " " + m[4], m[0] > 0 && m[0] < 1 && m[4] > 0);
		// After 2800 ms in all, the animation is over and both bar and progress view are hidden
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, pg.getVisibility());
	}

	@Test
	public void VoiceControlMadeInCodeStartsAndStopsOnRelease() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Made with only a context, without layout attributes.
		Search_Voice_control voice = new Search_Voice_control(host);
		View button = voice.findViewById(R.id.btnVoiceRecog);
		// Each press and release toggles the state, so the first pass turns it on and selects the
		// button, and the second turns both off.
		for (boolean running : new boolean[] { true, false }) {
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
			assertEquals(running, voice.IsRunningState());
			assertEquals(running, button.isSelected());
		}
	}

	@Test
	public void WheelStylesRowsByPlace() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Spanned[] items = { Html.fromHtml("a"), Html.fromHtml("b"), Html.fromHtml("c") };
		// Index 1 is the current item, so "a" lies before it and "c" after it.
		MainWheelAdapter adapter = new MainWheelAdapter(host, items, 1, MainWheelAdapter.WheelType.channel);
		float sp = host.getResources().getDisplayMetrics().scaledDensity;
		TextView before = (TextView) adapter.getItem(0, null, null);
		TextView current = (TextView) adapter.getItem(1, null, null);
		TextView after = (TextView) adapter.getItem(2, null, null);
		assertEquals("b", current.getText().toString());
		// Sizes are in sp, so the pixel size is sp times scaledDensity: 17 for the current row, 13
		// for neighbours.
		assertEquals(17 * sp, current.getTextSize(), 0.01);
		assertEquals(0xFF282828, current.getCurrentTextColor());
		assertEquals(Gravity.CENTER, current.getGravity());
		assertEquals(13 * sp, before.getTextSize(), 0.01);
		// Alpha 0x7F draws the neighbours' same colour at about half opacity, against 0xFF for the
		// current row.
		assertEquals(0x7F282828, before.getCurrentTextColor());
		assertEquals(Gravity.CENTER, before.getGravity());
		assertEquals(13 * sp, after.getTextSize(), 0.01);
		assertEquals(0x7F282828, after.getCurrentTextColor());
		// The row after the current one is aligned to the bottom as well as centred.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, after.getGravity());
		// The dict wheel colours its current row plain black instead.
		assertEquals(0xFF000000, ((TextView) new MainWheelAdapter(host, items, 1, MainWheelAdapter.WheelType.dict).getItem(1, null, null)).getCurrentTextColor());
	}
}
