/*
 * Dialog-style activity that returns the user's menu choice to the caller. The first button
 * returns RESULT_OK with "menu" set to 0, and the second returns RESULT_OK with 1. The title
 * cancel returns RESULT_CANCELED with no data.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvodor.app.sendtocarBaidu.R;

public class Popup_Option_Menu extends Activity implements View.OnClickListener {
	private View btnDirectSystem, btnDirectAppSetting, titleCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be called before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims what lies behind the popup by 30 percent.
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.popup_common_option_menu);
		
		btnDirectSystem = findViewById(R.id.btnDirectSystem);
		btnDirectAppSetting = findViewById(R.id.btnDirectAppSetting);
		titleCancel = findViewById(R.id.titleCancel);
		
		btnDirectSystem.setOnClickListener(this);
		btnDirectAppSetting.setOnClickListener(this);
		titleCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch(v.getId()) {
		case R.id.btnDirectSystem:
			intent.putExtra("menu", 0);
			break;
		case R.id.btnDirectAppSetting:
			intent.putExtra("menu", 1);
			
			break;
		case R.id.titleCancel:
			setResult(RESULT_CANCELED);
			finish();
			// Returning here skips the RESULT_OK below. A click from any other view returns
			// RESULT_OK without a "menu" extra.
			return;
		}
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
