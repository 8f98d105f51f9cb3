/*
 * Closes the feedback activity it was built with by calling its finish method, whichever view was
 * clicked.
 */
package com.brilezo.cube.activity;

import android.view.View;

final class AdviceFeedBackCloseListener implements View.OnClickListener {
	final AdviceFeedBackActivity mFeedBact;

	AdviceFeedBackCloseListener(AdviceFeedBackActivity adviceFeedBackActivity) {
		mFeedBact = adviceFeedBackActivity;
	}

	@Override
	public final void onClick(View view) {
		mFeedBact.finish();
	}
}
