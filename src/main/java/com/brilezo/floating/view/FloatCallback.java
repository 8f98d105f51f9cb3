/*
 * Lets FloatView report each finished draw and the approaching end of its animation.
 */
package com.brilezo.floating.view;

import android.view.View;

public interface FloatCallback {

	void onFrameDrawn(View frame);

	void onNearEnd(boolean isLeft);

}
