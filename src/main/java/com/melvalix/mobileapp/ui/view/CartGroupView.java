/*
 * Builds the header row for one shop group in the cart list: inflates the group layout, injects
 * its shop name, check box, spinner and list into public fields, and adds it as the only child.
 * The owner sets groupPosition on each reuse; clicking the check box reports checked or unchecked
 * for that position to the listener given at construction.
 */
package com.melvalix.mobileapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;

/**
 * 父项布局
 * 
 *
 */

public class CartGroupView extends LinearLayout {
	public int groupPosition;
	public OnGroupClickListener listener;

	@ViewInject(R.id.tv_cart_shop_name)
	public TextView tv_cart_shop_name;
	
	@ViewInject(R.id.cb_cart_check_group)
	public CheckBox cb_cart_check_group;
	
	@ViewInject(R.id.sp_cart_active)
	public Spinner sp_cart_active;

	@ViewInject(R.id.lv_cart_gift_list)
	public ListView lv_cart_gift_list;
	
	public CartGroupView(OnGroupClickListener listener, Context context) {
		this(listener, context, null);
	}

	public CartGroupView(OnGroupClickListener listener, Context context, AttributeSet attrs) {
		this(listener, context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public CartGroupView(OnGroupClickListener listener, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.listener = listener;
		intViews();
	}

	public void intViews(){
		// Inflated with no parent and attachToRoot false, so the layout is returned unattached and
		// added explicitly below; injection must precede the listener setup.
		View gView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_group_list, null, false);
		ViewUtils.inject(this, gView);
		addView(gView);

		cb_cart_check_group.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(cb_cart_check_group.isChecked()){
					listener.onGroupChecked(groupPosition);
				}else{
					listener.onGroupUnChecked(groupPosition);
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
	
	/**
	 * Group-level counterpart of the child listener: callbacks carry only the group position
	 * stored on this view.
	 */
	public interface OnGroupClickListener {
		public void onGroupChecked(int groupPosition);
		public void onGroupUnChecked(int groupPosition);
	}
}
