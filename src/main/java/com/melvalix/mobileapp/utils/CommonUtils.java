/*
 * Returns a TextView's text as a string with surrounding whitespace trimmed.
 */
package com.melvalix.mobileapp.utils;

import android.widget.TextView;

public class CommonUtils {

	/**
	 * 控件中的文字
	 */
	public static String getString(TextView view) {
		return view.getText().toString().trim();
	}
}
