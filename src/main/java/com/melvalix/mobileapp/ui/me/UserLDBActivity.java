/*
 * Shows the signed-in user's points-coin bill list under a balance header, paged by
 * pull-to-refresh and load-more. loadLdbData posts the page request. processLdbData then uses
 * isClearData and isAddData to decide whether the page replaces or extends the adapter's list, and
 * afterwards updates the balance text and hasMore. LdbAdapter keeps only bills with a nonzero
 * income or expense, so it can hold fewer rows than the server returned. The first load relies on
 * the adapter constructor to take the first page, which is why isAddData starts false.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bingoogolapple.refreshlayout.widget.ZListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.LDBBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 用户币账单
 * 
 */
public class UserLDBActivity extends BaseActivity {

	private String TAG=UserLDBActivity.class.getSimpleName();
	private TextView tv_my_ldb;
	private ZListView zlv_my_ldb;

	/**
	 * Page to request; load-more increments it and a failed request steps it back by one.
	 */
	private int currentpage=1;
	private LdbAdapter ldbAdapter;
	/**
	 * processLdbData consumes and resets both flags, so each request must set the ones it needs
	 * before loading.
	 */
	private boolean isAddData = false;
	private boolean isClearData = false;
	/**
	 * Starts false, so a load-more before the first successful response only shows the no-more
	 * toast.
	 */
	private boolean hasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_user_ldb, null);
		addBodyView(view);
		setBaseTitle("积分币");

		tv_my_ldb = (TextView) view.findViewById(R.id.tv_my_ldb);
		zlv_my_ldb = (ZListView) view.findViewById(R.id.zlv_my_ldb);
		zlv_my_ldb.setPullLoadEnable(true);
		zlv_my_ldb.setPullRefreshEnable(true);
		zlv_my_ldb.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentpage = 1;
				isClearData = true;
				// Both flags are set so the page first clears the list and then adds the fresh
				// rows. If the adapter does not exist yet, the constructor fills it, and the
				// clear-then-add still leaves a single copy.
				isAddData = true;
				loadLdbData();
				zlv_my_ldb.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				if (hasMore) {
					currentpage++;
					isAddData = true;
					loadLdbData();
					
				} else {
					ToastUtils.showToastShort(UserLDBActivity.this, "没有更多数据");
				}
				zlv_my_ldb.stopLoadMore();
			}
		});
		loadLdbData();

	}

	private void loadLdbData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("BeginDateTime", "2015/12/1");
		params.put("BillType", 7);
		params.put("CurrentPage", currentpage);
		params.put("EndDateTime", "2050/12/20");
		params.put("OwnerId", Const.loginInfo.get_id());
		params.put("OwnerType", 1);
		// Fixed at 100 rows per page instead of the shared page size.
		params.put("PageSize", 100);
		params.put("SecureBase", MmqUtils.getBaseSecure("获取用户积分币", "获取用户积分币"));

		NetUtils.postRequest("https://api-points.shop.example/Bill/Bill.GetShopUserBillList", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				ProgressUtils.createProgress(UserLDBActivity.this);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e(TAG, responseInfo.result);
				processLdbData(responseInfo.result);
				ProgressUtils.stopDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, msg);
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again.
				if (currentpage > 1) {
					currentpage--;
				}
				ToastUtils.showToastShort(UserLDBActivity.this, "未查到相关数据");
				ProgressUtils.stopDialog();
			}
		});

	}

	protected void processLdbData(String result) {
		LDBBean ldbBean = JSONUtils.jsonToBean(result, LDBBean.class);
		// Processing stops here on a null bean or a null or empty list. The list is emptied only
		// when a refresh asked for clearing, and paging is turned off in every case.
		if (ldbBean == null||ldbBean.LDBShopUserBillList==null||ldbBean.LDBShopUserBillList.size()<=0) {
			if (isClearData && ldbAdapter != null) {
				ldbAdapter.clear();
				ldbAdapter.notifyDataSetChanged();
			}
			isClearData = false;
			isAddData = false;
			hasMore = false;
			ToastUtils.showToastShort(UserLDBActivity.this, "未查到相关数据");
			return;
		}

		// On the first success the constructor filters and stores the page; isAddData is false
		// then, so the same rows are not added a second time.
		if (ldbAdapter == null) {
			ldbAdapter = new LdbAdapter(this, ldbBean.LDBShopUserBillList);
			zlv_my_ldb.setAdapter(ldbAdapter);
		}
		if (isClearData) {
			ldbAdapter.clear();
			isClearData = false;
		}
		if (isAddData) {
			ldbAdapter.addDataList(ldbBean.LDBShopUserBillList);
			isAddData = false;
		}

		// The balance comes from the first retained row, truncated to int; with no rows, for
		// example when every bill had zero in and out, it shows 0.
		if (ldbAdapter.mLDBDataList.size() > 0) {
			tv_my_ldb.setText("积分币:"+(int)ldbAdapter.mLDBDataList.get(0).LDBBalance);
		}else{
			tv_my_ldb.setText("积分币:"+0);
		}

		// For example, currentpage 1 with TotalPage 1 turns load-more off and hides the footer.
		hasMore = currentpage < ldbBean.TotalPage;
		if (!hasMore) {
			zlv_my_ldb.getFooterView().hide();
		} else {
			zlv_my_ldb.getFooterView().show();
		}
	}

	/**
	 * 账单适配器，只保留有收入或支出的记录
	 * 
	 */
	public class LdbAdapter extends BaseAdapter {

		/**
		 * A bill enters this list only when its LDBIn or LDBOut is nonzero; the constructor,
		 * setDataList and addDataList all apply that filter.
		 */
		public ArrayList<LDBBean.LDBShopUserBills> mLDBDataList = new ArrayList<LDBBean.LDBShopUserBills>();
		public Context mContext;
		protected LayoutInflater inflater;
		private ViewHolder vh;

		public LdbAdapter(Context context, ArrayList<LDBBean.LDBShopUserBills> dataList) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).LDBIn != 0 || dataList.get(i).LDBOut != 0) {
					mLDBDataList.add(dataList.get(i));
				}
			}
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mLDBDataList == null ? 0 : mLDBDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLDBDataList.size() < 0 ? null : mLDBDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clear() {
			if (mLDBDataList != null) {
				mLDBDataList.clear();
			}
		}

		/**
		 * Appends the filtered rows to the current list without clearing it, then refreshes the
		 * view.
		 */
		public void setDataList(ArrayList<LDBBean.LDBShopUserBills> dataList) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).LDBIn != 0 || dataList.get(i).LDBOut != 0) {
					mLDBDataList.add(dataList.get(i));
				}
			}
			notifyDataSetChanged();
		}

		public void addDataList(ArrayList<LDBBean.LDBShopUserBills> dataList) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).LDBIn != 0 || dataList.get(i).LDBOut != 0) {
					mLDBDataList.add(dataList.get(i));
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LDBBean.LDBShopUserBills mldbShopUserBills = mLDBDataList.get(position);
			if (convertView == null) {
				vh = new ViewHolder();
				// Passing the parent with attachToRoot false gives the row the ListView's layout
				// params without attaching it.
				convertView = inflater.inflate(R.layout.item_user_ldb, parent, false);

				vh.ll_ldb_in = (LinearLayout) convertView.findViewById(R.id.ll_ldb_in);
				vh.ll_ldb_out = (LinearLayout) convertView.findViewById(R.id.ll_ldb_out);
				vh.tv_ldb_num_in = (TextView) convertView.findViewById(R.id.tv_ldb_num_in);
				vh.tv_ldb_num_out = (TextView) convertView.findViewById(R.id.tv_ldb_num_out);
				vh.tv_ldb_create_date = (TextView) convertView.findViewById(R.id.tv_ldb_create_date);
				vh.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_order_num.setText("订单号:" + mldbShopUserBills.OrderNo);
			vh.tv_ldb_create_date.setText(mldbShopUserBills.CreateTime);

			
			// Each branch sets the visibility of both sections, because a recycled row keeps the
			// state of the row it last showed. When both amounts are positive both sections show,
			// and when both are zero both are hidden. Otherwise only the positive side shows; for
			// example, in 5 and out 0 shows the income section with 5个.
			if(mldbShopUserBills.LDBIn > 0 && mldbShopUserBills.LDBOut > 0){
				vh.ll_ldb_in.setVisibility(View.VISIBLE);
				vh.ll_ldb_out.setVisibility(View.VISIBLE);
				vh.tv_ldb_num_in.setText((int) mldbShopUserBills.LDBIn + "个");
				vh.tv_ldb_num_out.setText((int) mldbShopUserBills.LDBOut + "个");
			}else if(mldbShopUserBills.LDBIn == 0 && mldbShopUserBills.LDBOut ==0 ){
				vh.ll_ldb_out.setVisibility(View.GONE);
				  vh.ll_ldb_in.setVisibility(View.GONE);
			}else{
				if (mldbShopUserBills.LDBIn > 0) {
					vh.ll_ldb_in.setVisibility(View.VISIBLE);
					vh.ll_ldb_out.setVisibility(View.GONE);
					vh.tv_ldb_num_in.setText((int) mldbShopUserBills.LDBIn + "个");
				}
				if (mldbShopUserBills.LDBOut > 0) {
					vh.ll_ldb_in.setVisibility(View.GONE);
					vh.ll_ldb_out.setVisibility(View.VISIBLE);
					vh.tv_ldb_num_out.setText((int) mldbShopUserBills.LDBOut + "个");
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public LinearLayout ll_ldb_in;
			public LinearLayout ll_ldb_out;
			public TextView tv_ldb_num_in;
			public TextView tv_ldb_num_out;
			public TextView tv_ldb_create_date;
			public TextView tv_order_num;

		}

		public String processDateTime(String createTime) {
			String datetime = "";
			if (createTime != null && !TextUtils.isEmpty(createTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(createTime);
				datetime = sdf.format(date);
			}
			return datetime;
		}
	}
}
