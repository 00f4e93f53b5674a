/*
 * EditText that reports a released back key to a listener before the input method handles it. The
 * event still goes on to the normal pre-IME dispatch, so the key is not consumed.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextEx extends EditText {
	/**
	 * Starts as a no-op, so dispatchKeyEventPreIme can call it without a null check.
	 */
	private OnKeyPreImeListener mCallback = new OnKeyPreImeListener() {
		
		@Override
		public void OnkeyPreImeChange(KeyEvent event) {
			
		}
	};

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditTextEx(Context context) {
        super(context);
    }
	
	public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void SetOnKeyPreImeListener(OnKeyPreImeListener listener) {
		mCallback = listener; 
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		Log.e("MyTag", "Action : " + event.getAction() + " keyCode : " + event.getKeyCode());
		
		// Only the ACTION_UP of KEYCODE_BACK is reported, so one press gives one call.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mCallback.OnkeyPreImeChange(event);
		}
		return super.dispatchKeyEventPreIme(event);
	}


	public interface OnKeyPreImeListener {
		public abstract void OnkeyPreImeChange(KeyEvent event);
	}
}
