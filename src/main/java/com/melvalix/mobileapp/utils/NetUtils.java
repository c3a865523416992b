/*
 * Sends POST requests with a JSON body on a shared thread pool and delivers results on the main
 * thread through a RequestCallBack. It also answers connectivity questions and finds the device's
 * IPv4 address. postRequest serializes params and calls onStart on the caller's thread. On a pool
 * thread, serverUrl then chooses the target and post performs the blocking exchange.
 */
package com.melvalix.mobileapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 网络请求工具：参数以 JSON 提交，回调在主线程执行
 */
public class NetUtils {

	/**
	 * A cached pool creates threads as requests arrive and reuses idle ones.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Bound to the main looper, so callbacks posted through it run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * POST 请求，参数转成 JSON 作为请求体。设置了系统属性 api.server 时，请求发往该服务器，保留原地址的路径。
	 */
	public static void postRequest(final String url, Map<String, ?> params, final RequestCallBack<String> callBack) {
		final String body = new Gson().toJson(params);
		// onStart runs on the calling thread before the request is queued.
		callBack.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = post(serverUrl(url), body);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Any exception, including an HTTP error status thrown by post, ends
							// up here with its message.
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String serverUrl(String url) throws Exception {
		String server = System.getProperty("api.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		URL u = new URL(url);
		// getFile keeps the path and query of the original URL, which are appended to the
		// configured server prefix.
		return server + u.getFile();
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Any status of 300 or more, redirects included, is a failure, and its body is not
			// read.
			if (code >= 300) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The response is decoded as UTF-8 whatever its declared charset.
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否连接了 WiFi
	 */
	public static boolean checkWiFi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the active network counts, so a connected WiFi that is not the active network gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 本机的 IPv4 地址
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address in interface order; null when
					// there is none or the lookup fails.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
