/*
 * Encodes text as its UTF-8 bytes in Base64 on a single line without line breaks; a null text
 * throws.
 */
package com.melvalix.mobileapp.utils;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

/**
 * 密码提交前的 Base64 编码
 */
public class Base64Util {

	public static String encrypt(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
