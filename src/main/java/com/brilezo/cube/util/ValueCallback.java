/*
 * Listener with two onValueChanged overloads, chosen at compile time by whether the value is an
 * int or a boolean.
 */
package com.brilezo.cube.util;

public interface ValueCallback {
	public void onValueChanged(int value);
	public void onValueChanged(boolean value);
}
