/*
 * Closes the preference activity it was built with by calling its finish method, for any clicked
 * view.
 */
package com.brilezo.cube.activity;

import android.view.View;

final class SetPreferenceCloseListener implements View.OnClickListener {
	final SetPreferenceActivity mPrefer;

	SetPreferenceCloseListener(SetPreferenceActivity activity) {
		mPrefer = activity;
	}

	@Override
	public final void onClick(View view) {
		mPrefer.finish();
	}

}
