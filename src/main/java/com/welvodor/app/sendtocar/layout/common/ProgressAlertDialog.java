/*
 * Dialog that shows a title and message from a progress layout and dims 60 percent of the screen
 * behind it.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.welvodor.app.sendtocarBaidu.R;

public class ProgressAlertDialog extends Dialog {
	/**
	 * Inflated at field initialization, so setTitle and setAlertText work before show.
	 */
	private View parentView = LayoutInflater.from(getContext()).inflate(R.layout.common_progress_alert_dialog, null);
	private UserFontTextView mTitleText, mAlertMsg;
	
	public ProgressAlertDialog(Context context) {
		super(context, R.style.CustomDialog);

		mTitleText = (UserFontTextView)parentView.findViewById(R.id.titleText);
		mAlertMsg = (UserFontTextView)parentView.findViewById(R.id.alertMessage);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(parentView);
	}
	
	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}
	
	public void setAlertText(CharSequence msg) {
		mAlertMsg.setText(msg);
	}
}
