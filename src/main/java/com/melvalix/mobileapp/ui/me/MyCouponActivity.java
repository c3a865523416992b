/*
 * Shows the signed-in user's coupons in a paged pull-to-refresh list, filtered by one of three
 * status tabs. Every load goes through loadCouponData, which posts the current page number and the
 * selected Status. processData then either builds the adapter or clears and appends to it,
 * depending on isClear. Refresh and tab clicks reset currentPage to 1 and set isClear, while
 * load-more increments currentPage and appends. hasMore, taken from the server's TotalPage after
 * each non-empty page, gates further load-more calls, and a failed request steps currentPage back
 * so the same page is asked for again.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bingoogolapple.refreshlayout.widget.ZListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.CouponBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.base.SimpleAdapter;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

	private String TAG=MyCouponActivity.class.getSimpleName();
	@ViewInject(R.id.zlv_coupon)
	private ZListView zlv_coupon;
	@ViewInject(R.id.tv_used)
	private TextView tv_used;
	@ViewInject(R.id.tv_unused)
	private TextView tv_unused;
	@ViewInject(R.id.tv_expired)
	private TextView tv_expired;

	private View view;
	private CouponAdapter couponAdapter;
	/**
	 * Status value sent with every request; it starts on the unused tab, which matches the
	 * selectTv call in onCreate.
	 */
	private int Status=CouponState.UnUse;
	private int currentPage=1;
	/**
	 * Stays true until a response shows the current page is the last one; onLoadMore only advances
	 * the page while it holds.
	 */
	private boolean hasMore =true;
	/**
	 * When set, the next non-empty page replaces the list instead of being appended; processData
	 * never resets it, so each caller sets it explicitly before loading.
	 */
	private boolean isClear=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_my_coupon, null);
		addBodyView(view);
		setBaseTitle("优惠券");

		// Injection must run before selectTv and the listener setup below, because both use the
		// injected views.
		ViewUtils.inject(this, view);
		selectTv(false, true, false);
		
		loadCouponData();
		
		zlv_coupon.setSelector(new ColorDrawable(0));
		zlv_coupon.setPullLoadEnable(true);
		zlv_coupon.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentPage =1;
				isClear = true;
				loadCouponData();
				zlv_coupon.stopRefresh();
			}
			@Override
			public void onLoadMore() {
				if(hasMore){
					// The page is advanced before the request is sent, and onFailure rolls it
					// back; for example, a failed request for page 3 returns currentPage to 2.
					currentPage++;
					isClear = false;
					loadCouponData();
				}else{
					ToastUtils.showToastShort(MyCouponActivity.this,"没有更多数据");
				}
				zlv_coupon.stopLoadMore();
			}
		});
		tv_used.setOnClickListener(this);
		tv_unused.setOnClickListener(this);
		tv_expired.setOnClickListener(this);
	}
	
	private void loadCouponData() {
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("BeginTime", "");
		params.put("CurrentPage", currentPage);
		params.put("EndTime", "2050/12/12");
		params.put("PageSize", Const.PAGE_SIZE);
		params.put("SecureData", MmqUtils.getBaseSecure("获取用户优惠券", "获取用户优惠券"));
		params.put("ShopName", "");
		params.put("Status", Status);
		
		NetUtils.postRequest("https://api-points.shop.example/Usercoupon/UserCouponList.Get", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressUtils.createProgress(MyCouponActivity.this);
				ProgressUtils.startDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				// A null or empty body stops here and leaves the list, page number and hasMore as
				// they were.
				if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
					return;
				}
				processData(responseInfo.result);
				LogUtil.e(TAG, responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.stopDialog();
				// 加载更多失败时退回页码，下次仍加载该页
				if (currentPage > 1) {
					currentPage--;
				}
				ToastUtils.showToastShort(MyCouponActivity.this, "请求失败，请稍后重试");
			}
		});
	}
	
	/**
	 * Applies one page of results. The first non-empty page creates the adapter from that list,
	 * and later pages are appended, after a clear when isClear is set. A missing or empty list
	 * empties any existing adapter, turns paging off and shows a toast, whatever triggered the
	 * load.
	 */
	protected void processData(String result) {
		CouponBean couponBean = JSONUtils.jsonToBean(result, CouponBean.class );
		if(couponBean.UserCouponList!=null&&couponBean.UserCouponList.size()>0){
			if(couponAdapter==null){
				couponAdapter = new CouponAdapter(this,couponBean.UserCouponList);
				zlv_coupon.setAdapter(couponAdapter);
			}else{
				if(isClear){
					couponAdapter.clear();
				}
				couponAdapter.addDataList(couponBean.UserCouponList);
			}
			// For example, currentPage 2 with TotalPage 3 gives true and shows the footer, while
			// page 3 of 3 gives false and hides it.
			hasMore = currentPage < couponBean.TotalPage;
			if(!hasMore){
				zlv_coupon.getFooterView().hide();
			}else{
				zlv_coupon.getFooterView().show();
			}
		}else{
			if(couponAdapter!=null){
				couponAdapter.clear();
				couponAdapter.notifyDataSetChanged();
			}
			hasMore = false;
			zlv_coupon.getFooterView().hide();
			ToastUtils.showToastShort(MyCouponActivity.this,"没有相关数据");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every tab click restarts from page 1 and replaces the list, so coupons of different
		// statuses never mix.
		isClear = true;
		currentPage = 1;

		switch (id) {
		case R.id.tv_unused:
			Status = CouponState.UnUse;
			selectTv(false, true, false);
			loadCouponData();
			break;
		case R.id.tv_used:
			Status = CouponState.Used;
			selectTv(true, false, false);
			loadCouponData();
			break;
		case R.id.tv_expired:
			Status = CouponState.Overdue;
			selectTv(false, false, true);
			loadCouponData();
			break;

		}
	}

	/**
	 * 改变状态
	 */
	private void selectTv(boolean used, boolean unused, boolean expired) {

		tv_used.setSelected(used);
		tv_unused.setSelected(unused);
		tv_expired.setSelected(expired);

	}

	/**
	 * 获取年月日
	 */
	private String getMonthAndDate(String data) {
		String s = "";
		if (data != null && !data.equals("")) {
			String[] strs = data.split("-");
			s = strs[0] + "." + strs[1] + "." + strs[2].substring(0, 2);
		}
		return s;
	}
	
	/**
	 * Renders CouponsBean rows from SimpleAdapter's mDataList and reuses row views through a
	 * ViewHolder kept in each view's tag.
	 */
	public class CouponAdapter extends SimpleAdapter<CouponBean.CouponsBean>{
		ViewHolder vh;
		public CouponAdapter(Context context, ArrayList<CouponBean.CouponsBean> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final CouponBean.CouponsBean couponsBean = mDataList.get(position);
			 if(convertView==null){
				 vh = new ViewHolder();
				 convertView = View.inflate(mContext,R.layout.item_me_coupon_list,null);
				 vh.tv_face_value = (TextView) convertView.findViewById(R.id.tv_face_value);
				 vh.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
				 vh.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
				 vh.tv_condition = (TextView) convertView.findViewById(R.id.tv_condition);
				 vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					convertView.setTag(vh);
			 }else{
				 vh = (ViewHolder) convertView.getTag();
			 }
				
			
			// The face value is cast to int, so a fractional amount such as 9.9 is shown as 9.
			vh.tv_face_value.setText((int) couponsBean.FaceValue + "");
			vh.tv_shop_name.setText(couponsBean.ShopName);
			vh.tv_condition.setText(String.format("满%s元可用", couponsBean.CouponCondition));
			// Start and end times are shown exactly as the server sent them, joined by a tilde.
			vh.tv_time.setText(String.format("%s~%s", couponsBean.StartTime,couponsBean.EndTime));
		
				// UseType 1 and 2 get their own labels; any other value, including 0, shows the
				// general label.
				if (couponsBean.UseType==1) {
					vh.tv_use.setText("在线支付");
				}else if(couponsBean.UseType==2){
					vh.tv_use.setText("货到付款");
				}else{
					vh.tv_use.setText("通用");
				}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_face_value;
			TextView tv_use;
			TextView tv_shop_name;
			TextView tv_condition;
			TextView tv_time;
		}
	}
}
