/*
 * Shows a quantity keypad in a popup window for one cart item and writes a confirmed amount back
 * to that item. The popup dims the host activity's window until it is dismissed. Confirming checks
 * the number against the item's Limitlower, then updates the item, the calling EditText and the
 * cart fragment.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.utils.ToastUtils;

/**
 * 购物车，加减量自定义键盘util
 */
public class DigitKeyPadUtil {

	/**
	 * context must be an Activity, since its window is cast and dimmed, and PayPassWDView must
	 * hold the keypad ids looked up below.
	 */
	public static void showPassWdPadView(final EditText editText,
			final Context context, View PayPassWDView,
			final CartShopListData.ProductInfo childData,
			final ShoppingcartFragment shoppingcartFragment) {

		final PopupWindow mPop = new PopupWindow(PayPassWDView,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPop.setContentView(PayPassWDView);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new PaintDrawable());
		mPop.setAnimationStyle(R.style.NumPopAnimation);
		mPop.showAtLocation(PayPassWDView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		mPop.showAsDropDown(editText);
		
		final Button btn_ok = (Button) PayPassWDView.findViewById(R.id.digitkeypad_ok);
		final Button btn_cancel = (Button) PayPassWDView.findViewById(R.id.digitkeypad_cancel);
		final EditText etDigit = (EditText) PayPassWDView.findViewById(R.id.digitpadedit_edittext);
		final EditText digitkeypad_edittext = (EditText) PayPassWDView.findViewById(R.id.digitpadedit_edittext);
		
		etDigit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// 隐藏系统键盘
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etDigit.getWindowToken(), 0);
			}
		});

		// The same attributes object is changed here and restored in onDismiss, so alpha is 0.7
		// while the popup shows and 1 afterwards.
		final WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(lp);

		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
		
		// 确定按钮
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty input closes the popup without changing the item.
				if("".equals(digitkeypad_edittext.getText().toString())){
					mPop.dismiss();
				}else{
					int num = Integer.valueOf(digitkeypad_edittext.getText().toString());
					// Example: with Limitlower 5, entering 3 shows a toast and keeps the popup
					// open with nothing written, while entering 6 sets buyAmount to 6.
					if (num < childData.skuInfo.Limitlower) {
						ToastUtils.showToastShort(context, "超出最低限购数量" + childData.skuInfo.Limitlower + "箱");
						return;
					}
					childData.buyAmount = num;
					childData.IsChange = 1;
					editText.setText(num + "");
					// The fragment is refreshed before the popup closes, and closing then restores
					// the window alpha.
					shoppingcartFragment.onMoreRefresh();
					mPop.dismiss();
				}

			}	
		});
		
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
			
		});
		
		
	}

}
