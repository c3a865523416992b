/*
 * Shows one product's detail page. onResume reads a product id from the launching intent and posts
 * it with the default district code, and the response is parsed into a ProductDetail that fills
 * the image pager, its dot indicators, prices, limits, events and shop views. The productDetail
 * field is shared state that every click handler checks first, and until it holds a non-empty Sku
 * list the buy and cart clicks only request it again. Buying opens a ProductNowBuyPop, adding to
 * the cart posts the first SKU and then shows a follow-up dialog, the info text fetches a
 * description for ProductDescriptionActivity, and the shop row opens ShopInfoActivity.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.KeyValue;
import com.melvalix.mobileapp.bean.ProductDetail;
import com.melvalix.mobileapp.bean.ProductEventInfo;
import com.melvalix.mobileapp.bean.ResultBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.ui.view.popwindow.ProductNowBuyPop;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.StaticFeild;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductInfoActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = ProductInfoActivity.class.getSimpleName();

	@ViewInject(R.id.viewpage_product_img)
	private ViewPager viewpage_product_img;

	// viewpage底部小圆点
	@ViewInject(R.id.ll_group_indicator)
	private LinearLayout ll_group_indicator;

	// 区别阴影颜色
	@ViewInject(R.id.ll_by_pro_info)
	private LinearLayout ll_by_pro_info;

	// viewpage适配器
	private ProInfoImgAdapter proInfoImgAdapter;

	/**
	 * Dot views in image order, one per pager page; addLoopDot rebuilds the list and the
	 * page-change listener reads it by index.
	 */
	private ArrayList<View> dotLists;

	@ViewInject(R.id.tv_pro_event)
	private TextView tv_pro_event;

	@ViewInject(R.id.tv_pro_event_info)
	private TextView tv_pro_event_info;

	@ViewInject(R.id.ll_shop_pro_show)
	private LinearLayout ll_shop_pro_show;

	@ViewInject(R.id.tv_pro_coin)
	private TextView tv_pro_coin;

	@ViewInject(R.id.tv_pro_name)
	private TextView tv_pro_name;

	@ViewInject(R.id.tv_pro_wholesale)
	private TextView tv_pro_wholesale;

	@ViewInject(R.id.tv_pro_price)
	private TextView tv_pro_price;

	@ViewInject(R.id.tv_pro_norms)
	private TextView tv_pro_norms;
	
	@ViewInject(R.id.tv_pro_sale_amount)
	private TextView tv_pro_sale_amount;
	
	@ViewInject(R.id.tv_pro_base_info)
	private TextView tv_pro_base_info;
	
	@ViewInject(R.id.tv_pro_info)
	private TextView tv_pro_info;
	
	@ViewInject(R.id.tv_pro_add_shopcart)
	private TextView tv_pro_add_shopcart;
	
	@ViewInject(R.id.iv_shop_icon)
	private ImageView iv_shop_icon;
	
	@ViewInject(R.id.tv_shop_info)
	private TextView tv_shop_info;
	
	@ViewInject(R.id.tv_shop_info_desc)
	private TextView tv_shop_info_desc;
	
	@ViewInject(R.id.btn_immediately_buy)
	private Button btn_immediately_buy;

	@ViewInject(R.id.btn_add_to_shopping_cart)
	private Button btn_add_to_shopping_cart;
	
	@ViewInject(R.id.tv_by_none)
	private TextView tv_by_none;

	@ViewInject(R.id.rl_shop)
	private RelativeLayout rl_shop;
	
	private Intent intent;

	private View view;

	private String product_ID;
	
	/**
	 * Counts the EventDefinition entries already visited in loadProAndShopEventInfo; it is reset
	 * to zero on each load, so it equals the list size only on the last entry.
	 */
	private int eventCount;
	
	/**
	 * Holds the parsed response of the latest load; it stays null until the first parse and is
	 * replaced on every reload, so click handlers check it before use.
	 */
	private ProductDetail productDetail;
	
	/**
	 * 记录上一次点的位置
	 */
	private int oldposition;

	public ArrayList<ProductEventInfo> proEventList;
	
	// 商品活动名称
	public ArrayList<String> proEventDesc = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseTitle("商品详情");
		// The layout is inflated first so ViewUtils can inject the annotated fields from it before
		// addBodyView attaches it, and every field use below depends on this order; view is also
		// the anchor for the buy popup.
		view = inflater.inflate(R.layout.activity_product_info,null);
		ViewUtils.inject(this, view);
		addBodyView(view);
		
		// The height uses integer arithmetic with the multiply done before the divide, so a
		// StaticFeild.width of 1080 gives 2160 / 3 = 720.
		android.view.ViewGroup.LayoutParams layoutParams = viewpage_product_img.getLayoutParams();
		//计算出控件的高度
		layoutParams.height = StaticFeild.width * 2/3;
		//设置宽高
		viewpage_product_img.setLayoutParams(layoutParams);
		
		viewpage_product_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//设置当前位置变焦点
				if(dotLists != null && dotLists.size()>0){
					// The focus moves from the dot at oldposition to the dot at position; both
					// indexes assume that dotLists has one entry per pager page.
					dotLists.get(position).setBackgroundResource(R.drawable.dot_focus);
					dotLists.get(oldposition).setBackgroundResource(R.drawable.dot_normal);
				}
				//将当前位置赋值给旧的位置
				oldposition = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		//进入图文详情界面
		tv_pro_info.setOnClickListener(this);
		rl_shop.setOnClickListener(this);
		btn_immediately_buy.setOnClickListener(this);
		btn_add_to_shopping_cart.setOnClickListener(this);
		// The cart text and the cart button share one case in onClick, so both add to the cart the
		// same way.
		findViewById(R.id.tv_pro_add_shopcart).setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only after creation, so the product loads again each time
		// the page comes back into view, for example after the login screen that onClick opens.
		intent = getIntent();
		if (intent != null) {
			product_ID = intent.getStringExtra("product_id");

			if(!TextUtils.isEmpty(product_ID)){
				loadProInfo(product_ID);
			}
		}
	}

	private void loadProInfo(String product_ID) {
		// 网络获取商品详情
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Const.mDefaultAddress must already hold a district before this page loads, because its
		// code is sent with every product request.
		params.put("AddressCode", Const.mDefaultAddress.District.Code);
		params.put("ID", product_ID);
		NetUtils.postRequest("https://apiapp.mall.example/Product/Product.Item.Get", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog starts here and is stopped in both onSuccess and
						// onFailure, so it never stays up after the request ends; an empty body
						// stops it but leaves the views unchanged.
						ProgressUtils.createProgress(ProductInfoActivity.this);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e(TAG, responseInfo.result);
						if(!TextUtils.isEmpty(responseInfo.result)){
							processProData(responseInfo.result);
						}
						ProgressUtils.stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e(TAG, msg);
						ProgressUtils.stopDialog();
					}
				});
	}
	
	protected void processProData(String result) {
		productDetail = JSONUtils.jsonToBean(result,
				ProductDetail.class);
		// A parse failure shows a network-error toast and returns, leaving the previously filled
		// views as they were.
		if(productDetail == null){
			ToastUtils.showToastShort(this, "网络异常，加载失败");
			return;
		}
		// An empty SKU list is treated as no product: the buy buttons are hidden and placeholder
		// text is shown. The early return matters because everything below reads Sku.get(0).
		if(productDetail.Sku == null || productDetail.Sku.isEmpty()){
			ToastUtils.showToastShort(this, "未查到相关商品");
			ll_by_pro_info.setBackgroundColor(getResources().getColor(R.color.ll_pro_info_bottom));
			btn_immediately_buy.setVisibility(View.GONE);
			btn_add_to_shopping_cart.setVisibility(View.GONE);
			tv_by_none.setVisibility(View.VISIBLE);
			tv_by_none.setText("未查到相关商品");
			return;
		}
		
		// For an off-sale product (IsOnsale 0) both buttons are hidden, but the method goes on to
		// fill the rest of the page so the details stay visible.
		if(productDetail != null){
			//商品下架处理
			if(productDetail.IsOnsale == 0){
				//直接下架
				ll_by_pro_info.setBackgroundColor(getResources().getColor(R.color.ll_pro_info_bottom));
				btn_immediately_buy.setVisibility(View.GONE);
				btn_add_to_shopping_cart.setVisibility(View.GONE);
				tv_by_none.setVisibility(View.VISIBLE);
			}
		}
		
		//商品介绍图片加载
		proInfoImgAdapter = new ProInfoImgAdapter(productDetail.APPProductImageId);
		// The adapter is set even when APPProductImageId is null, because getCount then returns 0;
		// dots are built only for a non-null list.
		viewpage_product_img.setAdapter(proInfoImgAdapter);
		if (productDetail.APPProductImageId != null) {
			addLoopDot(productDetail.APPProductImageId);
		}

		StringBuilder stringBuilder = new StringBuilder();
		// Property lines are added only when KeyProperty is non-null. KeyProperty lines each end
		// with a newline, while Property lines get no newline after the last one, so KeyProperty
		// [A:1] with Property [B:2, C:3] gives "A : 1\nB : 2\nC : 3".
		if(productDetail.KeyProperty != null){
			for (KeyValue key : productDetail.KeyProperty) {
				stringBuilder.append(key.Key).append(" : ")
						.append(key.Value).append("\n");
			}
			
			int num = 0;
			for (KeyValue key : productDetail.Property != null ? productDetail.Property : new ArrayList<KeyValue>()) {
				num++;
				stringBuilder.append(key.Key).append(" : ")
						.append(key.Value);
				if(num < productDetail.Property.size()){
					stringBuilder.append("\n");
				}
			}
		}
		
		// Only the first SKU drives the coin, limit, price and stock shown on this page and used
		// by the buy and cart actions.
		ProductDetail.PRO_SKU s = productDetail.Sku.get(0);
		if(s.IsShowLdb){
			// Ldbout is converted to a double and truncated to an int, so 12.9 is shown as 12.
			tv_pro_coin.setText(getString(R.string.pro_coin, Double.valueOf(s.Ldbout).intValue()));
		} else{
			//不显示币数，改为显示商品活动
			tv_pro_coin.setVisibility(View.INVISIBLE);
			
			//活动介绍，处理商品活动
			loadProAndShopEventInfo(productDetail);
		}
		
		// limitType 1, 2 and 3 put per-order, per-person and per-day wording in front of the range
		// text; any other value leaves tv_pro_event in its layout state.
		switch (s.limitType) {
			case 1 :
				tv_pro_event.setVisibility(View.VISIBLE);
				tv_pro_event.setText("每人每单" + processProductLimitData(s));
				break;
			case 2 :
				tv_pro_event.setVisibility(View.VISIBLE);
				tv_pro_event.setText("每人限购" + processProductLimitData(s));
				break;
			case 3 :
				tv_pro_event.setVisibility(View.VISIBLE);
				tv_pro_event.setText("每人每天" + processProductLimitData(s));
				break;
			default :
				break;
		}
		
		tv_pro_name.setText(productDetail.Title);
		tv_pro_wholesale.setText(getString(R.string.pro_wholesale, MmqUtils.getFormatPrice(s.MarketPrice)));
		tv_pro_price.setText(getString(R.string.pro_price, MmqUtils.getFormatPrice(s.APPPrice)));
		tv_pro_norms.setText(getString(R.string.pro_norms, productDetail.PackageSize));
		// SaleAmount is truncated the same way as the coin count, so 35.7 is shown as 35.
		tv_pro_sale_amount.setText(getString(R.string.pro_sale_amount, Double.valueOf(productDetail.SaleCount.SaleAmount).intValue()));
		tv_pro_base_info.setText(stringBuilder);
		
		//商家信息
		tv_shop_info.setText(productDetail.Owner.ShopName);
		tv_shop_info_desc.setText(productDetail.Owner.ShopBulletin);
		
		// When ShopID is 0 the bundled drawable is used; any other shop loads its image by
		// ShopImageID.
		if (productDetail.Owner.ShopID == 0) {// 自营
			iv_shop_icon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lianduan));
		} else {
			MmqUtils.displayImageById(this,
					productDetail.Owner.ShopImageID, iv_shop_icon);
		}
	}

	//处理商品限购相关信息
	private String processProductLimitData(ProductDetail.PRO_SKU s){
		// The wording is chosen by which bounds are positive. Lower 2 with upper 0 gives the
		// at-least form with 2, and lower 0 with upper 10 gives the at-most form with 10. Lower 2
		// with upper 10 gives "2~10", and lower and upper both 5 give the single form with 5. A
		// lower bound above the upper, or two non-positive bounds, get the no-limit text, and a
		// null SKU returns an empty string.
		String pro_limit_buy = "";
		if(s != null){
			if(s.limitlower > 0 && s.limitupper <= 0){
				pro_limit_buy = String.format("至少购买%s箱", s.limitlower);
			} else if(s.limitlower <= 0 && s.limitupper > 0){
				pro_limit_buy = String.format("最多购买%s箱", s.limitupper);
			} else if(s.limitlower > 0 && s.limitupper > 0 && (s.limitupper > s.limitlower)){
				pro_limit_buy = String.format("限购%s~%s箱", s.limitlower, s.limitupper);
			} else if(s.limitlower > 0 && s.limitupper > 0 && (s.limitupper == s.limitlower)){
				pro_limit_buy = String.format("限购%s箱", s.limitupper);
			} else {
				//其余情况均为无限购信息
				pro_limit_buy = "无限购信息";
			}
		} 
		return pro_limit_buy;
	}
	
	//处理商品活动
	private void loadProAndShopEventInfo(ProductDetail productDetail) {
		
		// 每次加载商品都重新统计活动
		eventCount = 0;
		// The list is cleared so that repeated loads on resume do not add the same event names
		// again.
		proEventDesc.clear();
		// Events are read only when IsEventRevision is 1 and the list is non-empty; otherwise
		// ll_shop_pro_show keeps whatever it showed before.
		if(productDetail != null && productDetail.EventDefinition != null && productDetail.EventDefinition.size() > 0 && productDetail.IsEventRevision == 1){
			
			for (ProductDetail.EventDefinitions be : productDetail.EventDefinition) {
				eventCount ++;
				// Whether an event name is kept depends on MmqUtils.dataCompare of its start and
				// end times; empty names can be kept here and are skipped later when rows are
				// built.
				if(MmqUtils.dataCompare(be.StartTime, be.EndTime)
						&& (TextUtils.isEmpty(be.EventName)
						|| MmqUtils.dataCompare(be.StartTime, be.EndTime))){
					//活动在时间期内
					proEventDesc.add(be.EventName);
				}
				// eventCount reaches the list size only on the final pass, so the event views are
				// rebuilt once, after every event has been checked.
				if(eventCount == productDetail.EventDefinition.size()){
					processProEventInfo(proEventDesc);
				}
			}
		}
	}
	
	protected void processProEventInfo(ArrayList<String> proEventDesc) {
		//处理商品活动
		if(proEventDesc != null && proEventDesc.size() > 0){
			// With at least one name, the static text is hidden and the container is emptied
			// before rows are added, so a reload does not duplicate rows; an empty list leaves
			// both views untouched.
			tv_pro_event_info.setVisibility(View.GONE);
			ll_shop_pro_show.setVisibility(View.VISIBLE);
			ll_shop_pro_show.removeAllViews();
			for (String pro_event_title : proEventDesc) {
				if(!TextUtils.isEmpty(pro_event_title)){
					// Empty names from the list get no row, so the container can end up visible
					// with fewer rows than names.
					TextView tv_pro_event_info = new TextView(this);
					tv_pro_event_info.setTextSize(12);
					tv_pro_event_info.setTextColor(getResources().getColor(R.color.body_text_2));
					tv_pro_event_info.setPadding(5, 5, 5, 5);
					tv_pro_event_info.setText("活动: " + pro_event_title);
					ll_shop_pro_show.addView(tv_pro_event_info);
				}
			}
		}
	}

	//添加图片指示小点
	private void addLoopDot(List<String> productImageID) {
		// Both the list and the indicator layout are rebuilt, so a reload with a different image
		// count gets fresh dots; the first dot starts focused, which matches oldposition starting
		// at 0.
		dotLists = new ArrayList<View>();
		ll_group_indicator.removeAllViews();
		// 添加小点
		for (int i = 0; i < productImageID.size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 10 size and 5 margins are raw pixel values and are not scaled for screen
			// density.
			layoutParams.width = 10;
			layoutParams.height = 10;
			layoutParams.setMargins(5, 0, 5, 0);
			view.setLayoutParams(layoutParams);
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
		switch(v.getId()){
			// Buying checks, in order, login, loaded data, on-sale state, delivery, product
			// control and stock; each failure shows a toast and stops the handler.
			case R.id.btn_immediately_buy : 
				//判断是否登录
				if(Const.loginInfo == null){
					ToastUtils.showToastShort(this, "请先登录");
					MmqUtils.toLogin(this);
					return;
				}
				
				// Clicking before the data has loaded starts a new load instead of buying.
				if(productDetail == null || productDetail.Sku == null || productDetail.Sku.isEmpty()){
					ToastUtils.showToastShort(this, "正在努力加载中");
					if(!TextUtils.isEmpty(product_ID)){
						loadProInfo(product_ID);
					}
					return;
				}
				
				if(productDetail.IsOnsale == 0){
					ToastUtils.showToastShort(this, "商品已下架，无法购买");
					return;
				}
				
				/*
				 * 排除配送控制和商品控制
				 */
				if (productDetail.IsDelivery == 0){
					ToastUtils.showToastShort(this, "超出配送范围");
					return;
				}
				// Purchase is refused only when the product control and the user's control both
				// equal 2.
				if (productDetail.ProductControl == 2 && Const.loginInfo.getUserControl() == 2) {
					ToastUtils.showToastShort(this, "您无法购买管控商品，详情联系客服");
					return;
				}
				
				//库存
				if(productDetail.Sku.get(0).Amount <= 0){
					ToastUtils.showToastShort(this, "库存不足，无法购买");
					return;
				}
				// The popup receives the whole productDetail and is shown anchored on the page's
				// body view.
				new ProductNowBuyPop(this).setProInfo(productDetail).show(view);
				break;
			case R.id.btn_add_to_shopping_cart :
			case R.id.tv_pro_add_shopcart :
				//添加到购物车
				//判断是否登录
				if(Const.loginInfo == null){
					ToastUtils.showToastShort(this, "请先登录");
					MmqUtils.toLogin(this);
					return;
				}
				if(productDetail == null || productDetail.Sku == null || productDetail.Sku.isEmpty()){
					ToastUtils.showToastShort(this, "正在努力加载中");
					if(!TextUtils.isEmpty(product_ID)){
						loadProInfo(product_ID);
					}
					return;
				}
				// The quantity defaults to 1 but takes the first SKU's lower limit when that is
				// positive, so a limitlower of 6 adds 6 at once and meets the minimum shown by
				// processProductLimitData.
				int amount = 1;
				if(productDetail.Sku.get(0).limitlower > 0){
					amount = productDetail.Sku.get(0).limitlower;
				}
				if(productDetail.IsOnsale == 0){
					ToastUtils.showToastShort(this, "商品已下架，无法购买");
					return;
				}
				
				/*
				 * 排除配送控制和商品控制
				 */
				if (productDetail.IsDelivery == 0){
					ToastUtils.showToastShort(this, "超出配送范围");
					return;
				}
				if (productDetail.ProductControl == 2 && Const.loginInfo.getUserControl() == 2) {
					ToastUtils.showToastShort(this, "您无法购买管控商品，详情联系客服");
					return;
				}
				
				if(productDetail.Sku.get(0).Amount <= 0){
					ToastUtils.showToastShort(this, "库存不足，无法购买");
					return;
				}
				
				// The cart request carries only the first SKU, together with the logged-in user's
				// id.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("Amount", amount);//数量
				params.put("ProductID", productDetail.ID);
				params.put("SKUID", productDetail.Sku.get(0).ID);
				params.put("SecureBaseData", MmqUtils.getBaseSecure("加入购物车", "加入购物车"));
				params.put("UserID", Const.loginInfo.get_id());
				NetUtils.postRequest("https://apiapp.mall.example/Cart/Cart.Items.List.Set", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i(TAG,msg);
						ToastUtils.showToastShort(ProductInfoActivity.this, "网络出错，请稍后再试");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						LogUtil.i(TAG,responseInfo.result);
						if(!responseInfo.result.isEmpty()){
							//对返回信息做判断
							ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
							if(resultBean != null && resultBean.Result){
								//加入购物车成功
								if (!ProductInfoActivity.this.isFinishing()) {
									MMQDialog.Builder builder = new MMQDialog.Builder(
											ProductInfoActivity.this);
									builder.setMessage("亲,你的宝贝已经添加到购物车\n接下来你要：");
									builder.setLeftButton("继续逛逛",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													ProductInfoActivity.this.finish();
												}
											});
									builder.setRightButton("去购物车结算",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													 // 关闭除首页外的所有界面
													MmqUtils.finishAllButHome();
													
													Const.changeTab = "shoppingcart";
												}
											});
									// Because the dialog cannot be cancelled, the user must pick a
									// button: continue finishes this page, and checkout closes the
									// other screens and sets Const.changeTab.
									builder.setCancelable(false);
									builder.show();
									builder.showTitle(false);
								}
							}else{
								// A response that fails to parse still shows the failure toast,
								// with nothing added after the line break.
								ToastUtils.showToastShort(ProductInfoActivity.this, "加入购物车失败\n" + (resultBean == null ? "" : resultBean.ResultMessage));
							}
						}
					}
				});
				break;
			case R.id.tv_pro_info : 
				// The description is requested by DescriptionID with DescType 3, and the raw
				// response body is passed on as the PRODESC extra; clicks before a successful load
				// do nothing.
				if(productDetail != null){
					HashMap<String, Object> pro_params = new HashMap<String, Object>();
					pro_params.put("ID", productDetail.DescriptionID);
					pro_params.put("DescType", 3);
					NetUtils.postRequest("https://apiapp.mall.example/Description/Description.Item.Get", pro_params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i(TAG,msg);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtil.i(TAG,responseInfo.result);
							
							if(!TextUtils.isEmpty(responseInfo.result)){
								Intent intent = new Intent(ProductInfoActivity.this, ProductDescriptionActivity.class);
								intent.putExtra("PRODESC", responseInfo.result);
								startActivity(intent);
							} else {
								ToastUtils.showToastShort(ProductInfoActivity.this, "程序小哥已累哭， 也没找到数据");
							}
						}
					});
				}
				break;
			case R.id.rl_shop :
				//进入店铺
				//判断是否登录
				if(Const.loginInfo == null){
					ToastUtils.showToastShort(this, "请先登录");
					MmqUtils.toLogin(this);
					return;
				}
				// This check does not test for an empty Sku list, because opening the shop needs
				// only the Owner data.
				if(productDetail == null || productDetail.Sku == null ){
					ToastUtils.showToastShort(this, "正在努力加载中");
					if(!TextUtils.isEmpty(product_ID)){
						loadProInfo(product_ID);
					}
					return;
				}
				Intent intent = new Intent(this, ShopInfoActivity.class);
				// The shop screen receives its id, name, image id and bulletin as four separate
				// extras taken from productDetail.Owner.
				intent.putExtra("SHOPID", productDetail.Owner.ShopID);
				intent.putExtra("SHOPNAME", productDetail.Owner.ShopName);
				intent.putExtra("SHOPIMAGE", productDetail.Owner.ShopImageID);
				intent.putExtra("SHOPDESC", productDetail.Owner.ShopBulletin);
				startActivity(intent);
				break;
			default : 
				break;
		}
		
	}
	
	// viewpage适配器
	class ProInfoImgAdapter extends PagerAdapter {

		// viewpage上的图片ID
		List<String> appProductImageID;

		/**
		 * Keeps the given list as is, and null is allowed; getCount treats null as zero pages.
		 */
		public ProInfoImgAdapter(List<String> productImageID) {
			this.appProductImageID = productImageID;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates a new view with no recycling; destroyItem removes that same view,
			// and isViewFromObject works because the view itself is the key that is returned.
			View rootView = LayoutInflater.from(ProductInfoActivity.this)
					.inflate(
							R.layout.item_viewpager_product_info, null);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.header_imageview);
			MmqUtils.displayImageById(ProductInfoActivity.this, appProductImageID.get(position), imageView);
			container.addView(rootView);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return appProductImageID == null ? 0 : appProductImageID.size();
		}
	}

}
