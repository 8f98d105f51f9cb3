/*
 * Parses a decimal int, returning 0 instead of throwing for empty, malformed or out-of-range text.
 */
package com.brilezo.cube.util;

import android.text.TextUtils;

public final class NumberUtil {
	/**
	 * Accepts only digits with an optional leading minus: "-12" gives -12, while "-", "+5", "1.0"
	 * and null give 0. Text that passes the check but exceeds the int range, e.g. "99999999999",
	 * makes Integer.parseInt throw, and the catch returns 0.
	 */
	public static int parseInt(String numberStr) {
		int number = 0;
		boolean valid = false;

		try {
			char chs[] = null;

			if (! TextUtils.isEmpty(numberStr)) {
				valid = true;
			}

			if (! TextUtils.isEmpty(numberStr)) {
				chs = numberStr.toCharArray();

				int len = chs.length;

				for (int i = 0; i < len; i++) {
					char ch = numberStr.charAt(i);

					// only digits, with an optional leading minus sign
					if ((ch >= '0' && ch <= '9') || (i == 0 && len != 1 && ch == '-')) {
						continue;
					}

					valid = false;

					break;
				}
			}

			if (valid) {
				number = Integer.parseInt(numberStr);
			}
		} catch (Exception e) {
			number = 0;

		}

		return number;
	}
}
