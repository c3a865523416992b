/*
 * Logs a user in by phone number and password, and offers an SMS code button that is enabled only
 * while the username field holds a valid mobile number. A successful login stores the parsed
 * LoginInfo in Const.loginInfo and the raw response in the "login_info" preferences.
 * reqDefaultAddr then fetches the delivery addresses and records the default one, and only its
 * callback moves the user on or finishes the activity. Const.loginInfo must be set before
 * reqDefaultAddr runs, because that request sends the user ID taken from it. Pressing back twice
 * within two seconds quits the whole app.
 */
package com.melvalix.mobileapp.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.bean.SMSCodeBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.view.TimeButton;
import com.melvalix.mobileapp.utils.Base64Util;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 登录主界面
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.et_me_login_sms_code)
	private EditText et_me_login_sms_code;
	@ViewInject(R.id.et_login_password)
	private EditText et_login_password;
	@ViewInject(R.id.et_login_username)
	private EditText et_login_username;
	@ViewInject(R.id.btn_login_getcode)
	private TimeButton btn_login_getcode;
	/**
	 * Kept as a field so the anonymous watcher and request callbacks can reach the activity for
	 * toasts, dialogs and intents.
	 */
	private Context context = this;
	/**
	 * Both come from the launching intent and may be null; isFrom "ShoppingCart" and comeFrom "1"
	 * choose where reqDefaultAddr sends the user after login.
	 */
	private String comeFrom,isFrom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootV = inflater.inflate(R.layout.activity_me_login, null);
		ViewUtils.inject(this, rootV);
		addBodyView(rootV);
		setBaseTitleBackInVisible();
		setBaseTitle("登录");
		// Makes MeFragment redraw the shown user name on its next resume, whether or not the login
		// succeeds.
		MeFragment.isCheckUserInfo = true;
		// Prefills the phone saved by the last successful login; the empty default leaves the
		// field blank.
		et_login_username.setText(SharedPreferencesUtil.getInstance("login_info").getValueByKey("userPhone", "").toString());
		isFrom = getIntent().getStringExtra("isFrom");
		comeFrom = getIntent().getStringExtra("come_from");
		btn_login_getcode.onCreate(savedInstanceState);
		btn_login_getcode.setLenght(60000L);
		// The watcher is added after the prefill, so the prefill fires no callback; this check
		// gives the button the same state the watcher would.
		if (isMobileNO(et_login_username.getText().toString().trim())) {
			btn_login_getcode.setText("获取验证码");
			btn_login_getcode.setTextColor(getResources().getColor(R.color.red));
			btn_login_getcode.setEnabled(true);
		}
		et_login_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-tests the trimmed text: a valid number makes the button red and
				// clickable, anything else makes it grey and disabled, and the label is reset
				// either way.
				if (isMobileNO(et_login_username.getText().toString().trim())) {
					btn_login_getcode.setText("获取验证码");
					btn_login_getcode.setTextColor(getResources().getColor(R.color.red));
					btn_login_getcode.setEnabled(true);
				} else {
					btn_login_getcode.setText("获取验证码");
					btn_login_getcode.setTextColor(getResources().getColor(R.color.grey));
					btn_login_getcode.setEnabled(false);
				}
			}
		});
	}
	@OnClick(R.id.btn_login_getcode)
	private void getCode(View v){
		// The four-digit code is made on the device, kept in SMSCodeBean, and written into the
		// message text itself.
		String tempCode = String.valueOf(getRandomCode());
		SMSCodeBean.setSMScode(tempCode);
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<Object> listPhone = new ArrayList<Object>();
		listPhone.add(et_login_username.getText().toString().trim());
		map.put("Content",
				"【示例商城】尊敬的客户您好，您手机号码为" + listPhone.get(0) + "的验证码是"+tempCode+"，请妥善保管您的验证码，切勿泄露！");
		// EndTime is the current time plus a fixed millisecond offset, and StartTime below is the
		// current time; both are formatted by MmqUtils.formateData.
		map.put("EndTime", MmqUtils.formateData(new Date().getTime() + 889032704L));
		map.put("MessageBody", "");
		// Mobile takes a list, which here always holds just the trimmed username.
		map.put("Mobile", listPhone);
		map.put("SecureBaseData", MmqUtils.getBaseSecure("获取验证码", "获取验证码"));
		map.put("StartTime", MmqUtils.formateData(new Date().getTime()));
		map.put("Title", "安卓短信取验证码验证");
		NetUtils.postRequest("https://apisms.mall.example/UpgradeSMS/SMS.registerMessage.Set", map, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				// A null or empty body counts as failure; otherwise the Result flag in the parsed
				// JSON picks the toast.
				if (responseInfo.result == null || TextUtils.equals("", responseInfo.result)) {
					ToastUtils.showToastShort(context, "获取验证码失败，请重新获取");
					return;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) JSONUtils.jsonToMap(responseInfo.result);
				boolean result = (Boolean) map.get("Result");
				if (result) {
					ToastUtils.showToastShort(context, "获取验证码成功，请注意查收");
				}else {
					ToastUtils.showToastShort(context, "获取验证码失败，请重新获取");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastLong(context, "发送失败，请稍后重试");
			}
			
		});
	}
	@OnClick(R.id.tv_me_forget_password)
	private void forgotPassword(View v){
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.btn_login_login)
	private void login(View v){
		// Fields are checked in order, and only the first empty one gets focus and an error.
		// Emptiness is judged on trimmed text, while the request and the saved userPhone use the
		// text as typed.
		if (et_login_username.getText().toString().trim().equals("")) {
			et_login_username.requestFocus();
			et_login_username.setError("请输入帐号");
		}else if (et_login_password.getText().toString().trim().equals("")) {
			et_login_password.requestFocus();
			et_login_password.setError("请输入密码");
		}else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Account", et_login_username.getText().toString());
			// 6是安卓
			map.put("Comefrom", 6);
			map.put("Password", Base64Util.encrypt(et_login_password.getText().toString()));
			map.put("Platforms", 2);
			map.put("SecureBase", MmqUtils.getBaseSecure("用户登录", "登录"));
			NetUtils.postRequest("https://apiapp.mall.example/Secure/User.Login", map,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							ProgressUtils.createProgress(context);
							ProgressUtils.startDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							ProgressUtils.stopDialog();
							if (responseInfo.result == null || responseInfo.result.equals("")) {
								ToastUtils.showToastLong(context, "用户名或密码错误");
							} else {
								LoginInfo bean = JSONUtils.jsonToBean(responseInfo.result, LoginInfo.class);
								// A non-empty token marks success, yet status 4 is still turned
								// away with the review message and nothing is stored.
								if (bean != null && bean.getToken() != null && !bean.getToken().equals("")) {
									if (bean.getStatus() == 4) {
										ToastUtils.showToastLong(context, "审核未通过，请耐心等待");
									} else {
										// This must come before reqDefaultAddr, which reads the
										// user ID from Const.loginInfo. That request is
										// asynchronous, so the preferences below are written
										// before its callback finishes the activity.
										Const.loginInfo = bean;
										reqDefaultAddr();
										SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
												.getInstance("login_info");
										sharedPreferencesUtil.saveInfo("loginInfo", responseInfo.result);
										sharedPreferencesUtil.saveInfo("userPhone",
												et_login_username.getText().toString());
									}

								} else {
									ToastUtils.showToastLong(context, "用户名或密码错误");
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.showToastLong(context, "请求失败，请稍后重试");
							ProgressUtils.stopDialog();

						}
					});
		}
	}
	@OnClick(R.id.tv_me_regist)
	private void turnToRegist(View v){
		Intent intent = new Intent(context, RegistActivity.class);
		startActivity(intent);
	}
	/**
	 * Time of the last back press that showed the exit hint.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back quits only on a second press within 2000 ms. Because exitTime starts at 0, the
		// first press always shows the hint. For example, presses at 10000 and 11500 ms exit the
		// app, while a second press at 12500 ms only shows the hint again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtils.showToastShort(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				MmqUtils.finishAllActivity();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 *  获取默认地址
	 */
	private void reqDefaultAddr() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ID", Const.loginInfo.get_id());
		map.put("SecureBaseData", MmqUtils.getBaseSecure("获取我的地址列表", "获取我的地址列表"));
		NetUtils.postRequest("https://apiapp.mall.example/UserInfo/User.Info.DeliveryAddress.Get", map,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null body does nothing, which leaves the activity open with the login
						// already stored; onFailure likewise only shows a toast.
						if (responseInfo.result != null) {
							String filterCode = "";
							ArrayList<AddressInfoBean> list = (ArrayList<AddressInfoBean>) JSONUtils
									.jsonToListClass(responseInfo.result, AddressInfoBean.class);
							if (null != list && list.size() > 0) {
								AddressInfoBean addressInfoBean = new AddressInfoBean();
								// Takes the first entry whose IsDefault is 1: its address JSON and
								// district code go to the "key" preferences, it becomes
								// Const.mDefaultAddress, and the loop stops. Each non-default
								// entry met before it, or an empty list, resets the city code to
								// "11" and the district code to empty, and filterCode stays empty.
								for (int i = 0; i < list.size(); i++) {
									if (1 == list.get(i).IsDefault) {
										SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_DEFAULT_ADDR, JSONUtils.objectToJson(list.get(i).Address));
										SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_FILTER_AREA_CODE,
												list.get(i).Address.District.Code);
										Const.mDefaultAddress = list.get(i).Address;
										filterCode = list.get(i).Address.District.Code;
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
							// The cart case closes everything but home and asks for the cart tab,
							// then still falls through to the comeFrom branch below.
							if (TextUtils.equals("ShoppingCart", isFrom)) {
								MmqUtils.finishAllButHome();
								Const.changeTab = "shoppingcart";
							}
							// comeFrom "1" starts MainActivity with the default district code,
							// which is empty if there is none. Any other value, including null,
							// posts DefaultAddressChanged(true) instead; both paths then finish.
							if (comeFrom != null) {
								if (comeFrom.equals("1")) {
									Intent intent = new Intent(context, MainActivity.class);
									intent.putExtra("MAINFILTERCODE", filterCode);
									startActivity(intent);
									finish();
								} else {
									EventBus.getDefault().post(new DefaultAddressChanged(true));
									finish();
								}
							} else {
								EventBus.getDefault().post(new DefaultAddressChanged(true));
								finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.showToastLong(context, "请求失败，请稍后重试");
					}
				});
	}
	/**
	 * nextInt(10000) yields 0 to 9999, and values under 1000 have fewer than four digits and are
	 * redrawn; for example 42 gives "42" and is drawn again. The result therefore lies in 1000 to
	 * 9999.
	 */
	private int getRandomCode(){
		int number;
		SecureRandom r = new SecureRandom();
		number = r.nextInt(10000);
		while (String.valueOf(number).length() < 4) {
			number=r.nextInt(10000);
		}
		return number;
	}
	/*
     * 手机号：1开头，第二位为3、4、5、7、8，共11位
     */
    public boolean isMobileNO(String mobiles) {
        // matches() must cover the whole string, so "13812345678" passes while "12812345678" or a
        // twelve-digit string fails; null or empty returns false before the regex runs.
        String telRegex = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }
}
