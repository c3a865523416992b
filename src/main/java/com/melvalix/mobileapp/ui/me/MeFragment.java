/*
 * Shows the "me" screen, with the user's nickname or a login prompt and shortcuts to orders,
 * addresses, coins, coupons, password change, feedback and a call dialog. Most shortcuts check
 * Const.loginInfo and send a signed-out user to login instead. The static isCheckUserInfo flag is
 * set here when the view is created and also by LoginActivity. It makes the next onResume redraw
 * the name once and is then cleared. getInstance hands out one shared instance.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.MmqUtils;

/**
 * 我的界面fragment
 */
public class MeFragment extends Fragment {
	public static final String SHOW_TEXT = "show_text";
	/**
	 * Process-wide single instance, created on the first getInstance call.
	 */
	private static MeFragment instance = null;
	@ViewInject(R.id.iv_me_user_icon)
	private ImageView iv_me_user_icon;
	@ViewInject(R.id.tv_me_user_name)
	private TextView tv_me_user_name;
	/**
	 * Static so that LoginActivity can ask for a name refresh without holding a reference to the
	 * fragment.
	 */
	public static boolean isCheckUserInfo = false;

	/**
	 * Only the first call's string is stored under SHOW_TEXT; later calls ignore their argument
	 * and return the same fragment.
	 */
	public static MeFragment getInstance(String str) {
		if (instance == null) {
			instance = new MeFragment();
			Bundle bundle = new Bundle();
			bundle.putString(SHOW_TEXT, str);
			instance.setArguments(bundle);
		}
		return instance;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, null);
		ViewUtils.inject(this, view);
		// A new view has no name yet, so the next resume must fill it in.
		isCheckUserInfo = true;
		return view;
	}

	@Override
	public void onResume() {
		// The name is redrawn only when flagged, so ordinary resumes keep the shown name until a
		// login attempt or a new view sets the flag again.
		if (isCheckUserInfo) {
			if (null != Const.loginInfo) {
				tv_me_user_name.setText(Const.loginInfo.getNickName());
			} else {
				tv_me_user_name.setText("点击登录");
			}
			isCheckUserInfo = false;
		}
		super.onResume();
	}

	// 点击个人中心
	@OnClick(R.id.me_info_head)
	private void btnLogin(View v) {
		// When signed in this opens the profile screen; otherwise it opens LoginActivity directly
		// instead of going through MmqUtils.toLogin.
		if (Const.loginInfo != null) {
			Intent intent = new Intent(getActivity(), MyInformationActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	// 待付款
	@OnClick(R.id.tv_me_order_notpay)
	private void notPay(View v) {
		// The four order shortcuts differ only in the two numeric arguments they pass to
		// MmqUtils.toOrder.
		if (Const.loginInfo == null) {
			MmqUtils.toLogin(getActivity());
		} else {
			MmqUtils.toOrder(getActivity(), 0,
                    10);
		}
	}

	// 待收货
	@OnClick(R.id.tv_me_order_waitforin)
	private void waitGoods(View v) {
		if (Const.loginInfo == null) {
			MmqUtils.toLogin(getActivity());
		} else {
			MmqUtils.toOrder(getActivity(), 20,
                    0);
		}
	}

	// 已完成
	@OnClick(R.id.tv_me_order_finish)
	private void finish(View v) {
		if (Const.loginInfo == null) {
			MmqUtils.toLogin(getActivity());
		} else {
			MmqUtils.toOrder(getActivity(),
                    40, 0);
		}
	}

	// 全部订单
	@OnClick(R.id.tv_me_order_allorders)
	private void turnToMylist(View v) {
		if (Const.loginInfo == null) {
			MmqUtils.toLogin(getActivity());
		} else {
			MmqUtils.toOrder(getActivity(), 0, 0);
		}
	}

	// 管理地址
	@OnClick(R.id.tv_me_manageadress)
	private void manageAddress(View v) {
		if (Const.loginInfo == null) {
			MmqUtils.toLogin(getActivity());
		} else {
			Intent intent = new Intent(getActivity(), AddressMangeActivity.class);
			startActivity(intent);
		}
	}

	// 我的币
	@OnClick(R.id.tv_me_mylianduanbi)
	private void myLianDuanBi(View v) {
		if (Const.loginInfo == null) {
			MmqUtils.toLogin(getActivity());
		} else {
			Intent intent=new Intent(getActivity(),UserLDBActivity.class);
			startActivity(intent);
		}
	}

	// 我的优惠券
	@OnClick(R.id.tv_me_mycoupon)
	private void myCoupon(View v) {
		// Opens without checking Const.loginInfo, unlike the other account shortcuts.
		Intent intent = new Intent(getActivity(), MyCouponActivity.class);
		startActivity(intent);
	}
	// 修改密码
	@OnClick(R.id.tv_me_fixed_password)
	private void fixPassword(View v) {
		if (null == Const.loginInfo) {
			MmqUtils.toLogin(getActivity());
		} else {
			Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
			startActivity(intent);
		}
	}

	// 意见反馈
	@OnClick(R.id.tv_me_advise)
	private void turnToMyAdvise(View v) {
		if (null == Const.loginInfo) {
			MmqUtils.toLogin(getActivity());
		} else {
			Intent intent = new Intent(getActivity(), MySuggestActivity.class);
			startActivity(intent);
		}
	}

	// 联系我们
	@OnClick(R.id.tv_me_sevice)
	private void turnToSrvice(View v) {
		MMQDialog.Builder builder = new MMQDialog.Builder(getActivity());
		builder.setTitle("100-0000-0000");
		builder.setLeftButton("取消", null);
		builder.setRightButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly rather than opening the dialer, so the app
				// needs the CALL_PHONE permission.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:10000000000"));
				startActivity(intent);
			}
		
		});
		builder.show();
		builder.showMessage(false);
		builder.setFontSize(28);
	}
}
