/*
 * Wraps one private SharedPreferences file, opened through the application object, and reads or
 * writes single keys whose storage type follows the Java type of the value. saveInfo and
 * getValueByKey test for Boolean, Integer, Long and Float in the same order. A value read back
 * with a default of the type it was saved with therefore comes out as saved. Any other value is
 * stored as its toString text.
 */
package com.melvalix.mobileapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvalix.mobileapp.global.LianDuanApplicatione;

/**
 * SharedPreferences 工具，一个文件一个实例
 */
public class SharedPreferencesUtil {

	private final SharedPreferences sp;

	private SharedPreferencesUtil(String fileName) {
		sp = LianDuanApplicatione.application.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new wrapper around the file. Android returns the same preferences object
	 * for a given name within the process, so wrappers for one file see each other's writes.
	 */
	public static SharedPreferencesUtil getInstance(String fileName) {
		return new SharedPreferencesUtil(fileName);
	}

	/**
	 * 取值，类型与默认值相同
	 */
	public Object getValueByKey(String key, Object defValue) {
		// The default's runtime type picks the getter, and it must match the type the key was
		// saved with. For example, a default of 0 reads the key with getInt, and a default of 0L
		// reads it with getLong.
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		}
		// A null default, or one of any other type such as a Double or a String, reads the key as
		// a String.
		return sp.getString(key, defValue == null ? null : defValue.toString());
	}

	public void saveInfo(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously, so a read made right after saveInfo returns sees the new
		// value.
		editor.commit();
	}

	public void clearShareFile() {
		sp.edit().clear().commit();
	}
}
