/*
 * Discovery tab: a menu of entries, each of which opens DiscoveryActivity with a title extra and,
 * where needed, an ID or URL. Each resume starts a background GET for the push advertisement. The
 * worker thread hands the body or a failure code to a Handler, which parses a successful body into
 * advertBean. The push entry reads that shared field, so it works only after a load has succeeded;
 * otherwise it shows a message and triggers another load.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AdvertBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能：发现页面
 */
public class DiscoveryFragment extends Fragment implements View.OnClickListener {

	public static final String SHOW_TEXT = "show_text";
	/**
	 * Single instance for the whole process; only the text from the first getInstance call is
	 * stored, and later arguments are ignored.
	 */
	private static DiscoveryFragment instance = null;
	public AdvertBean advertBean;

	public static DiscoveryFragment getInstance(String text) {
		if (instance == null) {
			instance = new DiscoveryFragment();
			Bundle bundle = new Bundle();
			bundle.putString(SHOW_TEXT, text);
			instance.setArguments(bundle);
		}
		return instance;
	}

	@ViewInject(R.id.tv_push_message)
	private TextView tv_push_message;
	@ViewInject(R.id.ll_push)
	private LinearLayout ll_push;
	@ViewInject(R.id.ll_about_us)
	private LinearLayout ll_about_us;
	@ViewInject(R.id.ll_delivery_notes)
	private LinearLayout ll_delivery_notes;
	@ViewInject(R.id.ll_after_sale_service)
	private LinearLayout ll_after_sale_service;
	@ViewInject(R.id.ll_policy)
	private LinearLayout ll_policy;

	/**
	 * Every click branch reuses this one Intent, and setClass sets its target each time.
	 */
	Intent intent = new Intent();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery, null);
		ViewUtils.inject(this, view);
		tv_push_message.setOnClickListener(this);
		ll_push.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		ll_delivery_notes.setOnClickListener(this);
		ll_policy.setOnClickListener(this);
		ll_after_sale_service.setOnClickListener(this);

		return view;
	}


	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * messages sent from the worker thread are processed on that thread, not on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// 2002 covers every failure: a status other than 200, or an exception during the
				// request.
				case 2002:
					ToastUtils.showToastShort(DiscoveryFragment.this.getActivity(), "请求失败，请稍后重试");
					break;

				case 2010:
					String strLoop = (String) msg.obj;
					// A null or empty body leaves advertBean as it was, so a value from an earlier
					// load stays in use.
					if (strLoop != null && !strLoop.isEmpty()) {
						advertBean = JSONUtils.jsonToBean(strLoop, AdvertBean.class);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 请求 发现 页面的数据
	 */
	private void loadPushActivity() {
		// Each call starts a new thread, and calls are not de-duplicated, so resumes and retries
		// can run several requests at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// 1.访问的地址
					URL url = new URL(String.format("http://ad.shop.example/app-%s-%s-%s", "2010", "1", MmqUtils.getAddressTwoCode(Const.mDefaultAddress.City)));
					// 2.配置
					conn = (HttpURLConnection) url.openConnection();
					// Only the read is limited to five seconds; no connect timeout is set here.
					conn.setReadTimeout(5000); // 5秒超时
					conn.setRequestMethod("GET"); // 设置本次请求的类型
					// 设定自定义的请求头
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type",
							"application/json");

					// 3.connect
					conn.connect();

					// 4.choice
					if (conn.getResponseCode() == 200) {
						// 处理的是http协议的状态码
						// 逻辑处理 , 读取返回的
						String str = MmqUtils.isToStr(conn.getInputStream());
						// The body travels as msg.obj under code 2010 and is parsed on the
						// handler's thread, not on this one.
						Message msg = new Message();
						msg.obj = str;
						msg.what = 2010;
						handler.sendMessage(msg);
						LogUtil.e("TAG", str);
					} else {
						Message msg = new Message();
						msg.what = 2002;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2002);
				} finally {
					// Disconnecting in finally releases the connection after success, an error
					// status or an exception alike.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume fetches the ad again for the current default city each time the
		// tab comes back.
		this.loadPushActivity();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_push_message:
				// 查看更多查看最新信息
				intent.setClass(getActivity(), DiscoveryActivity.class);
				intent.putExtra("come_from", "最新信息");
				startActivity(intent);
				break;

			case R.id.ll_push:
				// Null means no load has succeeded yet; the tap shows a toast and starts a new
				// request instead of opening anything.
				if (advertBean == null) {
					ToastUtils.showToastShort(this.getActivity(), "请求数据失败,请稍后");
					loadPushActivity();
				} else if (advertBean.AdvertItemList == null || advertBean.AdvertItemList.size() <= 0 || advertBean.AdvertItemList.get(0).URL == null || advertBean.AdvertItemList.get(0).URL.equals("")) {
					ToastUtils.showToastShort(this.getActivity(), "更改默认地址后重试");
					loadPushActivity();
				} else {
					intent.setClass(getActivity(), DiscoveryActivity.class);
					intent.putExtra("come_from", "活动推送");
					intent.putExtra("URL", advertBean.AdvertItemList.get(0).URL);
					startActivity(intent);
				}
				break;

			case R.id.ll_about_us:
				// 服务条款、售后服务、关于我们、配送说明
				intent.setClass(getActivity(), DiscoveryActivity.class);
				intent.putExtra("come_from", "关于我们");
				// Each information entry sends its own ID (1, 5, 6, 7), which
				// DiscoveryActivity.getId() returns.
				intent.putExtra("ID", "1");
				startActivity(intent);
				break;

			case R.id.ll_delivery_notes:

				intent.setClass(getActivity(), DiscoveryActivity.class);
				intent.putExtra("come_from", "配送说明");
				intent.putExtra("ID", "5");
				startActivity(intent);
				break;

			case R.id.ll_policy:

				intent.setClass(getActivity(), DiscoveryActivity.class);
				intent.putExtra("come_from", "服务条款");
				intent.putExtra("ID", "6");
				startActivity(intent);
				break;

			case R.id.ll_after_sale_service:

				intent.setClass(getActivity(), DiscoveryActivity.class);
				intent.putExtra("come_from", "售后服务");
				intent.putExtra("ID", "7");
				startActivity(intent);
				break;
				default:
					break;
		}
	}

}
