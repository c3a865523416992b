/*
 * Builds one child row of a shopping cart list by inflating an item layout and binding its widgets
 * into public fields through xUtils injection. The owner sets groupPosition and childPosition on
 * each reuse, then fills the public widgets directly. Clicking the row's check box reports the new
 * state and the stored positions to the OnChildClickListener given at construction.
 */
package com.melvalix.mobileapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;

/**
 * 子项布局
 *
 */

public class CartChildView extends LinearLayout {
	/**
	 * Set by the owner before display; the check-box callback reports whatever values are stored
	 * here, so a stale value points at the wrong item.
	 */
	public int groupPosition, childPosition;
	public OnChildClickListener listener;
	
	@ViewInject(R.id.cb_cart_checkitem)
	public CheckBox cb_cart_checkitem;
	
	@ViewInject(R.id.img_cart_list_icon)
	public ImageView img_cart_list_icon;
	@ViewInject(R.id.tv_cart_list_title)
	public TextView tv_cart_list_title;
	@ViewInject(R.id.tv_cart_list_price)
	public TextView tv_cart_list_price;
	@ViewInject(R.id.btn_cart_product_gift)
	public Button btn_cart_product_gift;
	@ViewInject(R.id.tv_cart_list_num_store)
	public TextView tv_cart_list_num_store;
	@ViewInject(R.id.tv_cart_list_totalprice)
	public TextView tv_cart_list_totalprice;
	@ViewInject(R.id.et_cart_list_num_buy)
	public EditText et_cart_list_num_buy;
	@ViewInject(R.id.tv_cart_lianduanbi)
	public TextView tv_cart_lianduanbi;//赠送联段币量
	@ViewInject(R.id.tv_cart_list_state)
	public TextView tv_cart_list_state;
	
	@ViewInject(R.id.ll_cart_child_item)
	public LinearLayout ll_cart_child_item;
	
	@ViewInject(R.id.ll_cart_product_gift)
	public LinearLayout ll_cart_product_gift;
	@ViewInject(R.id.lv_cart_product_gift_list)
	public ListView lv_cart_product_gift_list;
	
	public CartChildView(OnChildClickListener listener, Context context) {
		this(listener, context, null);
	}

	public CartChildView(OnChildClickListener listener, Context context, AttributeSet attrs) {
		this(listener, context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public CartChildView(OnChildClickListener listener, Context context, AttributeSet attrs, int defStyle) {
		// Every constructor chains here, so the listener is stored before intViews attaches the
		// click handler that uses it.
		super(context, attrs, defStyle);
		this.listener = listener;
		intViews();
	}
	
	public void intViews(){
		// Inflated without a parent, then added as this layout's only child; injection must run
		// before the listener setup below, since cb_cart_checkitem is null until then.
		View cView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_child_list_, null);
		ViewUtils.inject(this, cView);
		addView(cView);
		
		cb_cart_checkitem.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// isChecked already reflects the toggle when onClick runs, so a click that checks
				// the box calls onChildChecked and one that clears it calls onChildUnChecked.
				if(cb_cart_checkitem.isChecked()){
					listener.onChildChecked(groupPosition, childPosition);
				}else{
					listener.onChildUnChecked(groupPosition, childPosition);
				}
			}
		});
	}
	
	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
	
	public int getChildPosition() {
		return childPosition;
	}
	
	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	/**
	 * Receives check changes keyed by group and child position, for example (0, 2) for the third
	 * item of the first group.
	 */
	public interface OnChildClickListener {
		public void onChildChecked(int groupPosition, int childPosition);
		public void onChildUnChecked(int groupPosition, int childPosition);
	}
}
