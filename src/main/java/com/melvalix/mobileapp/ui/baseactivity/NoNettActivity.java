/*
 * Offline screen opened by MainActivity when connectivity is lost. It puts its own layout in the
 * shared body, binds its two buttons through xUtils, and closes as soon as a network check passes.
 * Checks run on the refresh button and in every onResume, so returning from the system settings
 * with a working connection goes back to the previous screen.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

public class NoNettActivity extends BaseActivity {
	private Context context = this;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_no_net, null);
		// Binds the @OnClick methods below to the buttons inside the inflated view.
		ViewUtils.inject(this, view);
		addBodyView(view);
		setBaseTitle("错误提示");
		setBaseTitleBackInVisible();
	}

	@OnClick(R.id.bt_net_refresh)
	private void netRefresh(View v) {// 刷新网络
		boolean network = NetUtils.checkNet(context);
		if (network) {
			this.finish();
		} else {
			ToastUtils.showToastShort(context, "请检查网络设置");
		}
	}

	@OnClick(R.id.bt_net_setting)
	private void netSetting(View v) {// 设置网络
		Intent intent;
		// Above GINGERBREAD_MR1 the general settings screen opens; older systems get the wireless
		// settings component by class name.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Catches the return from the settings screen, closing the offline screen once a network
		// is up.
		boolean network = NetUtils.checkNet(context);
		if (network) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same two-press exit as MainActivity, so the user can leave the app from here without
			// a network.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.showToastShort(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				MmqUtils.finishAllActivity();
				System.exit(0);
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
