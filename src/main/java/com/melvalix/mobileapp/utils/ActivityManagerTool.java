/*
 * Keeps a process-wide singleton list of open activities, guarded by its own lock, that callers
 * add to and remove from; exitSystem finishes every one still listed.
 */
package com.melvalix.mobileapp.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 应用内打开的页面栈
 */
public class ActivityManagerTool {

	private static ActivityManagerTool instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ActivityManagerTool getInstance() {
		if (instance == null) {
			instance = new ActivityManagerTool();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 返回副本，调用者可一边遍历一边关闭页面
	 */
	public synchronized List<Activity> getActivityList() {
		return new ArrayList<Activity>(activityList);
	}

	/**
	 * 退出程序：关闭所有页面
	 */
	public void exitSystem() {
		for (Activity activity : getActivityList()) {
			// Activities already finishing are skipped so finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
