/*
 * Lets a user reset a forgotten password by phone in two steps. A text watcher enables the code
 * button only while the phone field holds a valid number. getCode then draws a four-digit code,
 * keeps it in SMSCodeBean and posts an SMS request that carries it. resetPassword checks the
 * fields in order, compares the typed code with that stored value, and only then posts the new
 * password. Both requests open the progress dialog in onStart and close it in their callbacks, and
 * a successful reset clears the saved login.
 */
package com.melvalix.mobileapp.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.SMSCodeBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.view.TimeButton;
import com.melvalix.mobileapp.utils.Base64Util;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ForgotPasswordActivity extends BaseActivity {
	
	@ViewInject(R.id.et_forgot_password_phone)
	private EditText et_forgot_password_phone;
	
	@ViewInject(R.id.et_forgot_password_code)
	private EditText et_forgot_password_code;
	
	@ViewInject(R.id.et_forgot_password_new)
	private EditText et_forgot_password_new;
	
	@ViewInject(R.id.et_forgot_password_new_again)
	private EditText et_forgot_password_new_again;
	
	@ViewInject(R.id.btn_forgot_password_getcode)
	private TimeButton btn_forgot_password_getcode;
	/**
	 * Held so the anonymous request callbacks can pass the activity as the context for dialogs and
	 * toasts.
	 */
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_me_forgot_password, null);
		ViewUtils.inject(this, view);
		addBodyView(view);
		
		setBaseTitle("找回密码");
		btn_forgot_password_getcode.onCreate(savedInstanceState);
		// 验证计时器
		btn_forgot_password_getcode.setLenght(60000);
		// Re-evaluated after every edit, so the code button is usable only while the trimmed phone
		// text passes isMobileNO.
		et_forgot_password_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
				btn_forgot_password_getcode.isEnabled();
				if (isMobileNO(et_forgot_password_phone.getText().toString().trim())) {
					btn_forgot_password_getcode.setEnabled(true);
				} else {
					btn_forgot_password_getcode.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 发送验证码
	 * @param view
	 */
	@OnClick(R.id.btn_forgot_password_getcode)
	private void getCode(View view){
		// getRandomCode yields a value from 1000 to 9999, so the code string is always four
		// digits. The same string is stored for resetPassword and embedded in the SMS text.
		String rondomCode = String.valueOf(getRandomCode());
		SMSCodeBean.setSMScode(rondomCode);
		HashMap<String, Object> params = new HashMap<>();
		ArrayList<Object> listPhone = new ArrayList<Object>();
		listPhone.add(et_forgot_password_phone.getText().toString().trim());
		params.put("Content", "【示例网】尊敬的客户您好，您手机号码为" + listPhone.get(0) + "的验证码是" + rondomCode +"，请妥善保管您的验证码，切勿泄露！");
		// StartTime is the current time; EndTime adds a fixed millisecond offset to it. Both are
		// formatted by MmqUtils.formateData.
		params.put("EndTime", MmqUtils.formateData(new Date().getTime() + 889032704L));
		params.put("MessageBody", "");
		// The phone goes in as a one-element list, and the message text above reads it back from
		// that list.
		params.put("Mobile", listPhone);
		params.put("SecureBaseData", MmqUtils.getBaseSecure("获取验证码", "获取验证码"));
		params.put("StartTime", MmqUtils.formateData(new Date().getTime()));
		params.put("Title", "安卓短信取验证码验证");

		NetUtils.postRequest(
				"https://apisms.example/UpgradeSMS/SMS.registerMessage.Set",
						params, new RequestCallBack<String>(){
							//请求开始
							@Override
							public void onStart() {
								// A dialog is created for each request; both onSuccess and
								// onFailure stop it.
								ProgressUtils.createProgress(ForgotPasswordActivity.this.context);
								ProgressUtils.startDialog();
							};
							//请求成功
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//关闭等待框
								ProgressUtils.stopDialog();
								//请求结果
								String result = responseInfo.result;
								// A null or empty body is reported to the user the same way as a
								// server-side send failure.
								if(result != null && !TextUtils.equals("", result)){
									Map<String, Object> map = JSONUtils.jsonToMap(result);
									// Expects the response JSON to carry a boolean Result field,
									// which is unboxed here.
									boolean isServerSendSuccess = (Boolean)map.get("Result");
									//服务器发送短信结果
									if(isServerSendSuccess){
										ToastUtils.showToastShort(ForgotPasswordActivity.this.context, "获取验证码成功，请注意查收");
									}else{
										ToastUtils.showToastShort(ForgotPasswordActivity.this.context, "获取验证码失败，请重新获取");
									}
								}else{
									ToastUtils.showToastShort(ForgotPasswordActivity.this.context, "获取验证码失败，请重新获取");
								}
							}
							//请求失败
							@Override
							public void onFailure(HttpException error, String msg) {
								ProgressUtils.stopDialog();
								ToastUtils.showToastLong(ForgotPasswordActivity.this.context, "发送失败，请稍后重试");
							}
				});
	}
	
	/**
	 * 重置密码
	 * @param view
	 */
	@OnClick(R.id.btn_forgot_password_reset_finish)
	private void resetPassword(View view){
	    // Fields are checked top to bottom. The first failing field gets focus and an error, and
	    // the method returns without sending anything.
	    if(et_forgot_password_phone.getText().toString().trim().equals("")){
			et_forgot_password_phone.requestFocus();
			et_forgot_password_phone.setError("请输入手机号");
			return;
		}
		if(et_forgot_password_code.getText().toString().trim().equals("") ||
				!et_forgot_password_code.getText().toString().trim().equals(SMSCodeBean.getSMScode())){
			et_forgot_password_code.requestFocus();
			et_forgot_password_code.setError("验证码错误");
			return;
		}
		if (et_forgot_password_new.getText().toString().trim().equals("") ||
				et_forgot_password_new.getText().toString().trim().length()<6) {
			et_forgot_password_new.requestFocus();
			et_forgot_password_new.setError("请正确设置密码");
			return;
		}
		if (!et_forgot_password_new_again.getText().toString().trim().equals(et_forgot_password_new.getText().toString().trim())){
			et_forgot_password_new_again.requestFocus();
			et_forgot_password_new_again.setError("确认密码不正确");
			return;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("PhoneNum", et_forgot_password_phone.getText().toString().trim());
		// The confirmation field is sent untrimmed, so leading or trailing spaces that the checks
		// ignored are kept before Base64Util.encrypt.
		params.put("Password", Base64Util.encrypt(et_forgot_password_new_again.getText().toString()));
		params.put("SecureBase", MmqUtils.getBaseSecure("重置密码", "重置密码"));
		NetUtils.postRequest("https://apiapp.example/Secure/User.ResetPassword", 
				params, new RequestCallBack<String>(){
					//请求开始
					@Override
					public void onStart() {
						ProgressUtils.createProgress(ForgotPasswordActivity.this.context);
						ProgressUtils.startDialog();
					};
					//请求返回
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//关闭等待
						ProgressUtils.stopDialog();
						String result = responseInfo.result;
						// For a null or empty body the dialog is already closed, and no message is
						// shown.
						if(result != null && !TextUtils.equals("", result)){
							Map<String, Object> resultData = JSONUtils.jsonToMap(result);
							boolean isSuccess = (Boolean)resultData.get("Result");
							if(isSuccess){
								//请求成功
								SharedPreferencesUtil.getInstance("login_info").saveInfo("loginInfo", "");
								Const.loginInfo = null;
								MeFragment.isCheckUserInfo = true;
								ToastUtils.showToastLong(ForgotPasswordActivity.this.context, "重置密码成功，请重新登陆");
								ForgotPasswordActivity.this.finish();
							}else{
								ToastUtils.showToastLong(ForgotPasswordActivity.this.context, "重置密码失败，请重试");
							}
						}
					}
					//请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("hello", "失败："+ msg);
						ToastUtils.showToastLong(ForgotPasswordActivity.this.context, "请求失败，请稍后重试");
						ProgressUtils.stopDialog();
					}
		});
	}



	/**
	 * 获取4位验证码
	 */
	private int getRandomCode() {
		// Draws from 0 to 9999 inclusive.
		Random r = new SecureRandom();
		int code = r.nextInt(10000);
		// Redraws any value below 1000, whose decimal form is shorter than four characters. For
		// example, 42 gives "42", of length 2, and is drawn again.
		while (String.valueOf(code).length() < 4) {
			code = r.nextInt(10000);
		}
		return code;
	}
	
	/**
	 * 判断手机号是否正确
	 * 
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		/*
		 * 第一位必定为1，第二位为3、4、5、7、8中的一个，其余9位为0-9的数字
		 */
		String telRegex = "[1][34578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
