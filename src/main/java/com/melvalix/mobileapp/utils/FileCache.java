/*
 * Returns the path of a per-type subdirectory inside the application's cache directory, named by
 * the lower-cased enum name and created if needed. Needs LianDuanApplicatione.application set
 * before the first call.
 */
package com.melvalix.mobileapp.utils;

import java.io.File;

import com.melvalix.mobileapp.global.LianDuanApplicatione;

/**
 * 缓存目录，每类文件一个
 */
public class FileCache {

	public enum FileEnum {
		IMAGE
	}

	private static FileCache instance;

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	public String getCacheDirPath(FileEnum type) {
		File dir = new File(LianDuanApplicatione.application.getCacheDir(), type.name().toLowerCase());
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
