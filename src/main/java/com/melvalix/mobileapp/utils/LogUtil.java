/*
 * Writes error and info logs only in debug builds.
 */
package com.melvalix.mobileapp.utils;

import android.util.Log;

import com.melvalix.mobileapp.BuildConfig;

/**
 * 日志工具，调试版才输出
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text null.
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
