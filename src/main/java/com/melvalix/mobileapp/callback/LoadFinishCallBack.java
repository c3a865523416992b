/*
 * One-method callback that hands a finished load's result over as a plain Object, which the
 * receiver must cast.
 */
package com.melvalix.mobileapp.callback;

/**
 * 加载完成后的回调
 */
public interface LoadFinishCallBack {
	void loadFinish(Object object);
}
