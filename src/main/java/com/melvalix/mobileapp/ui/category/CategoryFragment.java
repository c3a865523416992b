/*
 * Shows a two-pane category browser. The left list has seven fixed names, each paired by index
 * with a numeric ID in categorycodes. The right grid is filled by a server request for the
 * selected ID and the district code of Const.mDefaultAddress. Tapping a left row highlights it,
 * stores its index and reloads the grid, and a DefaultAddressChanged event resets to the first
 * row. Tapping a grid cell opens the product list with the selected ID and the cell's ValueName.
 */
package com.melvalix.mobileapp.ui.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ProCategoryBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类
 */
public class CategoryFragment extends Fragment {
	public String TAG = CategoryFragment.class.getSimpleName();
	// 单例模式
	private static CategoryFragment instance = null;
	// 标志 显示的内容的文字
	public static final String SHOW_TEXT = "show_text";
	@ViewInject(R.id.lv_category_name)
	private ListView lv_category_name;
	@ViewInject(R.id.gv_category_name)
	private GridView gv_category_name;
	private CategoryListAdapter listAdapter;
	private CategoryItemAdapter itemAdapter;
	private ArrayList<ProCategoryBean> categoryDetails;
	/**
	 * Names and codes are parallel arrays, so index 2 shows "饮料" and requests ID 7. They must stay
	 * the same length, because getCount uses the names and loadGridViewData indexes the codes.
	 */
	private String[] categoryNames = { "白酒", "红酒", "饮料", "啤酒", "食品", "黄酒",
			"洋酒" };
	private int categorycodes[] = {3, 5, 7, 4, 1, 41, 6};
	/**
	 * Holds the left index last requested; grid clicks use it to pick the category ID.
	 */
	private int indexPositon = 0;

	/**
	 * Returns one shared instance. showText is applied only on the first call, and later calls get
	 * the existing fragment with its original arguments.
	 */
	public static CategoryFragment getInstance(String showText) {
		if (instance == null) {
			instance = new CategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString(SHOW_TEXT, showText);
			instance.setArguments(bundle);
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category, null);
		// Injection must come before initData, because the @ViewInject fields stay null until it
		// runs.
		ViewUtils.inject(this, v);
		// Registration lets onEventMainThread receive address changes on the main thread;
		// onDestroy removes it.
		EventBus.getDefault().register(this);
		initData();
		// 一进来 加载第一项的子分类
		loadGridViewData(0);
		return v;
	}

	private void initData() {

		listAdapter = new CategoryListAdapter();
		lv_category_name.setAdapter(listAdapter);

		itemAdapter = new CategoryItemAdapter();
		gv_category_name.setAdapter(itemAdapter);

		lv_category_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listAdapter.setClickNum(position);
				listAdapter.notifyDataSetChanged();
				// 点击左边加载右边 来查询右边的分类
				indexPositon = position;
				loadGridViewData(position);
			}
		});

	}

	// 加载右边的内容
	private void loadGridViewData(int index) {
		// The progress dialog is shown in onStart and hidden on both success and failure. A null
		// body leaves the grid as it was.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("AreaCode", Const.mDefaultAddress.District.Code);
		params.put("KeyName", "");
		params.put("CategoryID", categorycodes[index]);

		NetUtils.postRequest(
				"https://apiapp.shop.example/Product/Product.Keyproperty.Category.Get",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						ProgressUtils.createProgress(getActivity());
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressUtils.stopDialog();
						if (responseInfo.result != null) {
							// The parsed list is kept in a field because grid clicks read items
							// from it by position.
							categoryDetails = (ArrayList<ProCategoryBean>) JSONUtils
									.jsonToListClass(responseInfo.result,
											ProCategoryBean.class);

							itemAdapter.setData(categoryDetails);
							itemAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressUtils.stopDialog();
						ToastUtils.showToastLong(getActivity(), "请求失败，请稍后重试");

					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 实时监听选择的地址
	public void onEventMainThread(DefaultAddressChanged ad) {
		// Only events whose isChange() is true reset the selection and reload.
		if (ad.isChange()) {
			listAdapter.setClickNum(0);
			listAdapter.notifyDataSetChanged();
			indexPositon = 0;
			loadGridViewData(0);
		}
	}

	/**
	 * 左侧列表
	 * 
	 */
	private class CategoryListAdapter extends BaseAdapter {
		// 实现点击变色 数组 默认选中第一项
		private int index = 0;

		/**
		 * index is the highlighted row and starts at 0.
		 */
		private void setClickNum(int position) {
			index = position;
		}

		@Override
		public int getCount() {
			return categoryNames.length;
		}

		@Override
		public Object getItem(int position) {
			return categoryNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. The selected row gets red text on gray, and the
			// others get the base color over bg_shape.
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.simple_only_text, null);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_name.setText(categoryNames[position]);

			// 实现点击变色
			if (position == index) {
				tv_name.setTextColor(getResources().getColor(R.color.red));
				tv_name.setBackgroundColor(getResources().getColor(
						R.color.bg_gray));
			} else {
				tv_name.setTextColor(getResources().getColor(
						R.color.base_font_color));
				tv_name.setBackground(getResources().getDrawable(
						R.drawable.bg_shape));

			}
			return v;
		}
	}

	/**
	 * 展示的分类
	 */

	private class CategoryItemAdapter extends BaseAdapter {
		public ArrayList<ProCategoryBean> classifyData = new ArrayList<ProCategoryBean>();

		public CategoryItemAdapter() {

		}

		/**
		 * Null or empty input becomes a fresh empty list, so getCount never sees null and an empty
		 * reply clears the grid.
		 */
		private void setData(ArrayList<ProCategoryBean> categoryDetails) {
			this.classifyData = categoryDetails;
			if (classifyData == null || classifyData.size() <= 0) {
				classifyData = new ArrayList<ProCategoryBean>();
			}
		}

		@Override
		public int getCount() {
			return classifyData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// A recycled cell keeps its Holder in the tag, so findViewById runs once per cell
			// view.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.item_gridview_category, null);
				holder.tv_category_name = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_category_name.setText(classifyData.get(position).ValueName);
			// The listener is set again on every bind so a recycled cell uses its current
			// position. The click combines categorycodes[indexPositon] with categoryDetails at
			// that position.
			holder.tv_category_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击了分类item 跳转
					MmqUtils.toProList(getActivity(), "product",
							categorycodes[indexPositon] + "",
							categoryDetails.get(position).ValueName);

				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the text view of one grid cell for reuse.
	 */
	class Holder {
		public TextView tv_category_name;

	}
}
