/*
 * On click, starts a copy of the composite screen's intent with FLAG_ACTIVITY_NEW_TASK from the
 * preference's context. A null intent does nothing, and launch failures are only printed.
 */
package com.brilezo.cube.fragment;

import android.content.Intent;
import android.view.View;

final class IconCompositeClickListener implements View.OnClickListener {
	final IconOptionCompositePrefernceScreen owner;

	IconCompositeClickListener(
			IconOptionCompositePrefernceScreen iconOptionCompositePrefernceScreen) {
		owner = iconOptionCompositePrefernceScreen;
	}

	@Override
	public final void onClick(View v) {
		try {
			Intent intent = owner.getIntent();
			if (intent != null) {
				// Copying keeps the added flag off the preference's own intent, and NEW_TASK lets
				// the start work from a context that is not an activity.
				intent = new Intent(intent);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.getContext().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
