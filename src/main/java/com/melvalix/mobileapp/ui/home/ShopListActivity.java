/*
 * Shows a paged, pull-to-refresh list of shops for the default address. reqHotShopData posts the
 * page number and address filters. On success, processHotShopData parses the reply: it creates the
 * nested list adapter for the first reply or appends later pages, and sets hasMore from the
 * reply's total page count. Refresh resets currentPage to 1 and sets isClearChannelData, so the
 * next non-empty reply replaces the list instead of appending to it. Load-more advances the page
 * only while hasMore is true.
 */
package com.melvalix.mobileapp.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bingoogolapple.refreshlayout.widget.ZListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.HotShopBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.base.SimpleAdapter;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.category.ShopInfoActivity;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopListActivity extends BaseActivity {

	private String TAG = ShopListActivity.class.getSimpleName();
	/**
	 * Set by pull-to-refresh and consumed by the next non-empty reply, which clears the adapter
	 * before adding data; a failed request resets it to false.
	 */
	private boolean isClearChannelData;
	@ViewInject(R.id.pro_listview)
	public ZListView pro_listview;
	private int currentPage = 1;
	private HotShopAdapter hotShopAdapter;
	/**
	 * Starts false, so a load-more before the first reply arrives does not request page 2.
	 */
	private boolean hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so xUtils can inject pro_listview from it before it
		// becomes the body view.
		View view = inflater.inflate(R.layout.fragment_home_new, null, false);
		ViewUtils.inject(this, view);
		setBaseTitle("更多");
		addBodyView(view);
		reqHotShopData();
		pro_listview.setPullLoadEnable(true);
		pro_listview.setPullRefreshEnable(true);
		pro_listview.setDivider(null);
		pro_listview.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//下拉刷新
				currentPage = 1;
				isClearChannelData = true;
				reqHotShopData();
				// The refresh indicator stops as soon as the request is sent; the list itself only
				// changes later, in processHotShopData.
				pro_listview.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				if (hasMore) {
					currentPage++;
					reqHotShopData();
				} else {
					pro_listview.getFooterView().hide();
					ToastUtils.showToastShort(ShopListActivity.this, "没有更多数据");
					pro_listview.setFooterDividersEnabled(false);//并且没有数据,底部也不能出现分割线。				
				}
				pro_listview.stopLoadMore();
			}
		});
	}

	private void reqHotShopData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> param_irpage = new HashMap<String, Object>();
		// currentPage is read when the request is built, so callers must update it before calling
		// this method.
		param_irpage.put("CurrentPage", currentPage);
		param_irpage.put("PageSize", Const.PAGE_SIZE);
		params.put("AreaCode", Const.mDefaultAddress.Area.Code);
		params.put("CategoryID", 0);
		params.put("CityCode", Const.mDefaultAddress.City.Code);
		params.put("DistinctCode", Const.mDefaultAddress.District.Code);
		params.put("Ispromoted", 0);
		params.put("ProvinceCode", Const.mDefaultAddress.Province.Code);
		params.put("SecureBaseData", MmqUtils.getBaseSecure("获取更多店铺", "获取更多店铺"));
		params.put("ShopName", "");
		params.put("ShopStatus", 1);
		params.put("Type", 1);
		params.put("irPage", param_irpage);
		NetUtils.postRequest("https://apiuser.shop-api.example/Shop/Shop.List.GetBySortMore", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						System.out.println(message);
						// 请求失败：列表不清空，页码退回到已显示的页数
						isClearChannelData = false;
						// Rolls currentPage back to the number of groups of ten items already
						// loaded, counting a partial group; 25 items gives (25+9)/10 = 3, 20 gives
						// 2, and with no adapter yet it is 1.
						currentPage = hotShopAdapter == null ? 1 : (hotShopAdapter.getCount() + 9) / 10;
						ToastUtils.showToastShort(ShopListActivity.this, "请求失败，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null response or empty body is ignored without a toast, leaving the
						// list and hasMore unchanged.
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							LogUtil.e(TAG, responseInfo.result);
							processHotShopData(responseInfo.result);
						}
					}
				});
	}
	protected void processHotShopData(String result) {
		HotShopBean hot_shop_map = JSONUtils.jsonToBean(result, HotShopBean.class);
		// An empty or unparsable page shows a toast and leaves the list untouched; after a
		// refresh, isClearChannelData then stays set.
		if (hot_shop_map != null && hot_shop_map.ShopInfoList != null && hot_shop_map.ShopInfoList.size() > 0) {
			if (null != hotShopAdapter) {
				if (isClearChannelData) {
					hotShopAdapter.clear();
					isClearChannelData = false;
				}
			}
			if (hotShopAdapter == null) {
				// The first non-empty reply's list goes to the new adapter; later pages are added
				// through addDataList.
				hotShopAdapter = new HotShopAdapter(this, hot_shop_map.ShopInfoList);
				pro_listview.setAdapter(hotShopAdapter);
				// hasMore is true only while currentPage is below TotalPage; for example, page 2
				// of 3 allows one more load.
				hasMore = currentPage >= hot_shop_map.Page.TotalPage ? false: true;
			} else {
				hotShopAdapter.addDataList(hot_shop_map.ShopInfoList);
				hasMore = currentPage >= hot_shop_map.Page.TotalPage ? false: true;
				if (!hasMore) {
					pro_listview.getFooterView().hide();
				} else {
					pro_listview.getFooterView().show();
				}
			}
		} else {
			ToastUtils.showToastShort(ShopListActivity.this, "没有查到相关数据");
		}
	}
	/**
	 * 热门店铺的适配器
	 */
	public class HotShopAdapter extends SimpleAdapter<HotShopBean.ShopInfoBean> {
		ViewHolder vh;

		public HotShopAdapter(Context context,ArrayList<HotShopBean.ShopInfoBean> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate( R.layout.item_home_more_shop, null, false);
				vh = new ViewHolder();
				vh.iv_shop_icon = (ImageView) convertView.findViewById(R.id.iv_shop_icon);
				vh.tv_shop_info = (TextView) convertView.findViewById(R.id.tv_shop_info);
				vh.tv_shop_info_desc = (TextView) convertView.findViewById(R.id.tv_shop_info_desc);
				vh.rl_shop=(RelativeLayout)convertView.findViewById(R.id.rl_shop);
				convertView.setTag(vh);
			} else {
				vh = (HotShopAdapter.ViewHolder) convertView.getTag();
			}

			// A ShopID of 0 shows the bundled placeholder as the background instead of loading an
			// image by ShopImageID.
			if (mDataList.get(position).ShopID == 0) {
				vh.iv_shop_icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.lianduan));
			} else {
				MmqUtils.displayImageById(mContext, mDataList.get(position).ShopImageID,vh.iv_shop_icon);
			}

			vh.tv_shop_info.setText(mDataList.get(position).ShopName);
			vh.tv_shop_info_desc.setText(mDataList.get(position).Description);
			// The listener is set again on every bind, so a recycled row opens the shop at its
			// current position.
			vh.rl_shop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopListActivity.this, ShopInfoActivity.class);	
					intent.putExtra("SHOPID", mDataList.get(position).ShopID);
					intent.putExtra("SHOPNAME", mDataList.get(position).ShopName);
					intent.putExtra("SHOPIMAGE", mDataList.get(position).ShopImageID);
					intent.putExtra("SHOPDESC", mDataList.get(position).Bulletin);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			ImageView iv_shop_icon;
			TextView tv_shop_info;
			TextView tv_shop_info_desc;
			RelativeLayout rl_shop;
		}
	}
}
