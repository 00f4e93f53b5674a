/*
 * Custom dialog built from one inflated layout, showing either a single button or an OK/Cancel
 * pair. The mode is chosen in the constructor and applied in onCreate. Every button reports
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to one optional DialogInterface listener, then dismisses.
 * Back reports BUTTON_NEGATIVE before the normal cancel.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvodor.app.sendtocarBaidu.R;

public class AlertDialogEx extends Dialog implements View.OnClickListener {
	private boolean mIsOneButton = false;
	private DialogInterface.OnClickListener mClickListener;
	
	/**
	 * Inflated in the field initializer, which runs after the Dialog constructor, so getContext is
	 * ready. The setters can therefore be used before show.
	 */
	private View parentView = LayoutInflater.from(getContext()).inflate(R.layout.common_alert_dialog, null);
	private UserFontTextView mTitleText, mAlertMsg, mOneBtnOKText, mTwoBtnOKText, mTwoBtnCancelText;
	private LinearLayout body;
	
	private View mOneBtnLayout, mTwoBtnLayout, mTwoBtnCancel, mTwoBtnOK, mBtnTitleCancel;
	
	public AlertDialogEx(Context context, boolean isOneButton) {
		super(context, R.style.CustomDialog);
		mIsOneButton = isOneButton; 

		mTitleText = (UserFontTextView)parentView.findViewById(R.id.titleText);
		mAlertMsg = (UserFontTextView)parentView.findViewById(R.id.alertMessage);
		
		body = (LinearLayout)parentView.findViewById(R.id.bodyHolder);
		
		mOneBtnLayout = parentView.findViewById(R.id.oneButtonLayout);
		mTwoBtnLayout = parentView.findViewById(R.id.twoButtonLayout);
		mTwoBtnCancel = parentView.findViewById(R.id.btnCancel);
		mTwoBtnOK = parentView.findViewById(R.id.btnOK);
		mBtnTitleCancel = parentView.findViewById(R.id.titleCancel);
		mOneBtnOKText = (UserFontTextView)parentView.findViewById(R.id.oneBtnText);
		mTwoBtnOKText = (UserFontTextView)parentView.findViewById(R.id.twoBtnOKText);
		mTwoBtnCancelText = (UserFontTextView)parentView.findViewById(R.id.twoBtnCancelText);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window attributes, keeping only the dim flag at 60
		// percent.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(parentView);
		/**
		 * init components 
		 * */
		mTwoBtnOK.setOnClickListener(this);
		mTwoBtnCancel.setOnClickListener(this);
		mBtnTitleCancel.setOnClickListener(this);
		mOneBtnLayout.setOnClickListener(this);
		
		// Exactly one of the two button rows is visible.
		mOneBtnLayout.setVisibility(mIsOneButton ? View.VISIBLE : View.GONE);
		mTwoBtnLayout.setVisibility(mIsOneButton ? View.GONE : View.VISIBLE);
	}
	
	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}
	
	public void setAlertText(CharSequence msg) {
		mAlertMsg.setText(msg);
	}
	
	/**
	 * Hides the text message and appends the view to the body. Each call adds another view.
	 */
	public void setView(View view) {
		mAlertMsg.setVisibility(View.GONE);
		body.addView(view);
	}
	
	public void onBackPressed() {
		// The listener gets BUTTON_NEGATIVE, as with Cancel, then the dialog closes through super.
		if(mClickListener != null)
			mClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		
		super.onBackPressed();
	}
	
	
	public void SetOneBtnText(String text) {
		mOneBtnOKText.setText(text);
	}
	
	public void SetTwoBtnOKText(String text) {
		mTwoBtnOKText.setText(text);
	}
	
	public void SetTwoBtnCancelText(String text) {
		mTwoBtnCancelText.setText(text);
	}
	@Override
	public void onClick(View v) {
		// OK and the one-button row report positive, while Cancel and the title cancel report
		// negative. The dialog is dismissed whether or not a listener is set.
		if(v.getId() == R.id.btnOK) {
			if(mClickListener != null)
				mClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			
			dismiss();
		}
		else if(v.getId() == R.id.btnCancel || v.getId() == R.id.titleCancel) {
			if(mClickListener != null)
				mClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			
			dismiss();
		}
		else if(v.getId() == R.id.oneButtonLayout) {
			if(mClickListener != null)
				mClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			
			dismiss();
		}
	}
	
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mClickListener = listener;
	}
}
