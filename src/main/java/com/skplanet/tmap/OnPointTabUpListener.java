/*
 * Callback contract that receives a screen position as integer x and y coordinates.
 */
package com.skplanet.tmap;

public interface OnPointTabUpListener {
	public void OnPoint(int screenX,int screenY);
}
