/*
 * Decides at launch between a one-time guide pager, the login screen and the main screen. It uses
 * two first-run flags in the "first" preference store plus a network check. On first install it
 * shows a guide banner whose last page leads to login. On later launches with network, a
 * background thread waits one second, restores the saved login into Const.loginInfo, and opens
 * login or home. The first launch for a user also starts a Baidu location client whose listener
 * writes Const.cityName; onDestroy releases it. Without network, a dialog offers exit or system
 * settings, and both buttons end the process.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import bingoogolapple.bgabanner.BGABanner;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.ActivityManagerTool;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashActivity extends Activity {
	public LocationClient mLocationClient;
	public MyLocationListenner myListener = new MyLocationListenner(); // 定位监听器;
	public BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Both flags default to true when the key is absent, and each is set to false as soon as
		// it is read as true, so each branch below runs on one launch only.
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance("first");
		boolean app_first = (Boolean) util.getValueByKey("first_app", true);
		Boolean user_first = (Boolean) util.getValueByKey("first_use_app",
				true);
		BGABanner banner = (BGABanner) findViewById(R.id.banner_splash_pager);

		// On first install the network branch below skips navigation because it checks !app_first,
		// so the only way out of the splash is the button on the last guide page.
		if (app_first) {
			util.saveInfo("first_app", false);
			// 引导页切换效果
			banner.setTransitionEffect(BGABanner.TransitionEffect.Default);
			banner.setPageChangeDuration(1000);

			ArrayList<View> views = new ArrayList<View>();
			// 引导图片页
			views.add(getPageView(R.drawable.following_one));
			// 最后一页
			View view = getLayoutInflater().inflate(R.layout.view_last, null);
			views.add(view);
			// The last page's button opens login with "1" and closes the splash.
			view.findViewById(R.id.btn_last_main).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MmqUtils.toLogin(SplashActivity.this, "1");
							SplashActivity.this.finish();
						}
					});
			banner.setViews(views);
		}
		// Location starts whenever the user flag is still set, independent of the guide flag and
		// of the network check.
		if (user_first) {
			util.saveInfo("first_use_app", false);
			locationPosition();
		}
		// Either check passing counts as online; the no-network dialog appears only when both
		// fail.
		if (NetUtils.checkNet(this) || NetUtils.checkWiFi(this)) {
			if (!app_first) {
				banner.setVisibility(View.GONE);
				// The one-second wait runs on its own thread so the UI thread is not held by the
				// sleep.
				new Thread() {
					public void run() {
						SystemClock.sleep(1000);
						// The saved login is parsed only when Const.loginInfo is still null; an
						// empty stored string leaves it null, which routes to login.
						if (Const.loginInfo == null) {
							SharedPreferencesUtil sp = SharedPreferencesUtil
									.getInstance("login_info");
							String loginInfo = sp.getValueByKey("loginInfo", "")
									.toString();
							if (loginInfo != null && !loginInfo.equals("")) {
								Const.loginInfo = JSONUtils
										.jsonToBean(loginInfo, LoginInfo.class);
							}
						}
						if (Const.loginInfo == null)
							MmqUtils.toLogin(SplashActivity.this, "1");
						else {
							toHome();
							// After home is opened, the default address is fetched only while the
							// cached city code equals "11"; reqDefaultAddr writes that same code
							// back when no default is found.
							if (Const.mDefaultAddress.City.Code
									.equals("11")) {
								reqDefaultAddr();
							}
						}
						// The splash finishes on both the login and the home path.
						finish();
					}
				}.start();
			}
		} else {
			MMQDialog.Builder builder = new MMQDialog.Builder(this)
					.setTitle("提示").setMessage("您的手机无网络，请开启后重试");
			// Cancel ends the process outright: it kills the pid, exits managed activities and
			// calls System.exit.
			builder.setLeftButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
					ActivityManagerTool.getInstance().exitSystem();
					dialog.dismiss();
					System.exit(0);
				}

			});
			builder.setRightButton("设置网络",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = null;
							// Above API 10 the general settings screen opens; older versions
							// target the wireless settings activity by class name. The process is
							// then killed right after startActivity.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
								// 3.0以上打开设置界面
								intent = new Intent(
										android.provider.Settings.ACTION_SETTINGS);
							} else {
								intent = new Intent();
								intent.setClassName("com.android.settings",
										"com.android.settings.WirelessSettings");
							}
							startActivity(intent);
							android.os.Process.killProcess(android.os.Process
									.myPid());
							ActivityManagerTool.getInstance().exitSystem();
							dialog.dismiss();
							System.exit(0);
						}
					});
			builder.create().show();

		}
	}

	/**
	 * Network is checked again here, so if it fails now no activity starts and only the caller's
	 * finish runs.
	 */
	private void toHome() {
		if (NetUtils.checkNet(this) || NetUtils.checkWiFi(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} 
	}

	/**
	 * 获取所有支持城市
	 */
	private void reqSupportCity() {
		// Fetches the supported city list on its own thread and stores the raw body under
		// Key.SP_HOME_CITY in the "key" store. A non-200 response stores nothing, and exceptions
		// are only printed.
		new Thread(new Runnable() {
			private HttpURLConnection conn;

			@Override
			public void run() {
				try {
					URL url = new URL(
							"https://apisupport.shop.example/Address/Support.Address.List.Get");
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5000);// 设置超时时间
					conn.setRequestMethod("GET");// 设置获取信息方式
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type",
							"application/json");
					conn.connect();// 连接

					if (conn.getResponseCode() == 200) {

						InputStream is = conn.getInputStream();
						String cityStr = isToStr(is);
						SharedPreferencesUtil spUtil = SharedPreferencesUtil
								.getInstance("key");
						spUtil.saveInfo(Key.SP_HOME_CITY, cityStr);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					conn.disconnect();
				}
			}

		}).start();
	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". A null stream gives "".
	 */
	protected String isToStr(InputStream is) {
		if (is == null)
			return "";
		BufferedReader bufferReader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
			bufferReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Posts the user ID and a secure block to fetch the delivery address list, then updates the
	 * cached default address from the reply.
	 */
	private void reqDefaultAddr() {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("ID", Const.loginInfo.get_id());
		map.put("SecureBaseData",
				MmqUtils.getBaseSecure("获取我的地址列表", "获取我的地址列表"));
		NetUtils
				.postRequest(
						"https://apiapp.shop.example/UserInfo/User.Info.DeliveryAddress.Get",
						map, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo.result != null) {
									ArrayList<AddressInfoBean> list = (ArrayList<AddressInfoBean>) JSONUtils
											.jsonToListClass(responseInfo.result,
													AddressInfoBean.class);
									// The loop stops at the first entry with IsDefault 1 and saves
									// that entry three ways: as JSON under SP_DEFAULT_ADDR, its
									// district code under SP_FILTER_AREA_CODE, and in
									// Const.mDefaultAddress. Every non-default entry before it
									// resets the shared address to city "11" with an empty
									// district. For flags [0,1], the first entry resets and the
									// second then replaces the address. An empty or unparsed list
									// also resets.
									if (list != null && list.size() > 0) {
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).IsDefault == 1) {
												SharedPreferencesUtil spUtil = SharedPreferencesUtil
														.getInstance("key");
												spUtil.saveInfo(
														Key.SP_DEFAULT_ADDR,
														JSONUtils
																.objectToJson(list
																		.get(i).Address));
												spUtil.saveInfo(
														Key.SP_FILTER_AREA_CODE,
														list.get(i).Address.District.Code);
												Const.mDefaultAddress = list
														.get(i).Address;
												break;

											} else {
												Const.mDefaultAddress.City.Code = "11";
												Const.mDefaultAddress.District.Code = "";

											}
										}
									} else {
										Const.mDefaultAddress.City.Code = "11";
										Const.mDefaultAddress.District.Code = "";

									}
								}
							}

							// A failed request leaves the cached address as it was.
							@Override
							public void onFailure(HttpException error, String msg) {

							}
						});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止定位，注销监听
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
	}

	/** ImageView 类型 */
	private View getPageView(int resid) {
		// Builds a center-cropped image page for the guide banner.
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(resid);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	/**
	 * Creates the client on the application context and registers myListener before starting it. A
	 * location is requested only once the client reports it has started.
	 */
	private void locationPosition() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setProdName("ceb");
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(10);// 设置发起定位请求的间隔时间
		option.disableCache(true);// 禁止启用缓存定位
		option.setPriority(2);// 定位优先级

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

	}

	/**
	 * 实现定位回调
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result or one with no city shows a failure toast. Otherwise the text before
			// the first "市" becomes Const.cityName, so "北京市" gives "北京".
			if (location == null || location.getCity() == null) {
				ToastUtils.showToastShort(SplashActivity.this, "无法精确定位");
			} else {
				Const.cityName = location.getCity().split("市")[0];
				ToastUtils.showToastShort(SplashActivity.this, "定位成功:"
						+ Const.cityName);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

}
