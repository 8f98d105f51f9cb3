/*
 * Before each draw, starts the owner's checked or unchecked animation to match its current checked
 * state, and returns true so the frame is still drawn.
 */
package com.brilezo.cube.fragment;

import android.view.ViewTreeObserver;

final class IconCheckboxPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final IconOptionAnimPrefernceCheckbox owner;

	IconCheckboxPreDrawListener(IconOptionAnimPrefernceCheckbox iconOptionAnimPrefernceCheckbox) {
		owner = iconOptionAnimPrefernceCheckbox;
	}

	@Override
	public final boolean onPreDraw() {
		(owner.isChecked() ? owner.checkedAnim
				: owner.uncheckedAnim).start();
		return true;
	}
}
