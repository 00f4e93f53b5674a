package com.welvodor.app.sendtocar.layout.common.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel whose events the wheel listeners receive.
 */
public class WheelView extends View {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
