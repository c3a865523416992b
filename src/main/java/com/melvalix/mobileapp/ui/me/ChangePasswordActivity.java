/*
 * Lets the signed-in user change their password: the submit click checks the three fields locally,
 * then posts the old and new passwords, each passed through Base64Util.encrypt, with the user ID
 * to the server. A true "Result" clears the saved and in-memory login and sends the user to log in
 * again; a false one marks the old-password field as wrong.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.utils.Base64Util;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity {
	private Context context = this;

	@ViewInject(R.id.et_change_password_old)
	private EditText et_change_password_old;
	@ViewInject(R.id.et_change_password_new)
	private EditText et_change_password_new;
	@ViewInject(R.id.et_change_password_new_again)
	private EditText et_change_password_new_again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layoutView = inflater.inflate(R.layout.activity_me_change_password, null);
		ViewUtils.inject(this, layoutView);
		addBodyView(layoutView);// 把具体的布局layoutView添加到父类（BaseActivity）的布局中

		setBaseTitle("修改密码");
	}

	/**
	 * 提交修改密码按钮点击事件
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_login_en)
	private void changePassword(View v) {
		// Checks run in order and stop at the first failure, focusing that field and showing its
		// error.
		if (et_change_password_old.getText().toString().trim().equals("")) {
			et_change_password_old.requestFocus();
			et_change_password_old.setError("请输入原始密码");
			return;
		}
		// After trimming, the new password must be at least 6 characters long.
		if (et_change_password_new.getText().toString().trim().equals("")
				|| et_change_password_new.getText().toString().trim().length() < 6) {
			et_change_password_new.requestFocus();
			et_change_password_new.setError("请正确设置密码");
			return;
		}
		// Both fields are trimmed before comparing, so "abc123 " matches "abc123".
		if (!et_change_password_new_again.getText().toString().trim()
				.equals(et_change_password_new.getText().toString().trim())) {
			et_change_password_new_again.requestFocus();
			et_change_password_new_again.setError("确认密码不正确");
			return;
		}
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		// Validation trims, but the values sent are the untrimmed text, so leading or trailing
		// spaces become part of the password. The new password is read from the confirmation
		// field, which equals the new field after trimming.
		paraMap.put("Password", Base64Util.encrypt(et_change_password_old.getText().toString()));// 原密码
		paraMap.put("Password_New", Base64Util.encrypt(et_change_password_new_again.getText().toString()));// 新密码
		paraMap.put("SecureBase", MmqUtils.getBaseSecure("修改密码", "修改密码"));
		paraMap.put("UserID", Const.loginInfo.get_id());// 用户_ID
		String url = "https://api.shop.example/Secure/User.ChangePassword";
		NetUtils.postRequest(url, paraMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				if (responseInfo.result != null && !TextUtils.equals("", responseInfo.result)) {
					HashMap<String, Object> map = (HashMap<String, Object>) JSONUtils.jsonToMap(responseInfo.result);
					// The response must carry a boolean "Result"; false is taken to mean the old
					// password was wrong.
					if ((Boolean) map.get("Result")) {
						ChangePasswordActivity.this.finish();
						// Both the stored login under "loginInfo" and Const.loginInfo are cleared
						// before the login screen opens, and MeFragment.isCheckUserInfo is set to
						// true.
						SharedPreferencesUtil.getInstance("login_info").saveInfo("loginInfo", "");// 清空保存登陆信息
						Const.loginInfo = null;
						MeFragment.isCheckUserInfo = true;
						MmqUtils.toLogin(context);
						ToastUtils.showToastLong(context, "修改密码成功，请重新登录");
					} else {
						et_change_password_old.setError("原始密码不正确");
					}
				} else {
					// A null or empty response body counts as a failed change.
					ToastUtils.showToastLong(context, "修改密码失败，请重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToastLong(context, "请求失败，请稍后重试");
				ProgressUtils.stopDialog();
			}
		});
	}
}
