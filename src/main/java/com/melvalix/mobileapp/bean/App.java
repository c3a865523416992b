/*
 * Application subclass holding one process-wide static map of string keys to longs.
 */
package com.melvalix.mobileapp.bean;

import android.app.Application;

import java.util.Map;

/**
 * 存放公共变量的地方
 */
public class App extends Application {

	public static Map<String, Long> map = null;// 用这个来存放，文件变量，

}
