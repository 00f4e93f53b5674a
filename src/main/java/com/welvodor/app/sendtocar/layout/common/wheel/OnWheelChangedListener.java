package com.welvodor.app.sendtocar.layout.common.wheel;

/**
 * Interface describes the watcher to track wheel's changes
 */
public interface OnWheelChangedListener {

	/**
	 * Notifies that value of wheel has been changed
	 * @param wheel the wheel
	 * @param oldValue old wheel value
	 * @param newValue new wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
