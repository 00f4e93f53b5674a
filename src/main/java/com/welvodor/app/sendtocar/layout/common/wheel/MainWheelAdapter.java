/*
 * Styles the text rows of a wheel picker whose items are Spanned strings, so that the row at
 * position currentValue stands out. getItem records the index being built in currentItem before
 * handing off to the array adapter, and both configure methods compare that index with
 * currentValue. The matching row gets 17sp text. Rows with a higher index get 13sp text aligned to
 * the bottom, and rows with a lower index get 13sp text at half alpha. setCurruntValue moves the
 * highlighted position.
 */
package com.welvodor.app.sendtocar.layout.common.wheel;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.wheelviewadapter.ArrayWheelAdapter;

public class MainWheelAdapter extends ArrayWheelAdapter<Spanned> {

	float density;
	// Text settings
	WheelType wheelType;
	/**
	 * Index of the highlighted row, compared against currentItem each time a row is configured.
	 */
	int currentValue = 0;
	/**
	 * Written by getItem, so it holds the most recently requested index.
	 */
	int currentItem = 0;

	public MainWheelAdapter(Context context, Spanned items[], int current, WheelType wheeltype) {
		super(context, items);
		this.currentValue = current;
		this.wheelType = wheeltype;
	}

	@Override
	protected void configureResourceTextView(TextView view) {
		super.configureTextView(view);
		view.setGravity(Gravity.CENTER);
		view.setHeight(DpToPixel(30));
		if (currentItem == currentValue){
			if (wheelType == WheelType.dict) {
				changeColor(view);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			} else if(wheelType == WheelType.channel){
				view.setTextColor(0xFF282828);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			} else {
				view.setTextColor(0xFF282828);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
		} else if (currentItem > currentValue) {
			view.setTextColor(0xFF282828);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			view.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		} else {
			// Alpha 0x7F is about half opacity, which dims the rows before the highlighted one.
			view.setTextColor(0x7F282828);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			view.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected void configureTextView(TextView view) {

		super.configureTextView(view);
		view.setGravity(Gravity.CENTER);
		view.setHeight(DpToPixel(40));
		if (currentItem == currentValue) {
			if (wheelType == WheelType.dict) {
				changeColor(view);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			} else if (wheelType == WheelType.channel) {
				view.setTextColor(0xFF282828);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			} else {
				view.setTextColor(0xFF282828);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
		} else if (currentItem > currentValue){
			view.setTextColor(0x7F282828);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			view.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		} else {
			view.setTextColor(0x7F282828);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			view.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Scales dp by the screen density and truncates: 30dp at density 2.0 gives 60 pixels, and 40dp
	 * at density 1.5 also gives 60.
	 */
	private int DpToPixel(float dp) {
		return (int) (dp * this.context.getResources().getDisplayMetrics().density);
	}

	private int SpToPixel(float sp) {
		return (int) (sp * this.context.getResources().getDisplayMetrics().scaledDensity);
	}

	private void changeColor(TextView view) {
		view.setTextColor(0xFF000000); // default
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Set before delegating, so any styling done while this row is built compares against this
		// row's index.
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}
	
	public void setCurruntValue(int curruntValue){
		this.currentValue = curruntValue;
	}

	public enum WheelType {
		dict, channel
	}
}
