/*
 * Starts MessageService again when it receives the action that MessageService broadcasts from
 * onDestroy, built from the package name and Key.DISCOVERY_MESSAGE; all other actions are ignored.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.StaticFeild;

/**
 * 功能：消息推送广播接收器
 */
public class Message_BroadcastReceiver extends BroadcastReceiver {

	// 在onReceive方法中去处理
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(StaticFeild.packageName + "." + Key.DISCOVERY_MESSAGE)) {
			MmqUtils.startOneService(context, MessageService.class);
		}
	}
}
