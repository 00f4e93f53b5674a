package com.welvodor.app.sendtocar.layout.common.wheelviewadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is shown as a TextView with the item's text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	protected Context context;
	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= items.length)
			return null;
		TextView view = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
		view.setText(items[index] instanceof CharSequence ? (CharSequence) items[index] : items[index].toString());
		configureTextView(view);
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return cachedView;
	}

	/**
	 * Base style of an item: dark text, centred on one line.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF101010);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
	}

	protected void configureResourceTextView(TextView view) {
		configureTextView(view);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
