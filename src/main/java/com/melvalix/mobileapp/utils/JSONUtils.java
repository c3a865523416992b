/*
 * Wraps one shared Gson instance to map between JSON and objects; each parse returns null instead
 * of throwing when the input cannot be parsed.
 */
package com.melvalix.mobileapp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 与对象互转，按字段名对应；无法解析时返回 null
 */
public class JSONUtils {

	private static final Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> c) {
		try {
			return gson.fromJson(json, c);
		} catch (Exception e) {
			return null;
		}
	}

	public static <T> List<T> jsonToListClass(String json, Class<T> c) {
		try {
			ArrayList<T> list = new ArrayList<T>();
			// The input must be a JSON array; each element is mapped to c on its own.
			for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
				list.add(gson.fromJson(element, c));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static Map<String, Object> jsonToMap(String json) {
		try {
			// With Object values, Gson gives numbers as Double and nested objects as maps.
			return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	public static String objectToJson(Object o) {
		return gson.toJson(o);
	}
}
