/*
 * Forwards each call to android.util.Log at the matching level, but only while isDebuggable is
 * true; otherwise every call does nothing.
 */
package com.example.utils;

import android.util.Log;

/**
 * Log wrapper: writes only while the app is debuggable (set by CalnenoApplication).
 */
public class DLog {
	/**
	 * False by default, so logging stays off until something sets it to true.
	 */
	public static boolean isDebuggable = false;

	public static void e(String tag, String msg) {
		if (isDebuggable) Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebuggable) Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebuggable) Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isDebuggable) Log.w(tag, String.valueOf(msg));
	}

	public static void PrintLog(String msg) {
		if (isDebuggable) Log.d("DLog", String.valueOf(msg));
	}
}
