/*
 * Drives the home screen: a pull-to-refresh product list whose header holds a rotating advert
 * pager, shortcut links, a large-benefit pager and a hot-shop pager. A HomePresenterImpl fetches
 * each block and hands the raw result back through the IHomeView setters, while the two public
 * clear flags and the presenter's currentPage decide whether a response replaces or appends to
 * what is shown. Reloads start from a pull-down, from onResume when a block is still empty, and
 * from an EventBus default-address change. Advert taps and scanned codes are routed by splitting a
 * URL on "/" and looking for "products" or "searchs" segments through hasString, which records the
 * match position in the shared index field.
 */
package com.melvalix.mobileapp.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bingoogolapple.refreshlayout.widget.ZListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AdvertBean;
import com.melvalix.mobileapp.bean.ChannelInfoBean;
import com.melvalix.mobileapp.bean.HomeAddress;
import com.melvalix.mobileapp.bean.HotShopBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.category.ProductListActivity;
import com.melvalix.mobileapp.ui.home.presenter.impl.HomePresenterImpl;
import com.melvalix.mobileapp.ui.home.view.IHomeView;
import com.melvalix.mobileapp.ui.view.LoopViewPager;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, IHomeView {
	private String TAG = HomeFragment.class.getSimpleName();
	private View view;// 头布局
	private TextView txt_beverage_stock;// 饮料现货
	private TextView txt_more_stock;// 更多尖货
	private TextView txt_hot_sell, txt_liquor_stock, txt_seller_recommend;// 酒库
	/**
	 * Raised before a first-page reload; the next parsed recommendation response clears the
	 * adapter once and lowers it again, so later pages append instead of replacing.
	 */
	public boolean isClearChannelData = false; // 清空频道数据
	/**
	 * Same role for the advert pager, but it is only consumed when a pager adapter already exists
	 * and the response holds two or more adverts.
	 */
	public boolean isClearLoopData = false; // 清空循环广告数据
	private LoopViewPager home_view_pager;// 轮播控件
	private ImageView img_home_view_pager;// 只有一张图片时显示的imageView
	private LoopViewAdapter loopViewAdapter;
	/**
	 * Root view returned from onCreateView and holding the list; view above is the list header
	 * holding everything else.
	 */
	private View recycleView;// 首页显示的上商品区域
	private ZListView home_recyclerview_recommend_commodities;// 显示商品的ListView
	private ChannelProDataAdapter channelProDataAdapter;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Set by setRecommendCommodityData from currentPage against TotalPage and read by onLoadMore
	 * to decide whether to ask for another page.
	 */
	private boolean hasMore;// 是否有更多商品
	/**
	 * Single shared fragment handed out by getInstance; once set it is reused for every later
	 * call.
	 */
	private static HomeFragment instance = null;
	public MainActivity activity;
	private ArrayList<View> dotLists; // 点集合
	private LinearLayout ll_group_indicator; // 容器
	private AdvertBean advertBean;
	/**
	 * Written only by hasString when it finds a match and read right after by the caller to offset
	 * into the same array; a failed search leaves the old value.
	 */
	private int index;
	private HomePresenterImpl homePresenterImpl;
	/**
	 * Null until a hot-shop response parses, and onResume refetches while it is null; a response
	 * that fails to parse sets it back to null.
	 */
	private HotShopBean hot_shop_map;// 热门商铺集合
	private HotShopAdapter hotShopAdapter;

	/**
	 * 拨打电话
	 */
	private RelativeLayout rl_dail;
	private ViewPager rv_hot_shop;
	private TextView more_shop;
	private Button btn_dial;
	private ViewPager vp_hugeBenifit;
	private AdvertBean advertBeanHugeBenifit;

	/**
	 * 返回一个HomeFragment
	 */
	public static HomeFragment getInstance(String text) {
		// Only the first call creates the fragment and stores text under SHOW_TEXT; later calls
		// return the same object and ignore their argument.
		if (instance == null) {
			instance = new HomeFragment();
			Bundle bundle = new Bundle();
			bundle.putString(SHOW_TEXT, text);
			instance.setArguments(bundle);
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a MainActivity, whose toolbar
		// views onCreateView uses.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recycleView = inflater.inflate(R.layout.fragment_home_new, container, false);
		// The header is inflated with no parent, so it gets no layout params from a container
		// before being added to the list.
		view = inflater.inflate(R.layout.fragment_home, null);
		// Created before the list listener and before onResume, both of which call it.
		homePresenterImpl = new HomePresenterImpl(this);
		// Must follow both inflations, since it looks up views in the root and in the header.
		initView();

		/**
		 * 加载促销信息
		 */
		initAlertMess();

		home_recyclerview_recommend_commodities.setDivider(null);
		// Routes a tap on a rotating advert by its URL: the brand-list value switches MainActivity
		// to the category tab, and other values follow the rules below.
		home_view_pager.setPagerClickCallBack(new LoopViewPager.PagerClickCallBack() {

			@Override
			public void pagerClick(int postion) {

				LogUtil.e(TAG, advertBean.AdvertItemList.get(postion).URL);
				if (advertBean.AdvertItemList.get(postion).URL.equals("品牌列表")) {
					activity.change("category");
				} else {
					Intent intent_common = new Intent();
					// Values of ten characters or fewer are not split; they go to toProList as the
					// fourth argument with "0" as the third, so "abc" becomes toProList(activity,
					// "product", "0", "abc").
					if (advertBean.AdvertItemList.get(postion).URL.length() > 10) {
						String[] strs = advertBean.AdvertItemList.get(postion).URL.split("/");
						if (hasString(strs, "products")) {
							// A "products" segment anywhere wins over "searchs"; the last segment
							// is passed on, so ".../products/123" opens "123".
							MmqUtils.toProductDetail(activity, strs[strs.length - 1]);
						} else if (hasString(strs, "searchs") && index + 2 < strs.length) {
							// hasString stores the position of "searchs" in index, so this reads
							// the two segments after it, passing the second one before the first.
							// For "a/searchs/X/Y", index is 1, so "Y" goes in as the third
							// argument and "X" as the fourth. Without two segments after it, the URL
							// opens in the web page screen.
							MmqUtils.toProList(activity, "product", strs[index + 2], strs[index + 1]);
						} else {
							intent_common.setClass(getActivity(), ShopHugeBenefitActionActivity.class);
							intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent_common.putExtra("URL", advertBean.AdvertItemList.get(postion).URL);
							startActivity(intent_common);
						}
					} else {
						MmqUtils.toProList(activity, "product", "0", advertBean.AdvertItemList.get(postion).URL);
					}
				}

			}
		});
		// 要把ChannelProDataAdapter加入到home_recyclerview_recommend_commodities中
		channelProDataAdapter = new ChannelProDataAdapter(activity, null);

		home_recyclerview_recommend_commodities.setAdapter(channelProDataAdapter);
		home_recyclerview_recommend_commodities.addHeaderView(view);
		home_recyclerview_recommend_commodities.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clears the rows at once, resets to page one and raises both clear flags so the
				// four incoming blocks replace what is shown; stopRefresh runs straight after the
				// requests are made.
				if (channelProDataAdapter != null && channelProDataAdapter.mProList != null) {
					channelProDataAdapter.clear();
				}
				homePresenterImpl.currentPage = 1;
				isClearLoopData = true;
				isClearChannelData = true;
				homePresenterImpl.getRecommendCommodityData();
				homePresenterImpl.getLoopData();

				homePresenterImpl.getHugeData();
				homePresenterImpl.getHotShopData();

				home_recyclerview_recommend_commodities.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Example: currentPage 2 of TotalPage 3 gives hasMore true, so page 3 is
				// requested; once it arrives 3 >= 3 sets hasMore false and the next pull only
				// shows the toast.
				if (hasMore) {
					homePresenterImpl.currentPage++;
					homePresenterImpl.getRecommendCommodityData();
				} else {
					ToastUtils.showToastShort(activity, "没有更多数据");
					home_recyclerview_recommend_commodities.setFooterDividersEnabled(false);
				}
				home_recyclerview_recommend_commodities.stopLoadMore();

			}
		});

		// 是否加载更多
		home_recyclerview_recommend_commodities.setPullLoadEnable(true);

		// These toolbar views live in MainActivity, so their clicks also arrive in this fragment's
		// onClick.
		activity.tv_qr.setOnClickListener(this);
		activity.iv_city_select.setOnClickListener(this);
		img_home_view_pager.setOnClickListener(this);
		activity.tv_pro_search.setOnClickListener(this);
		rl_dail.setOnClickListener(this);
		more_shop.setOnClickListener(this);
		btn_dial.setOnClickListener(this);
		txt_hot_sell.setOnClickListener(this);
		txt_liquor_stock.setOnClickListener(this);
		txt_beverage_stock.setOnClickListener(this);
		txt_more_stock.setOnClickListener(this);
		txt_seller_recommend.setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so address-change events arrive while the
		// fragment exists. A view made again for the same fragment finds it registered already.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return recycleView;
	}

	/***
	 * 加载促销信息
	 */
	private void initAlertMess() {
		// Reads the district code of Const.mDefaultAddress, so a default address with a district
		// must be set before the view is created.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("SaleCode", Const.mDefaultAddress.District.Code);
		hashMap.put("SecureBaseData", MmqUtils.getBaseSecure("请求提示内容", "请求提示内容"));
		NetUtils.postRequest("https://api.example/Rebate/Rebate.Mess.Get", hashMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The progress dialog opened here is closed in both onSuccess and onFailure.
				ProgressUtils.createProgress(getActivity());
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				if (responseInfo.result != null) {
					AlertMess alertMess = JSONUtils.jsonToBean(responseInfo.result, AlertMess.class);
					// Only a parsed reply with IsTrue equal to 1 shows a dialog, whose text is
					// ObjectMess and whose close button has no listener.
					if (alertMess != null && alertMess.IsTrue == 1) {
						MMQDialog.Builder builder = new MMQDialog.Builder(getActivity());
						builder.setTitle("提示");
						builder.setMessage(alertMess.ObjectMess);
						builder.setLeftButton("关闭", null);
						builder.show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.stopDialog();
			}
		});
	}

	/**
	 * Shape the alert reply is parsed into by JSONUtils.jsonToBean.
	 */
	class AlertMess {
		private String ErrorMess;
		private String ObjectMess;
		private int IsTrue;
	}

	/**
	 * Filled by processFile, one file name per line: ".txt" names in sb_txt, all other names in
	 * sb_other.
	 */
	StringBuffer sb_txt = new StringBuffer();
	StringBuffer sb_other = new StringBuffer();

	/**
	 * 遍历目录下的文件
	 * 
	 * @param file
	 */
	private void processFile(File file) {
		// Walks a directory tree depth first, recursing into each subdirectory; entries that are
		// neither files nor directories are skipped.
		if (file.isDirectory()) {
			File[] f = file.listFiles();
			for (File f1 : f)
				processFile(f1);
		} else if (file.isFile()) {
			if (file.getName().endsWith(".txt")) {
				sb_txt.append(file.getName() + "\n");
			} else {
				sb_other.append(file.getName() + "\n");
			}
		}
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		// The list lives in the root layout; every other view is looked up in the header.
		home_recyclerview_recommend_commodities = (ZListView) recycleView.findViewById(R.id.pro_listview);
		home_view_pager = (LoopViewPager) view.findViewById(R.id.home_view_pager);

		img_home_view_pager = (ImageView) view.findViewById(R.id.img_home_view_pager);
		txt_hot_sell = (TextView) view.findViewById(R.id.txt_hot_sell);
		txt_liquor_stock = (TextView) view.findViewById(R.id.txt_liquor_stock);
		txt_beverage_stock = (TextView) view.findViewById(R.id.txt_beverage_stock);
		txt_more_stock = (TextView) view.findViewById(R.id.txt_more_stock);
		txt_seller_recommend = (TextView) view.findViewById(R.id.txt_seller_recommend);
		ll_group_indicator = (LinearLayout) view.findViewById(R.id.ll_group_indicator);
		/**
		 * 拨打电话
		 */
		rl_dail = (RelativeLayout) view.findViewById(R.id.rl_dail);
		rv_hot_shop = (ViewPager) view.findViewById(R.id.rv_hot_shop);
		more_shop = (TextView) view.findViewById(R.id.more_shop);
		btn_dial = (Button) view.findViewById(R.id.btn_dial);
		vp_hugeBenifit = (ViewPager) view.findViewById(R.id.vp_hugeBenifit);
	}

	/**
	 * 添加页数
	 */
	private void addLoopDot(ArrayList<AdvertBean.AdvertItemBean> advertItemList) {
		// Rebuilds the indicator row from scratch: old dots are removed and one dot per advert is
		// added, so three adverts give three dots with only the first using dot_focus.
		dotLists = new ArrayList<>();
		ll_group_indicator.removeAllViews();
		for (int i = 0; i < advertItemList.size(); i++) {
			View view = new View(activity);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// These sizes and the margins below are raw pixels, not density-scaled units.
			params.width = 10;
			params.height = 10;

			params.setMargins(5, 0, 5, 0);
			view.setLayoutParams(params);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focus);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLists.add(view);
			ll_group_indicator.addView(view);
		}
	}

	@Override
	public void onClick(View v) {

		// Both intents are built up front; each case below uses at most one of them.
		Intent intent_common = new Intent();
		Intent intent = new Intent(getActivity(), ProductListActivity.class);

		switch (v.getId()) {
		case R.id.tv_qr:
			// 打开扫描界面扫描条形码或二维码
			intent_common.setClass(getActivity(), CaptureActivity.class);
			intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The scan comes back through onActivityResult under this request code.
			startActivityForResult(intent_common, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.tv_pro_search:
			intent.putExtra("come_from", "search");
			startActivity(intent);
			break;

		case R.id.img_home_view_pager:

			// The single-image view routes the first advert with the same rules as the pager
			// click; with no adverts loaded it only shows a loading toast.
			if (advertBean != null && advertBean.AdvertItemList != null && advertBean.AdvertItemList.size() > 0) {

				if (advertBean.AdvertItemList.get(0).URL.equals("品牌列表")) {
					activity.change("category");
				} else {
					if (advertBean.AdvertItemList.get(0).URL.length() > 10) {
						String[] strs = advertBean.AdvertItemList.get(0).URL.split("/");
						if (hasString(strs, "products")) {
							MmqUtils.toProductDetail(activity, strs[strs.length - 1]);
						} else if (hasString(strs, "searchs") && index + 2 < strs.length) {
							MmqUtils.toProList(activity, "product", strs[index + 2], strs[index + 1]);
						} else {
							intent_common.setClass(getActivity(), ShopHugeBenefitActionActivity.class);
							intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent_common.putExtra("URL", advertBean.AdvertItemList.get(0).URL);
							startActivity(intent_common);
						}

					} else {
						MmqUtils.toProList(activity, "product", "0", advertBean.AdvertItemList.get(0).URL);
					}
				}

			} else {
				ToastUtils.showToastShort(activity, "努力加载中");
			}
			break;
		case R.id.txt_hot_sell:// 热销爆款

			// Each shortcut opens ProductListActivity: "channel" entries pass a fixed channel id,
			// "product" entries a category id taken from Key.
			intent.putExtra("channel_id", "561e1014f58eb619ac1bc0ab");
			intent.putExtra("come_from", "channel");
			startActivity(intent);
			break;
		case R.id.txt_liquor_stock:// 名酒现货
			intent.putExtra("come_from", "product");
			intent.putExtra("category_id", String.valueOf(Key.LIQUORSTOCK));
			startActivity(intent);
			break;
		case R.id.txt_beverage_stock:// 饮料现货
			intent.putExtra("come_from", "product");
			intent.putExtra("category_id", String.valueOf(Key.BEVERAGE));
			startActivity(intent);
			break;
		case R.id.txt_more_stock:// 更多尖货
			intent.putExtra("channel_id", "562734D0F58EB61AF4FC907B");
			intent.putExtra("come_from", "channel");
			startActivity(intent);
			break;
		case R.id.txt_seller_recommend:// 酒库推荐
			intent.putExtra("channel_id", "561e1033f58eb619ac1bc0ae");
			intent.putExtra("come_from", "channel");
			startActivity(intent);
			break;

		case R.id.more_shop:
			intent_common.setClass(getActivity(), ShopListActivity.class);
			intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_common);
			break;
		case R.id.btn_dial:
		// Both dial views open the same confirm dialog; the call starts only from its right
		// button.
		case R.id.rl_dail:
			final MMQDialog.Builder mmqDialogBuild = new MMQDialog.Builder(getActivity());
			mmqDialogBuild.setTitle("123-4567-8900");
			mmqDialogBuild.setLeftButton("取消", null);
			mmqDialogBuild.setRightButton("呼叫", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					/**
					 * Intent.ACTION_CALL 这个需要添加权限
					 * <uses-permission android:name="android.permission.CALL_PHONE" />
					 * 
					 * Intent.ACTION_DIAL 这个不需要添加权限
					 */
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12345678900"));
					startActivity(intent);

				}
			});
			mmqDialogBuild.show();
			mmqDialogBuild.showMessage(false);
			mmqDialogBuild.setFontSize(28);

			break;

		default:
			break;
		}
	}

	String splitHomeAddress(HomeAddress mHomeAddress) {
		// Keeps the text before the first "市", so "A市B" gives "A"; a name without it comes back
		// whole.
		return mHomeAddress.getName().split("市")[0];
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == Key.RESULT_OK_CODE) {
				// With an OK result, data must carry extras holding "result"; an empty result is
				// ignored silently.
				Bundle bundle = data.getExtras();
				// 扫描到的内容
				String result = bundle.getString("result");
				if (!TextUtils.isEmpty(result)) {
					String[] strs = result.split("/");
					// The segment third from the end must be "products"; "h/products/9/7" splits
					// into four parts, strs[1] matches, and "7" is opened.
					if (strs.length >= 3 && strs[strs.length - 3].equals("products")) {
						MmqUtils.toProductDetail(activity, strs[strs.length - 1]);
					} else {
						ToastUtils.showToastShort(activity, "无效二维码");
					}
				}
			}
			break;
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		// Refetches only blocks that are still empty; since loopViewAdapter is built only for two
		// or more adverts, zero or one advert makes every resume request the loop and
		// large-benefit data again.
		if (channelProDataAdapter == null || channelProDataAdapter.getCount() <= 0) {
			homePresenterImpl.getRecommendCommodityData();
		}
		if (loopViewAdapter == null) {
			homePresenterImpl.getLoopData();
			homePresenterImpl.getHugeData();
		}
		if (hot_shop_map == null) {
			homePresenterImpl.getHotShopData();
		}
	}

	/**
	 * 添加地址成功 请求更新数据
	 */
	public void onRefreshProOnDefaultAddr() {

		// Like a pull-down refresh, but rows are not cleared up front; they are replaced when the
		// first response arrives through the clear flag.
		isClearChannelData = true;
		isClearLoopData = true;
		homePresenterImpl.currentPage = 1;
		homePresenterImpl.getRecommendCommodityData();
		homePresenterImpl.getLoopData();
		homePresenterImpl.getHugeData();
		homePresenterImpl.getHotShopData();
	}

	/**
	 * 接收到更改默认地址消息，刷新数据
	 * 
	 * @param defaultAddressChanged
	 */
	public void onEventMainThread(DefaultAddressChanged defaultAddressChanged) {
		// Events whose isChange is false are ignored.
		if (defaultAddressChanged.isChange()) {
			onRefreshProOnDefaultAddr();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void showDailDialog(String num) {
	}

	@Override
	public void showToast(String msg) {
		ToastUtils.showToastShort(activity, msg);
	}

	public static final String SHOW_TEXT = "show_text";

	/**
	 * 查找目标字符串，找到时记下其下标到index
	 */
	private <T> boolean hasString(T[] strs, String target) {
		// Returns on the first exact match only, checking length before equals and skipping
		// elements that are not Strings; ["a", "searchs", "b"] sets index to 1 and returns true.
		boolean value = false;
		int strLength = target.length();
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] instanceof String) {
				if (((String) strs[i]).length() == strLength) {
					if (((String) strs[i]).equals(target)) {
						index = i;
						value = true;
						break;
					}
				}
			}
		}
		return value;
	}

	/**
	 * 设置头布局的循环轮播
	 * 
	 * @param result
	 */
	@Override
	public void setLoopData(String result) {
		// Chooses a layout by advert count: none or unparseable shows a failure image, one shows a
		// static image, two or more run the pager; a null bean here also makes image taps show the
		// loading toast.
		advertBean = JSONUtils.jsonToBean(result, AdvertBean.class);
		// 没有轮播图所做处理
		if (advertBean == null || advertBean.AdvertItemList == null || advertBean.AdvertItemList.size() == 0) {
			home_view_pager.setVisibility(View.GONE);
			ll_group_indicator.setVisibility(View.GONE);
			img_home_view_pager.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_viewpage_load_fail);
			img_home_view_pager.setImageBitmap(bitmap);
		}
		// 不轮播的逻辑处理
		else if (advertBean != null && advertBean.AdvertItemList != null && advertBean.AdvertItemList.size() == 1) {
			home_view_pager.setVisibility(View.GONE);
			ll_group_indicator.setVisibility(View.GONE);
			img_home_view_pager.setVisibility(View.VISIBLE);
			img_home_view_pager.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
			// The single advert's image is loaded by URL; taps on it go through onClick for
			// img_home_view_pager.
			MmqUtils.displayImageByUrl(activity, advertBean.AdvertItemList.get(0).ImageUrl, img_home_view_pager);
		} else {
			home_view_pager.setVisibility(View.VISIBLE);
			ll_group_indicator.setVisibility(View.VISIBLE);
			img_home_view_pager.setVisibility(View.GONE);
			if (loopViewAdapter != null) {
				// A raised flag is lowered only when an adapter exists, so with no adapter yet it
				// stays raised for a later response.
				if (isClearLoopData) {
					loopViewAdapter.clearDataList();
					isClearLoopData = false;
				}
			}
			addLoopDot(advertBean.AdvertItemList);
			if (loopViewAdapter == null) {
				loopViewAdapter = new LoopViewAdapter(getActivity(), advertBean.AdvertItemList);
				home_view_pager.setAdapter(loopViewAdapter);
				home_view_pager.setDotList(dotLists);
			} else {
				// A fresh adapter replaces the old one, and the pager is told through
				// refreshImgeTimeTask and refreshDotList rather than setAdapter.
				loopViewAdapter = null;
				loopViewAdapter = new LoopViewAdapter(getActivity(), advertBean.AdvertItemList);
				home_view_pager.refreshImgeTimeTask(loopViewAdapter);
				home_view_pager.refreshDotList(dotLists);
			}
		}
	}

	/**
	 * 酒库热门
	 */
	@SuppressLint("NewApi")
	@Override
	public void setHugeData(String result) {
		// A null result leaves the pager as it was; an unparseable reply or an empty list shows
		// the failure background, and each non-empty list gets a new adapter.
		if (result != null) {
			advertBeanHugeBenifit = JSONUtils.jsonToBean(result, AdvertBean.class);

			if (advertBeanHugeBenifit != null && advertBeanHugeBenifit.AdvertItemList != null) {
				if (advertBeanHugeBenifit.AdvertItemList.size() > 0) {
					HugeBenefitAdapter hugeBenefitAdapter = new HugeBenefitAdapter(activity, advertBeanHugeBenifit.AdvertItemList);

					vp_hugeBenifit.setAdapter(hugeBenefitAdapter);
				} else {
					vp_hugeBenifit.setBackground(getResources().getDrawable(R.drawable.home_hugebinifit_load_fail));
				}
			} else {
				vp_hugeBenifit.setBackground(getResources().getDrawable(R.drawable.home_hugebinifit_load_fail));
			}
		}

	}

	/**
	 * 热门商铺
	 * 
	 * @param result
	 */
	@Override
	public void setHotShopData(String result) {
		hot_shop_map = JSONUtils.jsonToBean(result, HotShopBean.class);
		// A reply with no shops keeps the previous adapter, yet a non-null bean still stops
		// onResume from refetching.
		if (hot_shop_map != null && hot_shop_map.ShopInfoList != null && hot_shop_map.ShopInfoList.size() > 0) {
			hotShopAdapter = new HotShopAdapter(activity, hot_shop_map.ShopInfoList);
			rv_hot_shop.setAdapter(hotShopAdapter);
		}
	}

	@Override
	public void setRecommendCommodityData(String result) {
		// Unparseable replies are ignored and leave the clear flag raised; otherwise the rows are
		// cleared at most once per reload before the new page is added.
		ChannelInfoBean channelInfoData = JSONUtils.jsonToBean(result, ChannelInfoBean.class);
		if (channelInfoData != null) {
			if (channelProDataAdapter != null) {
				if (isClearChannelData) {
					channelProDataAdapter.clear();
					isClearChannelData = false;
				}
			}
			if (channelProDataAdapter == null) {
				channelProDataAdapter = new ChannelProDataAdapter(activity, channelInfoData.Item);
				home_recyclerview_recommend_commodities.setAdapter(channelProDataAdapter);
				hasMore = homePresenterImpl.currentPage >= channelInfoData.Page.TotalPage ? false : true;
			} else {
				channelProDataAdapter.addProList(channelInfoData.Item);
				// Example: currentPage 1 with TotalPage 1 gives hasMore false, so the footer is
				// hidden; with TotalPage 4 it stays shown.
				hasMore = homePresenterImpl.currentPage >= channelInfoData.Page.TotalPage ? false : true;
				if (!hasMore) {
					home_recyclerview_recommend_commodities.getFooterView().hide();
				} else {
					home_recyclerview_recommend_commodities.getFooterView().show();
				}
			}
		}
	}

}
