/*
 * Shows a paged, pull-to-refresh list of products fetched either by category, brand or keyword, or
 * from a channel, depending on the "come_from" intent extra. onCreate reads the extras and sends
 * the first request. The refresh layout's callbacks reset or advance currentPage and send the same
 * request again. Each response goes to loadProList, which parses the JSON into a bean and either
 * creates the matching ProductAdapter or appends to it. The sort buttons rewrite the orderBy
 * fields and restart at page 1, and the layout button swaps between a vertical list and a
 * two-column grid, all sharing come_fome, currentPage, hasMore, isClearAdapter and the two
 * adapters.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import bingoogolapple.refreshlayout.BGARefreshLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ChannelInfoBean;
import com.melvalix.mobileapp.bean.KeyValue;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.view.DividerGridItemDecoration;
import com.melvalix.mobileapp.ui.view.DividerItemDecoration;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页或者零售更多赋值进入时的显示界面
 *
 */
public class ProductListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
		View.OnClickListener {
	public String TAG = ProductListActivity.class.getSimpleName();
	/** 首页search,product. channel*/
	private String come_fome = "product";
	/**
	 * One-based page sent as CurrentPage. It is reset to 1 by pull-down refresh, sorting and a new
	 * search, raised before each load-more request, and lowered again by either failure callback
	 * when above 1.
	 */
	private int currentPage = 1;
	private String keyWord;
	private String category_ID;
	/**
	 * Brand filter built from the KEY_PROPERTY_VALUE extra under the key "品牌". The search button
	 * sets it to null, and reqProList then replaces it with a fresh KeyValue.
	 */
	private KeyValue keyProp = new KeyValue();
	/**
	 * List sent as KeyProperty; it is cleared before every add, so it holds at most one entry.
	 */
	private ArrayList<KeyValue> keyProps = new ArrayList<>();
	private String channel_ID;
	private String key_property_value;
	private ProductList productList;
	private ChannelInfoBean channelInfoData;
	/**
	 * Stays false until a non-empty product or channel page sets it; while false, load-more shows
	 * a toast and does not request.
	 */
	private boolean hasMore = false;
	private int orderBySaleAcount = 2; // 销量 1 升序，2 降序，0 不参与排序
	private int orderByPrice = 0; // 价格 1 升序，2 降序，0 不参与排序
	/**
	 * Flipped on each price press; starting true makes the first press ascending (1), the next
	 * descending (2).
	 */
	private boolean isPriceDown = true;
	/**
	 * Same toggle for sales; the first press gives 1 (ascending) even though the screen starts
	 * with 2 (descending).
	 */
	private boolean isSaleAcountDown = true;
	private Button btn_sales, btn_price, btn_popularity, btn_more_stock;
	@ViewInject(R.id.category_product_recyclerview_show)
	public RecyclerView category_product_recyclerview_show;

	private LinearLayoutManager linearLayoutManager;
	private View view;
	private Intent intent;
	private ProductAdapter productAdapter;
	private ProductAdapter channelProDataAdapter;
	private ImageView iv_price;
	/**
	 * Set only by pull-down refresh, so the next non-empty response clears the adapter before
	 * appending; an empty response leaves it set.
	 */
	private boolean isClearAdapter = false;
	@ViewInject(R.id.rl_recyclerview_refresh)
	private BGARefreshLayout mRefreshLayout;
	private GridLayoutManager gridLayoutManager;
	private DividerGridItemDecoration gridDividerItemDecoration;
	/**
	 * shopID and isShopSearch come only from a "search" entry; ShopID is sent only when
	 * isShopSearch is true.
	 */
	private int shopID;
	private boolean isShopSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseTitleSearchVisible();
		view = inflater.inflate(R.layout.activity_product_list, null);
		addBodyView(view);

		intent = getIntent();

		// Injection must run before initView, which uses the @ViewInject fields
		// category_product_recyclerview_show and mRefreshLayout.
		ViewUtils.inject(this, view);

		initView();

		if (intent != null) {
			// The extra overwrites the default "product"; if it is missing, come_fome becomes
			// null, no request is sent, and onClick only shows a toast.
			come_fome = intent.getStringExtra("come_from");
			if (come_fome != null && !TextUtils.isEmpty(come_fome)) {
				if (come_fome.equals("product")) {
					category_ID = String.valueOf(intent.getStringExtra("category_id"));
					key_property_value = intent.getStringExtra(Key.KEY_PROPERTY_VALUE);
					if (key_property_value != null && !TextUtils.isEmpty(key_property_value)) {
						// The brand value is sent as a KeyProperty pair with this fixed key.
						keyProp.Key = "品牌";
						keyProp.Value = key_property_value;
					}
					reqProList();
				} else if (come_fome.equals("channel")) {
					channel_ID = intent.getStringExtra("channel_id");
					reqChannelProList();
				}else if (come_fome.equals("search")) {
					// A search entry is turned into "product" so that later refresh, load-more and
					// sorting all use reqProList; category 0 and an empty keyword mean no category
					// or keyword filter is set.
					come_fome = "product";
					category_ID = "0";
					shopID = intent.getIntExtra("shopID", 0);
					isShopSearch = intent.getBooleanExtra("isShopSearch", false);
					keyWord = "";
					reqProList();
				}
			}
		}

		btn_sales.setOnClickListener(this);
		btn_price.setOnClickListener(this);
		btn_popularity.setOnClickListener(this);
		btn_more_stock.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		// Sales starts selected to match the initial orderBySaleAcount of 2.
		btn_sales.setSelected(true);
	}

	private void initView() {
		btn_sales = (Button) view.findViewById(R.id.btn_sales);
		btn_price = (Button) view.findViewById(R.id.btn_price);
		iv_price = (ImageView) view.findViewById(R.id.iv_price);
		// The neutral price icon matches the initial orderByPrice of 0.
		iv_price.setBackgroundDrawable(getResources().getDrawable(R.drawable.price_orderby_none));
		btn_popularity = (Button) view.findViewById(R.id.btn_popularity);
		btn_more_stock = (Button) view.findViewById(R.id.btn_more_stock);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// A two-column grid that is built once and attached only when the layout button switches
		// to grid.
		gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
		category_product_recyclerview_show.setLayoutManager(linearLayoutManager);
		category_product_recyclerview_show.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		// Makes this activity receive the pull-down and load-more callbacks below.
		mRefreshLayout.setDelegate(this);

		// 为BGARefreshLayout 设置头部视图
		mRefreshLayout.setRefreshViewHolder(new BGAMoocStyleRefreshViewHolder(this, true));

	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// 在这里执行下拉刷新逻辑
		currentPage = 1;
		// Only "product" and "channel" are handled here; a search entry was already rewritten to
		// "product" in onCreate.
		if (come_fome != null && !TextUtils.isEmpty(come_fome)) {
			if (come_fome.equals("product")) {
				isClearAdapter = true;
				reqProList();
			} else if (come_fome.equals("channel")) {
				isClearAdapter = true;
				reqChannelProList();
			}
		}
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false tells the refresh layout not to enter its loading-more state.
		if (!hasMore) {
			ToastUtils.showToastShort(this, "已经没有更多数据");
			return false;
		}
		// The page is raised before the request; the failure callbacks give it back.
		currentPage++;
		if (come_fome != null && !TextUtils.isEmpty(come_fome)) {
			if (come_fome.equals("product")) {
				reqProList();
			} else if (come_fome.equals("channel")) {
				reqChannelProList();
			}
		}
		return true;
	}

	/** 获取指定分类或者搜索的商品列表 */
	private void reqProList() {
		// The body nests three maps: Page (number and size), QueryCondition (filters) and
		// SortCondition (the two orderBy values).
		HashMap<String, Object> object = new HashMap<>();

		HashMap<String, Object> objectPage = new HashMap<>();
		HashMap<String, Object> objectQueryCondition = new HashMap<>();
		HashMap<String, Object> objectSortCondition = new HashMap<>();

		HashMap<String, Object> objectFilterDelivery = new HashMap<>();
		HashMap<String, Object> objectXY = new HashMap<>();
		objectPage.put("CurrentPage", currentPage);
		objectPage.put("PageSize", Const.PAGE_SIZE);
		objectXY.put("x", 0);
		objectXY.put("y", 0);
		objectFilterDelivery.put("Distance", 0);
		// Reads the district and city codes from Const.mDefaultAddress, so a default address must
		// be set before this screen loads.
		objectFilterDelivery.put("FilterAreaCode", Const.mDefaultAddress.District.Code);
		objectFilterDelivery.put("XY", objectXY);

		// When keyProp is set with both Key and Value, it becomes the single KeyProperty. When it
		// was nulled by a search, keyProps is emptied and keyProp recreated.
		if (keyProp != null) {
			if (keyProp.Key != null && keyProp.Value != null) {
				keyProps.clear();
				keyProps.add(keyProp);
			}
		} else {
			if (keyProp == null) {
				keyProp = new KeyValue();
			}
			keyProps.clear();
		}

		// An empty filter list is sent as an explicit null rather than an empty list.
		if (keyProps.size() > 0) {
			objectQueryCondition.put("KeyProperty", keyProps);
		} else {
			objectQueryCondition.put("KeyProperty", null);
		}
		objectQueryCondition.put("AreaCode", Const.mDefaultAddress.City.Code);

		// CategoryID falls back to 0 when the id is null or empty; otherwise the string is parsed
		// as an integer.
		if (category_ID != null) {
			if (!TextUtils.isEmpty(category_ID)) {
				objectQueryCondition.put("CategoryID", Integer.valueOf(category_ID));
			} else {
				objectQueryCondition.put("CategoryID", 0);
			}
		} else {
			objectQueryCondition.put("CategoryID", 0);
		}
		objectQueryCondition.put("FilterDelivery", objectFilterDelivery);
		objectQueryCondition.put("Keyword", keyWord);
		objectQueryCondition.put("SaleMode", null);
		objectQueryCondition.put("ShopFolderID", null);
		if (isShopSearch) {
			objectQueryCondition.put("ShopID", shopID);
		} else {
			objectQueryCondition.put("ShopID", null);
		}
		objectQueryCondition.put("ShopType", "1");
		objectQueryCondition.put("UserControl", Const.loginInfo.getUserControl());

		objectSortCondition.put("byPrice", orderByPrice); // 价格排序 1 升序，2 降序，0 不参与排序
		objectSortCondition.put("bySaleAcount", orderBySaleAcount); // 销量 1 升序，2 降序，0 不参与排序

		object.put("Page", objectPage);
		object.put("QueryCondition", objectQueryCondition);
		object.put("SortCondition", objectSortCondition);

		NetUtils.postRequest("https://apiapp.example/Product/Product.Site.List.Get", object,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				ProgressUtils.createProgress(ProductListActivity.this);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body skips parsing, but the dialog and both refresh states are still
				// ended.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					loadProList(responseInfo.result, "product");
					LogUtil.e(TAG, responseInfo.result);
				}
				ProgressUtils.stopDialog();
				// Both end calls run whether a pull-down or a load-more started the request.
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed load-more gives its page back, so the next one asks for it again.
				if (currentPage > 1) currentPage--;
				ProgressUtils.stopDialog();
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
			}
		});
	}

	/** 获取零售活动 */
	private void reqChannelProList() {
		// The channel request puts ChannelId at the top level and nests paging, sort and query
		// under ir_SiteProduct_app. AreaCode comes from MmqUtils.getAddressTwoCode rather than
		// City.Code.
		HashMap<String, Object> params1 = new HashMap<>();
		HashMap<String, Object> pageJson = new HashMap<>();
		HashMap<String, Object> queryCondition = new HashMap<>();
		HashMap<String, Object> filterDelivery = new HashMap<>();
		HashMap<String, Object> sortCondition = new HashMap<>();
		HashMap<String, Object> ir_SiteProduct_app = new HashMap<>();
		pageJson.put("CurrentPage", currentPage);
		pageJson.put("PageSize", Const.PAGE_SIZE);
		filterDelivery.put("FilterAreaCode", Const.mDefaultAddress.District.Code);
		queryCondition.put("AreaCode", MmqUtils.getAddressTwoCode(Const.mDefaultAddress.City));
		queryCondition.put("FilterDelivery", filterDelivery);
		queryCondition.put("Keyword", "");
		queryCondition.put("Product_id", null);
		queryCondition.put("UserControl", Const.loginInfo.getUserControl());

		sortCondition.put("byPrice", orderByPrice); // 价格排序 1 升序，2 降序，0 不参与排序
		sortCondition.put("bySaleAcount", orderBySaleAcount); // 销量 1 升序，2 降序，0 不参与排序

		ir_SiteProduct_app.put("Page", pageJson);
		ir_SiteProduct_app.put("SortCondition", sortCondition);
		ir_SiteProduct_app.put("QueryCondition", queryCondition);
		params1.put("ChannelId", channel_ID);
		params1.put("ir_SiteProduct_app", ir_SiteProduct_app);

		NetUtils.postRequest("https://apiapp.example/Channel/Channel.Info.Get", params1,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				ProgressUtils.createProgress(ProductListActivity.this);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result)) {
					loadProList(responseInfo.result, "channel");
				}
				ProgressUtils.stopDialog();
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("asdf");
				// As in reqProList, a failed load-more gives its page back.
				if (currentPage > 1) currentPage--;
				ProgressUtils.stopDialog();
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
			}
		});
	}

	/**
	 * come_from picks both the bean type and the adapter, so product and channel pages never mix
	 * in one adapter.
	 */
	protected void loadProList(String result, String come_from) {
		if (come_from.equals("product")) {
			productList = JSONUtils.jsonToBean(result, ProductList.class);
			// An empty or unparsable page only shows a toast; the adapter, hasMore and
			// isClearAdapter are left unchanged.
			if (productList == null || productList.Item == null || productList.Item.size() == 0) {
				ToastUtils.showToastShort(this, "没有查到相关数据");
			} else {
				if (productList.Item.size() > 0) {
					// The clear happens before the append, so a pull-down refresh replaces the
					// list instead of adding to it.
					if (productAdapter != null && isClearAdapter) {
						productAdapter.clear();
						isClearAdapter = false;
					}
					// The first non-empty page creates and attaches the adapter. isSingle true
					// matches the vertical list manager set in initView.
					if (productAdapter == null) {
						productAdapter = new ProductAdapter(this, productList.Item, come_from);
						productAdapter.isSingle = true;
						category_product_recyclerview_show.setAdapter(productAdapter);
					} else {
						productAdapter.addProList(productList.Item, come_from);
					}
					// The listener is set again for every page. It looks up the clicked position
					// in the adapter's full list and opens that product's detail. hasMore is then
					// recomputed, for example page 2 of TotalPage 3 gives true and page 3 of 3
					// gives false.
					productAdapter.setmOnItemClickListener(new ProductAdapter.OnItemClickListener() {

						@Override
						public void onItemClike(View view, int position, String come_from) {
							if (come_from.equals("product")) {
								MmqUtils.toProductDetail(getApplicationContext(),
										String.valueOf(productAdapter.getmProductDataList()
												.get(position).ID));
							}
						}
					});
					// 最后计算判断有没更多
					hasMore = currentPage < productList.Page.TotalPage ? true : false;
				}
			}
		} else if (come_from.equals("channel")) {
			channelInfoData = JSONUtils.jsonToBean(result, ChannelInfoBean.class);
			if (channelInfoData == null || channelInfoData.Item == null || channelInfoData.Item.size() == 0) {
				ToastUtils.showToastShort(this, "没有查到相关数据");
			} else {
				if (channelInfoData.Item.size() > 0) {
					// Same clear-then-append rule as for products, using the channel adapter.
					if (channelProDataAdapter != null && isClearAdapter) {
						channelProDataAdapter.clear();
						isClearAdapter = false;
					}
					if (channelProDataAdapter == null) {
						channelProDataAdapter = new ProductAdapter(this, channelInfoData.Item, come_from);
						channelProDataAdapter.isSingle = true;
						category_product_recyclerview_show.setAdapter(channelProDataAdapter);
					} else {
						channelProDataAdapter.addProList(channelInfoData.Item, come_from);
					}
					// Channel items open the detail screen by their ProductID, not by ID.
					channelProDataAdapter.setmOnItemClickListener(new ProductAdapter.OnItemClickListener() {

						@Override
						public void onItemClike(View view, int position, String come_from) {
							MmqUtils.toProductDetail(getApplicationContext(),
									String.valueOf(channelProDataAdapter
											.getmChannelDataList().get(position).ProductID));
						}
					});
					// 最后计算判断有没更多
					hasMore = currentPage < channelInfoData.Page.TotalPage ? true : false;
				}
			}
		}
	}

	public class ProID {
		public Integer ID;
	}

	@Override
	public void onClick(View v) {
		// come_fome is null only when the intent had no "come_from" extra.
		if (come_fome == null) {
			ToastUtils.showToastShort(this, "请稍后再试");
		} else {
			switch (v.getId()) {
				case R.id.tv_search:
					come_fome = "product";
					category_ID = "0";
					keyProps.clear();
					// The keyword comes from the title search box inherited from BaseActivity.
					keyWord = edt_title_search.getText().toString().trim();
					if (TextUtils.isEmpty(keyWord)) {
						ToastUtils.showToastShort(getBaseContext(), "请输入查询商品的名称");
					} else {
						// A new keyword search drops the brand filter (both keyProps and keyProp)
						// and the current list, and starts again at page 1, before requesting.
						if (productAdapter != null) {
							productAdapter.clear();
						}
						if (keyProp != null) {
							keyProp = null;
						}
						currentPage = 1;
						reqProList();
					}
					break;
				case R.id.btn_sales:
				// Sorting needs an existing adapter, which exists only after at least one
				// non-empty page has loaded.
				if (productAdapter != null || channelProDataAdapter != null) {
					btn_sales.setSelected(true);
					btn_price.setSelected(false);
					btn_popularity.setSelected(false);
					if (isSaleAcountDown) {
						orderBySaleAcount = 1;
						isSaleAcountDown = false;
					} else {
						orderBySaleAcount = 2;
						isSaleAcountDown = true;
					}
					// Clearing the price order makes sales the only sort key; the price arrow is
					// reset to neutral below.
					orderByPrice = 0;
					currentPage = 1;
					// The list is cleared directly instead of through isClearAdapter, because the
					// new order restarts at page 1.
					if (come_fome.equals("product")) {
						if (productAdapter != null) {
							productAdapter.clear();
						}
						reqProList();
					} else if (come_fome.equals("channel")) {
						if (channelProDataAdapter != null) {
							channelProDataAdapter.clear();
						}
						reqChannelProList();
					}
					iv_price.setBackgroundDrawable(getResources().getDrawable(R.drawable.price_orderby_none));
				} else {
					ToastUtils.showToastShort(this, "请输入要查询的商品名称");
				}
					break;
				case R.id.btn_price:
				if (productAdapter != null || channelProDataAdapter != null) {
					if (isPriceDown) {
						orderByPrice = 1;
						isPriceDown = false;
					} else {
						orderByPrice = 2;
						isPriceDown = true;
					}
					// The arrow icon follows the new order: 1 shows up, 2 shows down.
					switch (orderByPrice) {
						case 1:
							iv_price.setBackgroundDrawable(getResources().getDrawable(R.drawable.price_orderby_up));
							break;
						case 2:
							iv_price.setBackgroundDrawable(getResources().getDrawable(R.drawable.price_orderby_down));
							break;
					}
					btn_price.setSelected(true);
					btn_sales.setSelected(false);
					btn_popularity.setSelected(false);
					// Clearing the sales order makes price the only sort key.
					orderBySaleAcount = 0;
					currentPage = 1;
					if (come_fome.equals("product")) {
						if (productAdapter != null) {
							productAdapter.clear();
						}
						reqProList();
					} else if (come_fome.equals("channel")) {
						if (channelProDataAdapter != null) {
							channelProDataAdapter.clear();
						}
						reqChannelProList();
					}
				} else {
					ToastUtils.showToastShort(this, "请输入要查询的商品名称");
				}
					break;
				case R.id.btn_popularity:
				// Popularity sorting only shows a toast and sends no request.
				if (productAdapter != null || channelProDataAdapter != null) {
					ToastUtils.showToastShort(this, "程序小哥努力排序中");
				} else {
					ToastUtils.showToastShort(this, "请输入要查询的商品名称");
				}
					break;
				case R.id.btn_more_stock:
				if (productAdapter != null || channelProDataAdapter != null) {
					// Each existing adapter has its isSingle flag flipped, and the matching layout
					// manager is attached to the shared RecyclerView.
					if (productAdapter != null) {
						if (productAdapter.isSingle) {
							productAdapter.isSingle = false;
							btn_more_stock.setSelected(true);
							changeGridView();
						} else {
							productAdapter.isSingle = true;
							btn_more_stock.setSelected(false);
							changeListView();
						}
					}
					if (channelProDataAdapter != null) {
						if (channelProDataAdapter.isSingle) {
							channelProDataAdapter.isSingle = false;
							btn_more_stock.setSelected(true);
							changeGridView();
						} else {
							channelProDataAdapter.isSingle = true;
							btn_more_stock.setSelected(false);
							changeListView();
						}
					}
				} else {
					ToastUtils.showToastShort(this, "请输入要查询的商品名称");
				}
				break;
			}
		}
	}

	private void changeListView() {
		category_product_recyclerview_show.setLayoutManager(linearLayoutManager);
		// This relies on Const.PAGE_SIZE (10) being the PageSize sent in both requests. After page 3
		// is loaded it scrolls to position 20, the first item of the last loaded page.
		linearLayoutManager.scrollToPosition((currentPage - 1) * Const.PAGE_SIZE);
	}

	/**
	 * Grid counterpart of changeListView, with the same scroll target; after page 2 it scrolls to
	 * position Const.PAGE_SIZE.
	 */
	private void changeGridView() {
		category_product_recyclerview_show.setLayoutManager(gridLayoutManager);
		gridLayoutManager.scrollToPosition((currentPage - 1) * Const.PAGE_SIZE);
	}

}
