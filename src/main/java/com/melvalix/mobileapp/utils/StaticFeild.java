/*
 * Mutable app-wide values for version, package name and screen metrics, which hold these defaults
 * until code assigns them at runtime, plus HTTP status constants.
 */
package com.melvalix.mobileapp.utils;

/**
 * 
 * 方法功能:全区静态变量<br/>
 */
public final class StaticFeild {

	/**
	 * 网络请求状态码
	 */
	public static class HttpConst {
		public static final int TIME_OUT_CODE = 504;
		/**
		 * Status bounds of a successful response; callers decide whether 300 itself is included.
		 */
		public static final int SUCCEED_CODE_START = 200;
		public static final int SUCCEED_CODE_END = 300;
	}

	// 应用的版本名称
	public static String versionName = "";

	// 应用的包名
	public static String packageName = "";

	// 应用的版本号
	public static int versionCode = 1;

	// 密度
	public static float density;// 缩放系数。值越大，图片显示越大； 值越小，图片显示越小

	// 设备分辨率宽
	public static int width = 0;

	// 设备分辨率高
	public static int height = 0;

	// 字体缩放比例
	public static float fontScale;


}
