package com.welvodor.app.sendtocar.layout.common.wheel;

/**
 * Interface describes wheel functionality.
 * Actually is an adapter with methods for wheel cycling mode and dynamic adding of items
 */
public interface WheelAdapter {
	/**
	 * Returns count of wheel items
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Returns the maximum length item by longest string
	 * @return the maximum length 
	 */
	int getMaximumLength();
	
	/**
	 * Returns wheel item by index
	 * @param index the item index
	 * @return the wheel item
	 */
	String getItem(int index);
}
