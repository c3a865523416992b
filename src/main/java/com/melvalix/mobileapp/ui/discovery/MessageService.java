/*
 * Background service that takes one sample of the received-traffic rate on every start command and
 * logs it through a Handler. A network method posts paging parameters to a message endpoint and
 * parses the reply. When destroyed, the service starts itself again and sends a broadcast, which
 * Message_BroadcastReceiver answers by starting it once more, so the service keeps coming back
 * after it is stopped.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.bean.MessageBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.StaticFeild;

import java.util.HashMap;
import java.util.TimerTask;

public class MessageService extends Service {

	/** 当前界面打开时最新推送消息请求的页码 */
	private int currentPage;
	private String TAG = MessageService.class.getSimpleName();
	/**
	 * Previous counter sample in KB and its time in ms. Both start at zero, so the first rate
	 * covers everything counted since boot divided by the milliseconds since the epoch.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	private Handler mHandler;
	private int isSystem;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		// Created in onCreate, so it runs on the main thread; it only logs and does not use the
		// speed text in msg.obj.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.e(TAG, "update...");
			}
		};
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showNetSpeed();
		return super.onStartCommand(intent, flags, startId);
	}

	// 最新推送消息请求网络数据
	protected void getMessageOnNet() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The request carries paging fields plus secure base data from MmqUtils; the reply goes to
		// processMessage, and failures are only logged.
		params.put("CurrentPage", currentPage);
		params.put("IsSystem", isSystem);
		params.put("PageSize", Const.PAGE_SIZE);
		params.put("SecureBaseData", MmqUtils.getBaseSecure("获取消息", "获取消息"));
		params.put("UID", "");
		NetUtils.postRequest("https://apimessage.shop.example/Message/Message.Get", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.i(TAG, responseInfo.result);
				processMessage(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.i(TAG, msg);
			}
		});
	}

	// 处理数据
	protected void processMessage(String result) {
		MessageBean bean = JSONUtils.jsonToBean(result, MessageBean.class);
	}
	
	
	 /**
     * 来获取下载的速度*/
    private void showNetSpeed() {

        // getTotalRxBytes returns the device-wide received total in whole KB, or 0 when the
        // per-app counter reports UNSUPPORTED.
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // KB difference times 1000, divided by the ms difference, gives KB per second: 512 KB over
        // 2000 ms gives 512*1000/2000 = 256.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        Message msg = mHandler.obtainMessage();
        msg.what = 100;
        msg.obj = String.valueOf(speed) + " kb/s";
        LogUtil.e(TAG, String.valueOf(speed) + " kb/s");
        mHandler.sendMessage(msg);
    }

    /**
     * 获取下载的kb*/
    private long getTotalRxBytes() {
        // 转为KB
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid)==TrafficStats.UNSUPPORTED?0:(TrafficStats.getTotalRxBytes()/1024);
    }
    TimerTask task = new TimerTask() {

        @Override
        public void run() {

            showNetSpeed();
        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restarting here and broadcasting the restart action means a stop is followed by a new
		// start, both directly and through Message_BroadcastReceiver.
		MmqUtils.startOneService(getApplicationContext(), MessageService.class);
		Intent intent = new Intent();
		intent.setAction(StaticFeild.packageName + "." + Key.DISCOVERY_MESSAGE);
		sendBroadcast(intent);
	}
}
