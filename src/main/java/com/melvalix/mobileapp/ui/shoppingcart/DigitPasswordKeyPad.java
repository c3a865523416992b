/*
 * Shows a numeric keypad for typing a cart item quantity and keeps the typed value within the
 * bounds of one SKU: its inventory, its lower and upper purchase limits, and a fixed ceiling of
 * 100. setup() inflates the keypad and binds one click listener to every key. setup() must run
 * before initInputLable or setEditTextIsPwd, because it assigns the edit text they use. The
 * listener and initInputLable share digitnum as the current quantity text. Each click edits
 * digitnum, validates it against the SKU, and either shows the new value or puts back the previous
 * one.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.utils.ToastUtils;

public class DigitPasswordKeyPad extends View {

	private Context context = null;
	private View keyPadView;
	/**
	 * Current quantity as text, starting at "1". An empty string means the field was cleared, and
	 * the limit checks then skip it.
	 */
	private String digitnum = "1";
	private Button digitkeypad_1, digitkeypad_2, digitkeypad_3, digitkeypad_4,
			digitkeypad_5, digitkeypad_6, digitkeypad_7, digitkeypad_8,
			digitkeypad_9, digitkeypad_0, digitkeypad_add, digitkeypad_subtract, digitkeypad_clear,
            digitkeypad_c;
	private EditText digitkeypad_edittext;
	private boolean isPwd;
	/**
	 * Maximum number of characters. At that length, the digit keys, plus, minus and clear all
	 * return without changes. Backspace does not check it.
	 */
	private int length = 10;
    private CartShopListData.SkuInfo skuInfo;

	/**
	 * Only stores the context and SKU. No views exist until setup() is called.
	 */
	public DigitPasswordKeyPad(Context context, CartShopListData.SkuInfo skuInfo) {
		super(context);
		this.context = context;
        this.skuInfo = skuInfo;
	}

	/**
	 * Snapshot of digitnum taken at the start of each click and restored when the new value breaks
	 * a limit.
	 */
	String lastNum;

	/**
	 * A single instance handles all fourteen keys and chooses the action by the clicked view's id.
	 */
	private class DigitPasswordKeypadOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			lastNum=digitnum;
			switch (id) {
			case R.id.digitkeypad_subtract:
				// Minus is ignored on an empty field. Values below 2 stay at 1, so "1" stays "1"
				// and "5" becomes "4".
				if(digitnum.length() == length || "".equals(digitnum))
				{
					return;
				}else{
					int temp=Integer.valueOf(digitnum);
					if(temp<2)
					{
						digitnum = "1";
					}else{
						digitnum = String.valueOf(temp - 1);
					}
				}
				break;
			case R.id.digitkeypad_add:
				if(digitnum.length() == length)
				{
					return;
				}else{
					// Plus on an empty field starts at 1 instead of parsing an empty string.
					if ("".equals(digitnum)) {
						digitnum = "1";
					} else {
						digitnum = String.valueOf(Integer.valueOf(digitnum) + 1);
					}
				}
				break;
			case R.id.digitkeypad_1:
				if(digitnum.length() == length)
				{
					return;
				}else{
					// Digit keys append by string concatenation, so "1" followed by key 2 gives
					// "12".
					digitnum = digitnum + 1;
				}
				break;
			case R.id.digitkeypad_2:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 2;
				}
				break;
			case R.id.digitkeypad_3:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 3;
				}
				break;
			case R.id.digitkeypad_4:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 4;
				}
				break;
			case R.id.digitkeypad_5:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 5;
				}
				break;
			case R.id.digitkeypad_6:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 6;
				}
				break;
			case R.id.digitkeypad_7:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 7;
				}
				break;
			case R.id.digitkeypad_8:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 8;
				}
				break;
			case R.id.digitkeypad_9:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = digitnum + 9;
				}
				break;
			case R.id.digitkeypad_0:
				// Zero is ignored on an empty field, so a typed quantity cannot begin with 0.
				if(digitnum.length() == length || "".equals(digitnum))
				{
					return;
				}else{
					digitnum = digitnum + 0;
				}
				break;
			case R.id.digitkeypad_clear:
				if(digitnum.length() == length)
				{
					return;
				}else{
					digitnum = "";
				}
				break;
			case R.id.digitkeypad_c:
				// Backspace drops the last character. One character leaves an empty field, and an
				// empty field stays empty.
				if(digitnum.length() == 1)
				{
					digitnum = "";
				}else
				{

					if(digitnum.length() > 0)
					{
						digitnum = digitnum.substring(0,digitnum.length()-1);
					}
				}
				break;
		    }

			// s is the text that will be shown. When digitnum is empty, validation is skipped and
			// the field is shown blank.
			String s = digitnum;
			if(!"".equals(digitnum))
			{
			// The checks run in this order: lower limit, inventory, upper limit, then a fixed cap
			// of 100. A Limitlower or Limitupper of 0 means that limit is not applied. The lower
			// limit is checked here only for the minus key, since a typed number may still grow;
			// the OK button checks it for the final number. On rejection the method returns
			// before setText, so the field keeps its previous text.
			if(id == R.id.digitkeypad_subtract && skuInfo.Limitlower != 0 && Integer.valueOf(digitnum)<skuInfo.Limitlower){
				// Restoring digitnum keeps the stored value matching the field, which is not
				// updated on this path. For example, with Inventory 30, "3" followed by key 5
				// gives "35", which is reverted to "3".
				digitnum=lastNum;
				s = lastNum;
                ToastUtils.showToastShort(context,"超出最低限购数量"+skuInfo.Limitlower+"箱");
				return;
			}
			if(Integer.valueOf(digitnum)>skuInfo.Inventory)
			{
				digitnum=lastNum;
				s = lastNum;
                ToastUtils.showToastShort(context, "超出库存数量" + skuInfo.Inventory + "箱");
				return;
			}else if(skuInfo.Limitupper != 0 && Integer.valueOf(digitnum)>skuInfo.Limitupper)
			{
				digitnum=lastNum;
				s = lastNum;
                ToastUtils.showToastShort(context, "超出最高限购数量" + skuInfo.Limitupper + "箱");
				return;
			}else if(Integer.valueOf(digitnum)>100)
			{
				digitnum=lastNum;
				s = lastNum;
				ToastUtils.showToastShort(context, "超出限购数量100箱");
				return;
			}
			// Parsing and re-printing puts the number in plain decimal form, so "007" from a
			// default text becomes "7".
			s=Integer.parseInt(s)+"";
			digitnum=s;
			}
			digitkeypad_edittext.setText(s);
			// Places the cursor after the last character so the next key press appends visually at
			// the end.
			digitkeypad_edittext.setSelection(s == null ? 1 : s.length());
		}
	}

	/**
	 * Requires setup() first. True masks the characters. False uses the visible-password
	 * variation, which keeps the text readable.
	 */
	public void setEditTextIsPwd(boolean ispwd) {
		// 设置密码显示模式
		if (ispwd) {
			digitkeypad_edittext.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			digitkeypad_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		isPwd = ispwd;
	}

	/**
	 * Left empty because this View places no children itself. The visible keypad is the separate
	 * view returned by setup().
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
	}

	/**
	 * The caller must add the returned view to its own container. Buttons that are missing from
	 * the layout would fail when their listener is set.
	 */
	public View setup() {
		
			keyPadView = LayoutInflater.from(context).inflate(
					R.layout.activity_digit_input_number, null);
			digitkeypad_1 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_1);
			digitkeypad_2 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_2);
			digitkeypad_3 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_3);
			digitkeypad_4 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_4);
			digitkeypad_5 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_5);
			digitkeypad_6 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_6);
			digitkeypad_7 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_7);
			digitkeypad_8 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_8);
			digitkeypad_9 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_9);
			digitkeypad_0 = (Button) keyPadView
					.findViewById(R.id.digitkeypad_0);
			digitkeypad_add = (Button) keyPadView
					.findViewById(R.id.digitkeypad_add);
			digitkeypad_subtract = (Button) keyPadView
					.findViewById(R.id.digitkeypad_subtract);
			digitkeypad_clear = (Button) keyPadView
					.findViewById(R.id.digitkeypad_clear);
			digitkeypad_c = (Button) keyPadView.findViewById(R.id.digitkeypad_c);
			digitkeypad_edittext = (EditText) keyPadView
					.findViewById(R.id.digitpadedit_edittext);

			DigitPasswordKeypadOnClickListener dkol = new DigitPasswordKeypadOnClickListener();

			digitkeypad_1.setOnClickListener(dkol);// 键盘的点击监听
			digitkeypad_2.setOnClickListener(dkol);
			digitkeypad_3.setOnClickListener(dkol);
			digitkeypad_4.setOnClickListener(dkol);
			digitkeypad_5.setOnClickListener(dkol);
			digitkeypad_6.setOnClickListener(dkol);
			digitkeypad_7.setOnClickListener(dkol);
			digitkeypad_8.setOnClickListener(dkol);
			digitkeypad_9.setOnClickListener(dkol);
			digitkeypad_0.setOnClickListener(dkol);
			digitkeypad_clear.setOnClickListener(dkol);
			digitkeypad_add.setOnClickListener(dkol);
			digitkeypad_subtract.setOnClickListener(dkol);
			digitkeypad_c.setOnClickListener(dkol);

		return keyPadView;
	}

	/**
	 * Seeds the quantity from the trimmed default text and sets the length cap. It runs no limit
	 * checks, so the default is shown exactly as given.
	 */
	public void initInputLable(String defText, int length) {
		this.digitnum = defText.trim();
		this.length = length;
		digitkeypad_edittext.setText(digitnum);
		digitkeypad_edittext.setSelection(digitnum.length());
	}
}
