/*
 * Click listener that forwards every tap on a checkbox preference's row to the owner's static
 * toggleChecked, passing along the tapped root view.
 */
package com.brilezo.cube.fragment;

import android.view.View;

final class IconCheckboxClickListener implements View.OnClickListener {
	final IconOptionAnimPrefernceCheckbox owner;

	IconCheckboxClickListener(IconOptionAnimPrefernceCheckbox iconOptionAnimPrefernceCheckbox) {
		owner = iconOptionAnimPrefernceCheckbox;
	}

	@Override
	public final void onClick(View layoutRoot) {
		IconOptionAnimPrefernceCheckbox.toggleChecked(owner, layoutRoot);
	}
}
