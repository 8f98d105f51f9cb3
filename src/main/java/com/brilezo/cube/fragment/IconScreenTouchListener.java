/*
 * Touch listener that shows a pressed state on a preference screen row with a back drawable. It
 * switches the title to the inverse medium style on press and back to medium on release or cancel.
 */
package com.brilezo.cube.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class IconScreenTouchListener implements View.OnTouchListener {
	final IconOptionPrefernceScreen owner;

	IconScreenTouchListener(
			IconOptionPrefernceScreen iconOptionPrefernceScreen) {
		owner = iconOptionPrefernceScreen;
	}

	@Override
	public final boolean onTouch(View layoutRoot, MotionEvent event) {
		// Without a back drawable, the touch is consumed only when an image drawable exists, and
		// no restyling is done.
		if (owner.backDrawable == null)
			return owner.imageDrawable != null;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			TextView title = (TextView) layoutRoot.findViewById(android.R.id.title);
			title.setTextAppearance(owner.getContext(), android.R.style.TextAppearance_Medium_Inverse);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			TextView title = (TextView) layoutRoot.findViewById(android.R.id.title);
			title.setTextAppearance(owner.getContext(), android.R.style.TextAppearance_Medium);
		}

		return owner.backDrawable == null;
	}
}
