/*
 * Click listener that closes the guide activity it was built with, on any click.
 */
package com.brilezo.cube.activity;

import android.view.View;

final class FloatGuideCloseListener implements android.view.View.OnClickListener {
	final FloatGuidActivity activity;

	FloatGuideCloseListener(FloatGuidActivity guideActivity) {
		this.activity = guideActivity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
