/*
 * Receives new orientations; true makes FloatView skip moving its window.
 */
package com.brilezo.floating.view;

public interface OrientationListener {
	public abstract boolean handleOrientation(int i);
}
