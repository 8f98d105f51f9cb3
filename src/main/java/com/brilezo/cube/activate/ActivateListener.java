/*
 * Single-method callback that receives the user id after activation.
 */
package com.brilezo.cube.activate;

/**
 * Told the user id once the device is activated.
 */
public interface ActivateListener {
	void onActivated(String userId);
}
