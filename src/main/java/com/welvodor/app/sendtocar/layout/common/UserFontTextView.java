/*
 * Sets a text view's font from a layout attribute. When the view is built from XML, applyTypeface
 * reads the boolean useKorean, which is true when absent, and applies one of two fonts loaded from
 * the app's assets. Both fonts are kept in static fields, so each is loaded at most once per
 * process unless AddTypeface is called, which reloads both at once.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvodor.app.sendtocarBaidu.R;

public class UserFontTextView extends TextView {
	/**
	 * Shared by every instance; stays null until first needed or until AddTypeface runs.
	 */
	private static Typeface KorTypeface = null;
	private static Typeface EngTypeface = null;

	public UserFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context, attrs);
	}

	public UserFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context, attrs);
	}
	
	public static void AddTypeface(Context context){
		KorTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/nanumgothic.ttf");
		EngTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
	}

	private void applyTypeface(Context context, AttributeSet attrs){

		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.UserFontTextView);
		boolean isKorean = array.getBoolean(R.styleable.UserFontTextView_useKorean,true); // default is true
		array.recycle();

		if(isKorean) {
			try {
				if (KorTypeface == null) {
					KorTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nanumgothic.ttf");
				}
				setTypeface(KorTypeface);
			} catch (Exception e) {
				// font file is invalid, related exceptions
				e.printStackTrace();
			}
		}else{
			try {
				if(EngTypeface == null) {
					EngTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
				}
				setTypeface(EngTypeface);
			} catch (Exception e) {
				// file is invalid, related exceptions.
				e.printStackTrace();
			}

		}
	}   
}
