/*
 * Hosts one content fragment, chosen by the "come_from" extra, which also becomes the page title.
 * The URL and ID extras are kept in fields and exposed through getters. Hosted fragments such as
 * PushActivityFragment read them from the activity after they attach.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.utils.ToastUtils;

public class DiscoveryActivity extends BaseActivity {

	private String come_from;
	private String urlStr;
	private String id;
	private FragmentManager fragmentManager;
	private View view;

	public String getCome_from() {
		return come_from;
	}

	// 提供public方法供子Fragment获取
	public String getUrlStr() {
		return urlStr;
	}

	public String getId() {
		return id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_discovery, null);
		addBodyView(view);
		ViewUtils.inject(this, view);
		Intent intent = getIntent();
		// come_from must be present: initView calls equals on it and would throw on null.
		come_from = intent.getStringExtra("come_from");
		urlStr = intent.getStringExtra("URL");
		id = intent.getStringExtra("ID");

		setBaseTitle(come_from);
		fragmentManager = getSupportFragmentManager();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		if (come_from.equals("最新信息")) {
			fragmentManager.beginTransaction().replace(R.id.fl_discovery, new MessageFragment()).commit();

		} else if (come_from.equals("活动推送")) {
			// A push page without a URL has nothing to show, so the user gets a toast and the
			// activity closes instead of showing an empty frame.
			if (urlStr != null && !urlStr.equals("")) {
				fragmentManager.beginTransaction().replace(R.id.fl_discovery, new PushActivityFragment()).commit();
			} else {
				ToastUtils.showToastShort(this, "未查到相关信息");
				finish();
			}
		} else if (come_from.equals("关于我们")) {// 服务条款、售后服务、关于我们、配送说明
			// The four information titles all load the same fragment type and differ only in the
			// title and in the ID extra, which is readable through getId(); a title that matches
			// no branch leaves the frame empty.
			fragmentManager.beginTransaction().replace(R.id.fl_discovery, new ServiceRuleFragment()).commit();
		} else if (come_from.equals("配送说明")) {
			fragmentManager.beginTransaction().replace(R.id.fl_discovery, new ServiceRuleFragment()).commit();
		} else if (come_from.equals("售后服务")) {
			fragmentManager.beginTransaction().replace(R.id.fl_discovery, new ServiceRuleFragment()).commit();
		} else if (come_from.equals("服务条款")) {
			fragmentManager.beginTransaction().replace(R.id.fl_discovery, new ServiceRuleFragment()).commit();
		}
	}
}
