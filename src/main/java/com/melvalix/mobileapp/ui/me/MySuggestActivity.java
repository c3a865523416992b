/*
 * Collects a feedback text and a contact string and posts them as a feedback item, together with
 * the signed-in user's id and name. The submit handler is bound through the OnClick annotation
 * when ViewUtils.inject runs in onCreate. It refuses to send until both fields contain
 * non-whitespace text. A response that reaches onSuccess shows a thank-you toast and closes the
 * screen, while a failure keeps the screen open with the input intact.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.os.Bundle;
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
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.HashMap;

/**
 * 我的建议
 * 
 */
public class MySuggestActivity extends BaseActivity {
	@ViewInject(R.id.et_me_my_sugesst)
	private EditText et_me_my_sugesst;

	@ViewInject(R.id.et_me_my_contactway)
	private EditText et_me_my_contactway;

	/**
	 * Holds the activity itself; the request callbacks use it for the progress dialog and the
	 * toasts.
	 */
	private Context context = MySuggestActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_me_my_suggest, null);
		// Injection binds both EditText fields and the submit handler, so submit does nothing
		// until this has run.
		ViewUtils.inject(this, view);
		addBodyView(view);
		setBaseTitle("意见反馈");
	}

	@OnClick(R.id.btn_suget_submit)
	private void submit(View v) {
		// Fields are checked in order, and only the first empty one gets focus and a toast; input
		// made only of whitespace counts as empty.
		if (et_me_my_sugesst.getText().toString().trim().equals("")) {
			et_me_my_sugesst.requestFocus();
			ToastUtils.showToastShort(getApplicationContext(), "请输入您的建议");
		} else if (et_me_my_contactway.getText().toString().trim().equals("")) {
			et_me_my_contactway.requestFocus();
			ToastUtils.showToastShort(getApplicationContext(), "请输入您的联系方式");
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The untrimmed text is sent, so leading and trailing spaces reach the server.
			map.put("Content", et_me_my_sugesst.getText().toString());
			map.put("SecureData", MmqUtils.getBaseSecure("我的建议", "我的建议"));
			// Sender id and name come from Const.loginInfo, so this screen expects a logged-in
			// user.
			map.put("Sender", Const.loginInfo.get_id());
			map.put("SenderContact", et_me_my_contactway.getText().toString());
			map.put("SenderName", Const.loginInfo.getUserName());
			map.put("Subject", "Android App 提交意见");
			map.put("Type", 1);

			NetUtils.postRequest("https://api-app.shop.example/Feedback/Feedback.Item.Set", map, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					ProgressUtils.createProgress(context);
					ProgressUtils.startDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressUtils.stopDialog();
					ToastUtils.showToastLong(context, "提交成功，感谢您的宝贵意见!");
					// Any response that reaches onSuccess closes the screen; the body is never
					// inspected.
					finish();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showToastLong(context, "提交失败，请稍后重试");
					ProgressUtils.stopDialog();
				}

			});

		}

	}
}
