/*
 * Runnable that rewrites the title view inside the owner's rootView, using the preference's title
 * as a format pattern and the stored text as its argument. Failures, such as a missing view, are
 * printed and ignored.
 */
package com.brilezo.cube.fragment;

import android.widget.TextView;

final class IconScreenTitleUpdater implements Runnable {
	final IconOptionPrefernceScreen owner;
	final String title;

	IconScreenTitleUpdater(IconOptionPrefernceScreen iconOptionPrefernceScreen,
			String text) {
		owner = iconOptionPrefernceScreen;
		title = text;
	}

	@Override
	public final void run() {
		try {
			TextView titleTextView = (TextView) owner.rootView
					.findViewById(android.R.id.title);
			// For example, a title of "Version %s" with text "2.0" shows "Version 2.0".
			titleTextView
					.setText(String.format(owner.getTitle().toString(), title));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
