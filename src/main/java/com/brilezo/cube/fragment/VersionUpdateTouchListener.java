/*
 * Touch listener for the whole update row that starts a version check, but only while the row is
 * idle (state 0). Title press styling applies only when backgroundDrawable is set, which matches
 * the idle-only background in onBindView.
 */
package com.brilezo.cube.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilezo.cube.util.NetworkUtil;

final class VersionUpdateTouchListener implements View.OnTouchListener {
	final VersionUpdatePrefernce owner;

	VersionUpdateTouchListener(VersionUpdatePrefernce preference) {
		owner = preference;
	}

	@Override
	public final boolean onTouch(View layoutRoot, MotionEvent event) {
		if (owner.backgroundDrawable != null && owner.state == 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TextView title = (TextView) layoutRoot.findViewById(android.R.id.title);
				title.setTextAppearance(owner.getContext(), android.R.style.TextAppearance_Medium_Inverse);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				TextView title = (TextView) layoutRoot.findViewById(android.R.id.title);
				title.setTextAppearance(owner.getContext(), android.R.style.TextAppearance_Medium);
			}
		}

		if (owner.state == 0) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Without a network the lift is ignored and the state stays 0.
				if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
					// The state becomes 1 before the thread starts, so later lifts skip this
					// branch until the check resets it. Message 10002 then redraws the view.
					owner.state = 1;
					new Thread(new VersionUpdateCallback(owner)).start();
					owner.handler
							.sendEmptyMessage(10002);
				}
			}
		}

		// Returns true only while idle, which consumes the touch. In other states the event is
		// left to other handlers.
		return owner.state == 0;
	}

}
