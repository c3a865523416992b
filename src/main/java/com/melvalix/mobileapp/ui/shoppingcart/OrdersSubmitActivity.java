/*
 * Runs the order confirmation screen. It takes the cart data and the total price from the
 * launching Intent, removes unchecked products and shops left empty, and splits each shop's
 * coupons into an online-payment list and a cash-on-delivery list. Shops are shown as groups and
 * products as children of an ExpandableListView, with a header for address and payment method and
 * an optional footer for the coin balance. Every change of address, payment method, coupon or coin
 * entry recomputes the payable amount as totalPrice minus coupon face values, coins used divided
 * by ten, and the first-item service fee. Submitting posts the shared hashMap of order parameters,
 * asks for a payment key for the created order ids, and then either finishes at once or hands off
 * to Alipay or WeChat payment.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.bean.CouponListInfo;
import com.melvalix.mobileapp.bean.Memo;
import com.melvalix.mobileapp.bean.OrderNumbersBean;
import com.melvalix.mobileapp.bean.OrderPayCDKeyBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.me.AddressMangeActivity;
import com.melvalix.mobileapp.ui.shoppingcart.alipay.ALiPay;
import com.melvalix.mobileapp.ui.shoppingcart.wxpay.WXPay;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so the two header rows for address and payment method are routed to
 * onClick. The adapters and listeners below share state through the fields of this activity, so
 * onCreate must set that state up before the list first draws.
 */
public class OrdersSubmitActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult, so the two values must stay distinct.
	 */
	public static final int SELECTE_ADDRESS = 1; // 选择收货地址
															// requestCode
	public static final int SELECTE_PAY_METHOD = 2; // 选择支付方式
	// 订单确认页视图
	@ViewInject(R.id.elv_orders_list)
	private ExpandableListView elv_orders_list; // 订单商品列表
	/**
	 * Injected from the body layout by ViewUtils.inject in onCreate, unlike the header and footer
	 * views, which initViewAndData looks up by hand.
	 */
	@ViewInject(R.id.tv_cart_order_pay_money)
	private TextView tv_cart_order_pay_money; // 实付款

	/**
	 * Header views found in initViewAndData; they stay null until it runs, so the address loaders
	 * and onActivityResult depend on that call coming first.
	 */
	private TextView tv_cart_order_username; // 收货人
	private TextView tv_cart_order_userphone; // 收货人手机号
	private TextView tv_cart_order_address; // 收货地址
	private TextView tv_cart_order_paymethod; // 支付方式
	private RelativeLayout rl_cart_order_userinfo; // 收货地址地盘
	private RelativeLayout rl_cart_order_paymethod; // 支付方式地盘
	/**
	 * Looked up in the footer even when the footer is not attached because IsShowLDB is false, so
	 * initLDBData can still set its hint and listener without a null check.
	 */
	private EditText et_cart_order_use_ldb; // 使用链端币
	private TextView tv_cart_order_surplus_ldb; // 剩余的链端币
	private TextView tv_cart_order_product_give_LDB; // 商品赠送链端币
	private TextView tv_cart_order_shop_event_LDB; // 活动赠送链端币
	private View v_divider2;
	private TextView tv_cart_order_total_give_LDB; // 预估赠送总链端币
	/**
	 * Order request body built up over the screen's life: onCreate puts the default payment keys,
	 * the address loaders and onActivityResult put the contact keys, and submitOrders adds the
	 * rest before posting. The submit callback later reads PayMathod back from this map to choose
	 * the payment path.
	 */
	private HashMap<String, Object> hashMap; // 提交订单的参数
	/**
	 * Read once in onCreate; decides which address loader runs, whether the address filter lists
	 * are forwarded, and whether the cart fragment is refreshed after submitting.
	 */
	private boolean isFromShopCart; // 是否从购物车到这个页面的
	private AddressInfoBean addressInfo; // 选择的地址实体类
	private List<AddressInfoBean> addressInfoList;
	private Context context = this;
	/**
	 * Coins entered by the user; every payable-amount formula here divides it by ten, so ten coins
	 * take one unit off the price.
	 */
	private double useLDB = 0; // 使用的链端币
	/**
	 * Sum of FaceValue over all shops' selected coupons, recomputed by refreshListView and by the
	 * coupon popup's OK and Cancel buttons.
	 */
	private double couponMoney = 0; // 优惠券其减价额
	private double num_cart_order_product_give_LDB = 0; // 商品赠送链端币
	private double num_cart_order_shop_event_LDB = 0; // 活动赠送链端币
	/**
	 * Money by which coupons plus the full usable coin amount go over totalPrice; set by the
	 * coupon OK handler and reset by Cancel. Times ten it is the number of coins taken off the
	 * usable limit.
	 */
	private double num_cart_order_deviation = 0; // 优惠券与使用链端币相减覆盖支付总额时的偏差
	/**
	 * Starts at the online fee to match the default payment method and is switched to
	 * UserOrderFirstFee when cash on delivery is chosen.
	 */
	private double OrderFirstFee = 0; // 首件服务费

	/**
	 * One entry per shop group in OrderList order, where null means no coupon for that shop.
	 * onCreate fills it with one null per shop so later code can use set by index.
	 */
	private List<CouponListInfo> seletedCouponList = new ArrayList<>();
	/**
	 * Per-shop coupon lists index-aligned with OrderList; a shop without coupons gets a null entry
	 * rather than an empty list, so each reader checks for null before size.
	 */
	ArrayList<ArrayList<CouponListInfo>> shopsCouponListOnline = new ArrayList<>();
	ArrayList<ArrayList<CouponListInfo>> shopsCouponListDelivery = new ArrayList<>();
	/**
	 * Refers to whichever of the two per-shop lists matches the current payment method; it is the
	 * same list object, assigned rather than copied.
	 */
	ArrayList<ArrayList<CouponListInfo>> shopsCouponListTempSelected = new ArrayList<>();

	/**
	 * Created with the activity, before onCreate runs; it reads cartShopListData only when the
	 * list asks for data, which happens after setAdapter.
	 */
	private MyExpandAdapter mExpandAdapter = new MyExpandAdapter();

	/**
	 * Taken from the Intent and pruned in place in onCreate; its OrderList is sent as it stands on
	 * submit, including the usercouponId values written into each shop's CouponInfo.
	 */
	private CartShopListData cartShopListData;
	/**
	 * Total price as text from the Intent; it is parsed with Double.valueOf each time the payable
	 * amount is shown, so it must hold a number.
	 */
	private String totalPrice;
	/**
	 * One Memo per shop in OrderList order, written by the memo box watcher and sent as MemoList
	 * on submit.
	 */
	private ArrayList<Memo> memoList;
	/**
	 * Only read from the Intent for cart orders, and only forwarded to the address screen in that
	 * case.
	 */
	private ArrayList<String> myAddressCodeList, myAddressNameList, myAddressAbbreviationList;

	/**
	 * Order of steps matters here: pruning must finish before the coupon lists, memos and
	 * selections are built so that their indexes match the adapter's group positions, and
	 * initViewAndData must run before initLDBData and the address loaders because they write to
	 * views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_cart_orders_submit, null);
		ViewUtils.inject(this, view);
		addBodyView(view);
		setBaseTitle("订单提交");
		hashMap = new HashMap<String, Object>();
		isFromShopCart = getIntent().getBooleanExtra("isFromShopCart", false); // 是否从购物车过来，不是就是立即购买
		if (isFromShopCart) {
			myAddressCodeList = getIntent().getStringArrayListExtra("myAddressCodeList");
			myAddressNameList = getIntent().getStringArrayListExtra("myAddressNameList");
			myAddressAbbreviationList = getIntent().getStringArrayListExtra("myAddressAbbreviationList");
		}
		// These defaults match the Alipay case of onActivityResult (PayMathod 3, PayMode 1), so an
		// order sent without visiting the payment screen goes down the Alipay path.
		hashMap.put("PayMathod", 3);
		hashMap.put("PayMode", 1);
		hashMap.put("OrderSource", 6);
		cartShopListData = (CartShopListData) getIntent().getSerializableExtra("cartShopListData");
		totalPrice = getIntent().getStringExtra("totalPrice");
		// The online fee is used first because the default payment method is an online one.
		OrderFirstFee = cartShopListData.UserOrderFirstFeeOnline;
		if (cartShopListData.OrderList != null
				&& cartShopListData.OrderList.size() > 0) {
			// 删除没有选中的商品
			for (int i = cartShopListData.OrderList.size() - 1; i >= 0; i--) {
				// Both loops walk backwards so that remove does not shift the indexes still to be
				// visited. Example: products checked 0, 1, 0 are visited at j = 2, 1, 0; index 2
				// and then index 0 are removed, leaving only the checked product.
				for (int j = cartShopListData.OrderList.get(i).listProductInfo
						.size() - 1; j >= 0; j--) {
					if (cartShopListData.OrderList.get(i).listProductInfo.get(j).Checked == 0) {
						cartShopListData.OrderList.get(i).listProductInfo
								.remove(j);
					}
				}
			}
			// 删除没有商品的店铺
			for (int i = cartShopListData.OrderList.size() - 1; i >= 0; i--) {
				// A shop whose products were all unchecked is dropped here, so each remaining
				// group has at least one child row.
				if (cartShopListData.OrderList.get(i).listProductInfo.size() <= 0) {
					cartShopListData.OrderList.remove(i);
				}
			}
		}
		// 分离出在线支付与货到付款时的优惠券
		if (cartShopListData.OrderList != null
				&& cartShopListData.OrderList.size() > 0) {
			// Adds exactly one entry to each per-shop list for every remaining shop, null or not,
			// which keeps both lists index-aligned with OrderList.
			for (int i = 0; i < cartShopListData.OrderList.size(); i++) {
				if (cartShopListData.OrderList.get(i).CouponInfo != null
						&& cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo != null
						&& cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo
								.size() > 0) {
					ArrayList<CouponListInfo> couponListOnline = new ArrayList<>(); // 支持在线支付的
					ArrayList<CouponListInfo> couponListDelivery = new ArrayList<>(); // 支持货到付款的
					for (int j = 0; j < cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo
							.size(); j++) {
						// UseType 2 is left out of the online list and UseType 1 out of the
						// delivery list, while any other value goes into both. Example: coupons of
						// types 1, 2 and 3 give online [1, 3] and delivery [2, 3].
						if (cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo
								.get(j).UseType != 2) {
							couponListOnline
									.add(cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo
											.get(j));
						}
						if (cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo
								.get(j).UseType != 1) {
							couponListDelivery
									.add(cartShopListData.OrderList.get(i).CouponInfo.listCouponInfo
											.get(j));
						}
					}
					shopsCouponListOnline.add(couponListOnline);
					shopsCouponListDelivery.add(couponListDelivery);
				} else {
					// Null marks a shop without coupons; the child view then hides the coupon row
					// for that shop.
					shopsCouponListOnline.add(null);
					shopsCouponListDelivery.add(null);
				}
			}
		}
		// Starts with the online set to match the default payment method; refreshListView at the
		// end of onCreate assigns it again.
		shopsCouponListTempSelected = shopsCouponListOnline;
		memoList = new ArrayList<Memo>();
		// This loop reads OrderList without the null check used above, so it relies on the cart
		// data carrying a list.
		for (int i = 0; i < cartShopListData.OrderList.size(); i++) {
			Memo memo = new Memo();
			memo.MemoItem = "";
			memo.ShopId = cartShopListData.OrderList.get(i).shopInfo.shopId
					+ "";
			// ShopId is stored as text; MemoItem starts empty so a shop with no memo still sends
			// an entry.
			memoList.add(memo);
			// 订单默认优惠券初始化为不使用
			seletedCouponList.add(null);
		}

		// Views must exist before initLDBData sets the coin labels and before an address response
		// arrives.
		initViewAndData();
		initLDBData(); // 初始化链端币视图
		// Cart orders load addresses filtered by the default region codes; direct purchases load
		// all of the user's saved addresses.
		if (isFromShopCart) {
			// 有筛选地址限制时
			setDefaultLimitAddressInfo();
		} else {
			// 正常时
			setDefaultAddressInfo();
		}
		
		// Applies the online coupon set, which selects each shop's first coupon and shows the
		// first payable amount that includes coupons.
		refreshListView(shopsCouponListOnline);
		
	}

	// 初始化视图布局
	private void initViewAndData() {
		// First payable amount, shown before coupons and coins are applied; refreshListView
		// overwrites it at the end of onCreate.
		tv_cart_order_pay_money.setText("实付款："
				+ MmqUtils.getFormatPrice(Double.valueOf(totalPrice) - OrderFirstFee));

		// ListView头布局
		View headView = inflater.inflate(R.layout.activity_cart_orders_submit_head, null);
		// Header rows are looked up on the inflated header view, since they are not part of the
		// body layout that ViewUtils injected.
		v_divider2 = headView.findViewById(R.id.v_divider2);
		tv_cart_order_username = (TextView) headView.findViewById(R.id.tv_cart_order_username);
		tv_cart_order_userphone = (TextView) headView.findViewById(R.id.tv_cart_order_userphone);
		tv_cart_order_address = (TextView) headView.findViewById(R.id.tv_cart_order_address);
		tv_cart_order_paymethod = (TextView) headView.findViewById(R.id.tv_cart_order_paymethod);
		rl_cart_order_userinfo = (RelativeLayout) headView.findViewById(R.id.rl_cart_order_userinfo);
		rl_cart_order_paymethod = (RelativeLayout) headView.findViewById(R.id.rl_cart_order_paymethod);
		rl_cart_order_userinfo.setOnClickListener(this);
		rl_cart_order_paymethod.setOnClickListener(this);
		// The header and footer are added before setAdapter below, because older Android versions
		// throw when they are added after it.
		elv_orders_list.addHeaderView(headView);
		// ListView底布局
		View footerView = inflater.inflate(R.layout.activity_cart_orders_submit_footer, null);
		tv_cart_order_surplus_ldb = (TextView) footerView.findViewById(R.id.tv_cart_order_surplus_ldb);
		et_cart_order_use_ldb = (EditText) footerView.findViewById(R.id.et_cart_order_use_ldb);
		tv_cart_order_product_give_LDB = (TextView) footerView.findViewById(R.id.tv_cart_order_product_give_LDB);
		tv_cart_order_shop_event_LDB = (TextView) footerView.findViewById(R.id.tv_cart_order_shop_event_LDB);
		tv_cart_order_total_give_LDB = (TextView) footerView.findViewById(R.id.tv_cart_order_total_give_LDB);
		if (cartShopListData.IsShowLDB) {
			// 显示使用链端币时才可以添加
			elv_orders_list.addFooterView(footerView);
		}

		// After the adapter is set, every group is expanded so products show without a tap, and
		// the built-in group arrow is removed.
		elv_orders_list.setAdapter(mExpandAdapter);
		// 使Expandabe List View默认全部展开
		for (int i = 0; cartShopListData.OrderList != null && i < cartShopListData.OrderList.size(); i++) {
			elv_orders_list.expandGroup(i);
		}
		// 去掉自带的箭头图标
		elv_orders_list.setGroupIndicator(null);
	}

	// 初始化链端币视图
	double tempUseLDB = 0;
	/**
	 * tempUseLDB holds the field's value before the latest edit so an entry over the limit can be
	 * rolled back; orderTotalUseLDB sums each shop's usable coins; canUsedLDB is the smaller of
	 * that sum and the wallet balance.
	 */
	double orderTotalUseLDB = 0;
	double canUsedLDB = 0;

	/**
	 * Sums per-shop coin figures, caps the usable amount by the wallet, sets the balance label and
	 * hint, and attaches the watcher that limits entries and refreshes the payable amount. The
	 * sums use +=, so this must run only once per screen.
	 */
	private void initLDBData() {
		// 能使用的链端币
		for (int i = 0; i < cartShopListData.OrderList.size(); i++) {
			orderTotalUseLDB += cartShopListData.OrderList.get(i).orderTotalUseLDB;
			num_cart_order_product_give_LDB += cartShopListData.OrderList
					.get(i).orderTotalLDB;
			num_cart_order_shop_event_LDB += cartShopListData.OrderList.get(i).orderGiftLDB;
		}
		double userLDBWallert = cartShopListData.UserLDBWallert;
		// Example: shops allow 300 coins in total and the wallet holds 120, so canUsedLDB is 120;
		// with a wallet of 500 it would be 300.
		if (orderTotalUseLDB >= userLDBWallert) {
			canUsedLDB = userLDBWallert;
		} else {
			canUsedLDB = orderTotalUseLDB;
		}
		tv_cart_order_surplus_ldb.setText("我的链端币"
				+ String.format("%.0f", userLDBWallert) + "个:");
		// With nothing usable the field is disabled and no watcher is attached, so useLDB stays 0
		// for the whole order.
		if (canUsedLDB == 0) {
			et_cart_order_use_ldb.setHint("无可用链端币");
			et_cart_order_use_ldb.setEnabled(false);
		} else {
			et_cart_order_use_ldb.setHint("可用链端币"
					+ String.format("%.0f", canUsedLDB) + "个");
			et_cart_order_use_ldb.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Captures the value before the edit as the rollback target; the empty check
					// keeps Double.valueOf from being called on empty text.
					if (!"".equals(et_cart_order_use_ldb.getText().toString())) {
						tempUseLDB = Double.valueOf(s.toString());
					} else {
						tempUseLDB = 0;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text takes the else branch, which drops the coin discount and shows
					// the price with only coupons and the fee taken off.
					if (!"".equals(et_cart_order_use_ldb.getText().toString())) {
						useLDB = 0;
						// 必须放到这里解决对0时的单独处理
						if (!et_cart_order_use_ldb.getText().toString().trim().equals("")) {
							if (Double.valueOf(et_cart_order_use_ldb.getText().toString().trim()) == 0) {
								et_cart_order_use_ldb.setText("");
							}
						}

						if (tempUseLDB != Double.valueOf(s.toString())) {
							// 当设置输入的链端币大于可用链端币时
							if (Double.valueOf(et_cart_order_use_ldb.getText().toString()) > canUsedLDB
									- (num_cart_order_deviation * 10)) {
								ToastUtils.showToastShort(context, "超出可用链端币数量");
								if (tempUseLDB == 0) {
									et_cart_order_use_ldb.setText("");
								} else {
									et_cart_order_use_ldb.setText(String.format("%.0f", tempUseLDB));
								}
								if (et_cart_order_use_ldb.getText().toString().trim().length() > 0) {
									et_cart_order_use_ldb.setSelection(String.format("%.0f", tempUseLDB).length() - 1);
								}
							}
						}
						if (!et_cart_order_use_ldb.getText().toString().trim().equals("")) {
							// useLDB is read again after any rollback so it holds the value the
							// field now shows.
							useLDB = Double.valueOf(et_cart_order_use_ldb.getText().toString().trim());
						}
						// Example: totalPrice 100, 150 coins, coupons worth 10 and a fee of 5 give
						// 100 - 15 - 10 - 5 = 70.
						double totalPrices = Double.valueOf(totalPrice) - useLDB / 10 - couponMoney - OrderFirstFee;
						tv_cart_order_pay_money.setText("实付款："
								+ MmqUtils.getFormatPrice(totalPrices));
					} else {
						useLDB = 0;
						tv_cart_order_pay_money.setText("实付款："
								+ MmqUtils.getFormatPrice(Double.valueOf(totalPrice) - couponMoney - OrderFirstFee));
					}
				}
			});
		}
		// Gift coin labels are set once from the sums above, and the estimated total shown is
		// simply their sum.
		tv_cart_order_product_give_LDB.setText(String.format("%.0f", num_cart_order_product_give_LDB));
		tv_cart_order_shop_event_LDB.setText(String.format("%.0f", num_cart_order_shop_event_LDB));
		tv_cart_order_total_give_LDB.setText(String.format("%.0f",
				(num_cart_order_product_give_LDB + num_cart_order_shop_event_LDB)));
	}

	// 获取筛选过的配送地址信息
	private void setDefaultLimitAddressInfo() {
		// Posts the user id and the four region codes of the global default address, so
		// Const.mDefaultAddress and its Province, City, Area and District must be set before this
		// screen opens.
		HashMap<String, Object> map = new HashMap<>();
		map.put("ID", Const.loginInfo.get_id());
		map.put("Province", Const.mDefaultAddress.Province.Code);
		map.put("City", Const.mDefaultAddress.City.Code);
		map.put("Area", Const.mDefaultAddress.Area.Code);
		map.put("District", Const.mDefaultAddress.District.Code);
		map.put("SecureBaseData", MmqUtils.getBaseSecure("获取筛选的地址", "获取筛选的地址"));
		NetUtils.postRequest("https://api.shop.example/UserInfo/User.Contact.DeliveryAddress.Get", map,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						ProgressUtils.createProgress(context);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null result leaves the header as it was and only closes the progress
						// dialog.
						if (responseInfo.result != null) {
							addressInfoList = JSONUtils.jsonToListClass(
									responseInfo.result, AddressInfoBean.class);
							if (addressInfoList.size() > 0) {
								// 获取默认收货地址
								AddressInfoBean defaultAddress = new AddressInfoBean();
								// Moves the first address marked IsDefault 1 to the front; if none
								// is marked, the server's first address is used. Example: [A,
								// B(default), C] becomes [B, A, C].
								for (int i = 0; i < addressInfoList.size(); i++) {
									if (addressInfoList.get(i).IsDefault == 1) {
										defaultAddress = addressInfoList.get(i);
										addressInfoList.remove(i);
										addressInfoList.add(0, defaultAddress);
										// The loop stops at once because the list was just changed
										// and only the first default address is wanted.
										break;
									}
								}
								addressInfo = addressInfoList.get(0);
								tv_cart_order_username
										.setText(addressInfo.Contact_Name);
								// Shows the first contact's keystring as the phone number, so each
								// address is expected to carry at least one contact.
								tv_cart_order_userphone
										.setText(addressInfo.Contacts.get(0).keystring);
								tv_cart_order_address
										.setText(getAddressString());
								// 传递订单参数
								hashMap.put("ContactName",
										addressInfo.Contact_Name);
								// These contact keys are what submitOrders sends as the delivery
								// details, and they are only written once an address is picked or
								// loaded.
								hashMap.put("ContactWay",
										addressInfo.Contacts);
								hashMap.put("location", addressInfo.Address);
							} else {
								// With no saved address the phone, divider and address views are
								// hidden until one is chosen on the address screen.
								tv_cart_order_username.setText("请选择收货地址");
								setAddressVisibaleOrNot(View.GONE);
							}
						}
						ProgressUtils.stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request is treated like an empty list: the placeholder is shown
						// and the address views are hidden.
						ProgressUtils.stopDialog();
						tv_cart_order_username.setText("请选择收货地址");
						setAddressVisibaleOrNot(View.GONE);
					}
				});
	}

	// 获取默认配送地址信息
	private void setDefaultAddressInfo() {
		// Same flow as the filtered loader, but it posts only the user id, so all saved addresses
		// come back.
		HashMap<String, Object> map = new HashMap<>();
		map.put("ID", Const.loginInfo.get_id());
		map.put("SecureBaseData", MmqUtils.getBaseSecure("获取所有地址", "获取所有的地址"));
		NetUtils.postRequest("https://api.shop.example/UserInfo/User.Info.DeliveryAddress.Get", map,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						ProgressUtils.createProgress(context);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							addressInfoList = JSONUtils.jsonToListClass(
									responseInfo.result, AddressInfoBean.class);
							if (addressInfoList.size() > 0) {
								// 获取默认收货地址
								AddressInfoBean defaultAddress = new AddressInfoBean();
								// Same reordering as in the filtered loader: the first default
								// address is moved to index 0 and used.
								for (int i = 0; i < addressInfoList.size(); i++) {
									if (addressInfoList.get(i).IsDefault == 1) {
										defaultAddress = addressInfoList.get(i);
										addressInfoList.remove(i);
										addressInfoList.add(0, defaultAddress);
										break;
									}
								}
								addressInfo = addressInfoList.get(0);
								tv_cart_order_username
										.setText(addressInfo.Contact_Name);
								tv_cart_order_userphone
										.setText(addressInfo.Contacts.get(0).keystring);
								tv_cart_order_address
										.setText(getAddressString());
								// 传递订单参数
								hashMap.put("ContactName",
										addressInfo.Contact_Name);
								hashMap.put("ContactWay",
										addressInfo.Contacts);
								hashMap.put("location", addressInfo.Address);
							} else {
								tv_cart_order_username.setText("请选择收货地址");
								setAddressVisibaleOrNot(View.GONE);
							}
						}
						ProgressUtils.stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressUtils.stopDialog();
						tv_cart_order_username.setText("请选择收货地址");
						setAddressVisibaleOrNot(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the two header rows register this listener, so any other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.rl_cart_order_userinfo: // 收货人信息
			Intent intent = new Intent(context, AddressMangeActivity.class);
			intent.putExtra("isFromShopCart", isFromShopCart);
			// isFromOrderSubmit is true only for cart orders, which also forward the three address
			// lists received in onCreate.
			if (isFromShopCart) {
				intent.putExtra("isFromOrderSubmit", true);
				intent.putStringArrayListExtra("myAddressCodeList",myAddressCodeList);
				intent.putStringArrayListExtra("myAddressNameList",myAddressNameList);
				intent.putStringArrayListExtra("myAddressAbbreviationList",myAddressAbbreviationList);
			} else {
				intent.putExtra("isFromOrderSubmit", false);
			}
			// The chosen address comes back in onActivityResult under SELECTE_ADDRESS.
			startActivityForResult(intent, SELECTE_ADDRESS);
			break;
		case R.id.rl_cart_order_paymethod: // 支付方式
			Intent intent2 = new Intent(context, SelectedPayMethodActivity.class);
			startActivityForResult(intent2, SELECTE_PAY_METHOD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves all state unchanged, and data is read only when
		// the result is OK.
		switch (requestCode) {
		case SELECTE_ADDRESS:
			// 选择收货地址返回
			if (resultCode == RESULT_OK) {
				// The returned address replaces the current one, and the views that a missing
				// address hid are shown again.
				addressInfo = (AddressInfoBean) data
						.getSerializableExtra("addressInfo");
				tv_cart_order_username.setText(addressInfo.Contact_Name);
				tv_cart_order_userphone
						.setText(addressInfo.Contacts.get(0).keystring);
				tv_cart_order_address.setText(getAddressString());
				setAddressVisibaleOrNot(View.VISIBLE);
				// 传递订单参数
				hashMap.put("ContactName", addressInfo.Contact_Name);
				hashMap.put("ContactWay", addressInfo.Contacts);
				hashMap.put("location", addressInfo.Address);
			}
			break;
		case SELECTE_PAY_METHOD:
			// 选择支付方式返回
			if (resultCode == RESULT_OK) {
				// payMethod defaults to 0 when absent, which matches no case and changes nothing.
				// Each case sets PayMathod and PayMode, picks the fee for that method and
				// reapplies the matching coupon set, which resets every shop's coupon to its first
				// one.
				switch (data.getIntExtra("payMethod", 0)) {
				case 1: // 货到付款
					tv_cart_order_paymethod.setText("货到付款");
					hashMap.put("PayMathod", 1);
					hashMap.put("PayMode", 2);
					tv_cart_order_total_give_LDB.setText(String.format("%.0f", num_cart_order_product_give_LDB + num_cart_order_shop_event_LDB));
					// Cash on delivery uses the offline fee, while the two online cases set the
					// online fee back.
					OrderFirstFee = cartShopListData.UserOrderFirstFee;
					refreshListView(shopsCouponListDelivery);
					break;
				case 3: // 支付宝支付
					tv_cart_order_paymethod.setText("支付宝");
					hashMap.put("PayMathod", 3);
					hashMap.put("PayMode", 1);
					tv_cart_order_total_give_LDB.setText(String.format("%.0f", num_cart_order_product_give_LDB + num_cart_order_shop_event_LDB));
					OrderFirstFee = cartShopListData.UserOrderFirstFeeOnline;
					refreshListView(shopsCouponListOnline);
					break;
				case 5: // 微信支付
					tv_cart_order_paymethod.setText("微信支付");
					hashMap.put("PayMathod", 5);
					hashMap.put("PayMode", 1);
					tv_cart_order_total_give_LDB.setText(String.format("%.0f", num_cart_order_product_give_LDB + num_cart_order_shop_event_LDB));
					OrderFirstFee = cartShopListData.UserOrderFirstFeeOnline;
					refreshListView(shopsCouponListOnline);
					break;

				default:
					break;
				}

			}
			break;
		default:
			break;
		}
	}

	// 刷新ListView
	private void refreshListView(ArrayList<ArrayList<CouponListInfo>> couponListsByShop) {
		// 如果切换了支付方式，优惠券也切换成相对应支付方式的
		shopsCouponListTempSelected = couponListsByShop;
		// 先清空之前的
		for (int i = 0; i < seletedCouponList.size(); i++){
			// Clears every shop's selection first; the next loop then picks each shop's first
			// coupon from the chosen set and writes its UserCouponId into that shop's CouponInfo,
			// or an empty id when the shop has none.
			seletedCouponList.set(i, null);
		}
		// 优惠券默认选中第一个
		for (int i = 0; i < shopsCouponListTempSelected.size(); i++) {
			if (shopsCouponListTempSelected.get(i) != null
					&& shopsCouponListTempSelected.get(i).size() > 0) {
				seletedCouponList.set(i, shopsCouponListTempSelected.get(i).get(0));
				// Writing usercouponId into OrderList is how the choice reaches the server, since
				// OrderList is sent as it stands on submit.
				cartShopListData.OrderList.get(i).CouponInfo.usercouponId = seletedCouponList.get(i).UserCouponId;
			} else {
				seletedCouponList.set(i, null);
				if (cartShopListData.OrderList.get(i).CouponInfo != null)
					cartShopListData.OrderList.get(i).CouponInfo.usercouponId = "";
			}
		}
		// Example: two shops with first coupons worth 10 and 5 and a third with none give
		// couponMoney 15.
		couponMoney = 0;
		for (int i = 0; i < shopsCouponListTempSelected.size(); i++) {
			if (seletedCouponList.get(i) != null)
				couponMoney = couponMoney + seletedCouponList.get(i).FaceValue;
		}
		// Uses the current useLDB as well, so a switch of payment method keeps the coin discount
		// already entered.
		tv_cart_order_pay_money.setText("实付款："
				+ MmqUtils.getFormatPrice(Double.valueOf(totalPrice)
						- couponMoney - useLDB / 10 - OrderFirstFee));
		// Redraws child rows so the coupon text and any popup opened later read the new set and
		// selections.
		mExpandAdapter.notifyDataSetChanged();
	}

	// 显示或者隐藏地址相关视图
	private void setAddressVisibaleOrNot(int visibility) {
		// The name view is left visible because it carries the placeholder text when no address
		// exists.
		tv_cart_order_userphone.setVisibility(visibility);
		v_divider2.setVisibility(visibility);
		tv_cart_order_address.setVisibility(visibility);
	}

	// 获取地址字符串
	private String getAddressString() {
		// Joins city, area, district and detail with no separators; the province is left out. It
		// reads addressInfo, so it is only called after that field is set.
		return addressInfo.Address.City.Name
				+ addressInfo.Address.Area.Name
				+ addressInfo.Address.District.Name
				+ addressInfo.Address.locationdetail;
	}

	/**
	 * Bound to the submit button through the OnClick annotation when ViewUtils.inject runs in
	 * onCreate. It posts the whole order, then asks for a payment key for the created order ids
	 * and branches on PayMathod.
	 */
	@OnClick(R.id.tv_cart_submit)
	private void submitOrders(View v) {

		// This exact label is set by both address loaders when no address is available, and it is
		// the only check that blocks submission without an address. Changing that text in one
		// place breaks the check here.
		if (tv_cart_order_username.getText().toString()
				.equals("请选择收货地址")) {
			ToastUtils.showToastShort(context, "请选择收货地址");
		} else {
			// PayMode is 1 for both online methods, so this warning shows for Alipay and WeChat
			// orders only.
			if (Integer.valueOf(hashMap.get("PayMode").toString()) == 1) {
				ToastUtils.showToastLong(context,
						"在线支付订单,请24小时内支付,否则订单自动失效");
			}

			// These keys are added at submit time so they carry the latest memos, coin amount and
			// coupon ids; UseLDB is sent in coins, not money.
			hashMap.put("MemoList", memoList);
			hashMap.put("UseLDB", useLDB);
			hashMap.put("OrderList", cartShopListData.OrderList);
			hashMap.put("SecureData", MmqUtils.getBaseSecure("提交订单", "提交订单"));
			hashMap.put("UserID", Const.loginInfo.get_id());
			hashMap.put("UserName", Const.loginInfo.getNickName());
			NetUtils.postRequest("https://api.shop.example/Trade/Order.List.Set", hashMap,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							ProgressUtils.createProgress(context);
							ProgressUtils.startDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The cart is refreshed as soon as the server answers, before the
							// response body is checked.
							if (isFromShopCart) {
								ShoppingcartFragment.getInstance("shoppingcart").onFirstRefresh();
							}
							if (responseInfo.result != null) {
								// An empty body ends handling at this point.
								if (responseInfo.result.equals("")) {
									return;
								}
								OrderNumbersBean orderNumbersBean = (OrderNumbersBean) JSONUtils
										.jsonToBean(responseInfo.result,
												OrderNumbersBean.class);
								// Result true means the request went through; each ResultList
								// entry then reports one shop's order, with ResultMessage holding
								// the new order id as integer text.
								if (orderNumbersBean.Result) {
									ArrayList<Integer> orderIdList = new ArrayList<>();
									for (int i = 0; i < orderNumbersBean.ResultList.size(); i++) {
										if (orderNumbersBean.ResultList.get(i).Result) {
											// Example: entries (true, "101"), (false, ...), (true,
											// "103") collect ids 101 and 103, and the failed entry
											// shows the partial-failure toast.
											orderIdList
													.add(Integer
															.valueOf(orderNumbersBean.ResultList
																	.get(i).ResultMessage));
										} else {
											// 只有其中一家店铺提交失败
											ToastUtils.showToastShort(context,
													"部分商品提交失败，请重新购买");
										}
									}
									// With no shop order created there is nothing to pay for, so
									// the flow stops here.
									if (orderIdList.size() <= 0) {
										ToastUtils.showToastShort(context, "提交失败，请重新购买");
										ProgressUtils.stopDialog();
										return;
									}
									// IsCanleOrder 0 and the list of ids ask for one payment key
									// covering the orders just created.
									HashMap<String, Object> map = new HashMap<>();
									map.put("IsCanleOrder", 0);
									map.put("OrderId", orderIdList);
									map.put("SecureData", MmqUtils
											.getBaseSecure("获取支付序列号", "获取支付序列号"));
									NetUtils.postRequest(
											"https://api.shop.example/Trade/Order.Payed.Valid",
											map, new RequestCallBack<String>() {
												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													// The dialog opened by the first request stays up
													// through this second one, which has no onStart of
													// its own, and is closed here.
													ProgressUtils
															.stopDialog();
													if (responseInfo.result != null) {
														OrderPayCDKeyBean cdKeyBean = (OrderPayCDKeyBean) JSONUtils
																.jsonToBean(
																		responseInfo.result,
																		OrderPayCDKeyBean.class);
														// Branches on the payment method the order was sent
														// with; cash on delivery needs no payment step and
														// goes straight to the success dialog.
														switch (Integer.valueOf(hashMap.get("PayMathod").toString())) {
														/* 货到付款 */
														case 1:
															payFinish();
															break;
														/* 支付宝 */
														case 3:
															ALiPay alipay = new ALiPay(
																	context);
															// A payable price of zero or less, such as when
															// coupons and coins cover everything, skips the
															// payment service and shows the success dialog.
															if (cdKeyBean.OrderPayPrice <= 0) {
																payFinish();
															} else {
																// Alipay receives the price as the formatted text
																// from getFormatPrice, together with the payment
																// key.
																alipay.pay(
																		cdKeyBean.OrderPayIdValid,
																		MmqUtils.getFormatPrice(cdKeyBean.OrderPayPrice));
															}
															break;
														/* 微信 */
														case 5:
															WXPay wxPay = new WXPay(context);
															if (cdKeyBean.OrderPayPrice <= 0) {
																payFinish();
															} else {
																// The WeChat amount is passed in fen as a whole
																// number, rounded to the nearest fen. For example,
																// 19.9 becomes 1990 even though 19.9 * 100 evaluates
																// to 1989.9999999999998, and 1.1 becomes 110 though
																// 1.1 * 100 evaluates to 110.00000000000001.
																wxPay.pay(cdKeyBean.OrderPayIdValid,
																		String.format("%d", (Math.round(cdKeyBean.OrderPayPrice * 100))));
															}
															break;
														}
													}
												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													ProgressUtils
															.stopDialog();
													ToastUtils
															.showToastLong(
																	context,
																	"提交订单失败");
												}
											});
								} else {
									// 第一次下单就失败
									ProgressUtils.stopDialog();
									// With a server message, the message is shown in a dialog that
									// cannot be cancelled and whose button closes this screen;
									// without one, a short toast leaves the user here.
									if (orderNumbersBean.Message == null
											|| "".equals(orderNumbersBean.Message)) {
										ToastUtils.showToastShort(context, "提交订单失败");
									} else {
										MMQDialog.Builder builder = new MMQDialog.Builder(OrdersSubmitActivity.this);
										builder.setTitle("提示");
										builder.setMessage(orderNumbersBean.Message);
										builder.setLeftButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												finish();
											}
										});
										builder.setCancelable(false);
										builder.show();
									}
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ProgressUtils.stopDialog();
							ToastUtils.showToastLong(context, "提交订单失败");
						}
					});
		}

	}

	// 支付完成
	private void payFinish() {
		// Shows a success dialog that cannot be cancelled; both buttons close this screen, and the
		// right one first opens the order list through MmqUtils.toOrder.
		MMQDialog.Builder builder = new MMQDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("购买成功!");
		builder.setLeftButton("继续购买", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setRightButton("查看订单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MmqUtils.toOrder(context, 0, 0);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Lists one shop's coupons in the popup and ticks the row whose UserCouponId equals that
	 * shop's current entry in seletedCouponList.
	 */
	private class CouponListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private ArrayList<CouponListInfo> couponList;
		/**
		 * Ties these rows to one entry of seletedCouponList, so ticks follow that shop's
		 * selection.
		 */
		private int groupPosition;

		public CouponListAdapter(ArrayList<CouponListInfo> couponList, int groupPosition) {
			this.couponList = couponList;
			this.groupPosition = groupPosition;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the popup's click handler takes the coupon from
			// shopsCouponListTempSelected by index instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so no recycled state carries over between rows.
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_cart_order_coupon, null);
			TextView tv_cart_check_coupon = (TextView) convertView.findViewById(R.id.tv_cart_check_coupon);
			CheckBox cb_cart_check_coupon = (CheckBox) convertView.findViewById(R.id.cb_cart_check_coupon);
			tv_cart_check_coupon.setText("满"
					+ String.format("%.0f", couponList.get(position).CouponCondition) + "元减"
					+ String.format("%.0f", couponList.get(position).FaceValue) + "元");
			// With no selection for this shop, each checkbox keeps the state the row layout
			// defines.
			if (seletedCouponList.get(groupPosition) != null) {
				if (couponList.get(position).UserCouponId
						.equals(seletedCouponList.get(groupPosition).UserCouponId)) {
					cb_cart_check_coupon.setChecked(true);
				} else {
					cb_cart_check_coupon.setChecked(false);
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Rows for a shop event's gifts, showing each gift's name and its amount prefixed with x;
	 * getGroupView builds it only when the gift list is non-empty.
	 */
	private class GiftListAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private CartShopListData.ProductEventInfo shopEventInfo;
		
		public GiftListAdapter(CartShopListData.ProductEventInfo shopEventInfo){
			this.shopEventInfo = shopEventInfo;
		}
		
		@Override
		public int getCount() {
			return shopEventInfo.giftEntity.listProductInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftViewHolder holder;
			// Recycled rows reuse their holder, so each bind sets both texts again.
			if (convertView == null){
				holder = new GiftViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_cart_gift_order_list, null);
				holder.tv_cart_gift_name = (TextView) convertView.findViewById(R.id.tv_cart_gift_name);
				holder.tv_cart_gift_amount = (TextView) convertView.findViewById(R.id.tv_cart_gift_amount);
				convertView.setTag(holder);
			}else{
				holder = (GiftViewHolder) convertView.getTag();
			}
			holder.tv_cart_gift_name.setText(shopEventInfo.giftEntity.listProductInfo.get(position).productName);
			holder.tv_cart_gift_amount.setText("x"+shopEventInfo.giftEntity.listProductInfo.get(position).buyAmount);
			return convertView;
		}
		
		class GiftViewHolder {
			TextView tv_cart_gift_name, tv_cart_gift_amount; // 赠品名称，赠品数量
		}

	}
	
	
	/**
	 * Groups are the shops in OrderList and children are their products; it reads cartShopListData
	 * on each call, so the pruning in onCreate must finish before the list first draws.
	 */
	public class MyExpandAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return cartShopListData.OrderList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A negative position returns no children instead of indexing the list.
			if (groupPosition < 0)
				return 0;
			else
				return cartShopListData.OrderList
						.get(groupPosition).listProductInfo.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cartShopListData.OrderList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cartShopListData.OrderList
					.get(groupPosition).listProductInfo.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, which stay stable because OrderList is not changed
			// after onCreate.
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Shop name, usable coins and gifts are set on each bind, so a recycled group view
			// shows only this shop's data.
			CartShopListData.CartShopData groupData = (CartShopListData.CartShopData) getGroup(groupPosition);
			GroupViewHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_cart_order_group_list, null);
				groupHolder.tv_cart_shop_name = (TextView) convertView
						.findViewById(R.id.tv_cart_order_shop_name); // 店铺名
				groupHolder.tv_cart_order_shop_ldb = (TextView) convertView
						.findViewById(R.id.tv_cart_order_shop_ldb); // 可用链端币
				groupHolder.lv_cart_gift_list = (ListView) convertView
						.findViewById(R.id.lv_cart_order_gift_list); // 活动赠品列表
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}
			groupHolder.tv_cart_shop_name
					.setText(cartShopListData.OrderList
							.get(groupPosition).shopInfo.shopName);

			
			// Per-shop coin counts show only when the coin feature is on, matching whether the
			// footer was added.
			if (cartShopListData.IsShowLDB) {
				// 显示链端币时才有链端币
				groupHolder.tv_cart_order_shop_ldb.setVisibility(View.VISIBLE);
				groupHolder.tv_cart_order_shop_ldb.setText("可用"
						+ String.format("%.0f", groupData.orderTotalUseLDB)
						+ "个");
			} else {
				groupHolder.tv_cart_order_shop_ldb.setVisibility(View.GONE);
			}
			if (groupData.shopInfo.shopEventInfo != null && groupData.shopInfo.shopEventInfo.giftEntity != null 
					&& groupData.shopInfo.shopEventInfo.giftEntity.listProductInfo != null 
					&& groupData.shopInfo.shopEventInfo.giftEntity.listProductInfo.size() > 0) {
				// ListView赠品不为空时显示布局
				groupHolder.lv_cart_gift_list.setVisibility(View.VISIBLE);
				// A new adapter is set on every bind, so a recycled group view never keeps another
				// shop's gifts.
				GiftListAdapter giftListAdapter = new GiftListAdapter(groupData.shopInfo.shopEventInfo);
				groupHolder.lv_cart_gift_list.setAdapter(giftListAdapter);
			} else {
				groupHolder.lv_cart_gift_list.setVisibility(View.GONE);
			}

			return convertView;
		}

		class GroupViewHolder {
			TextView tv_cart_shop_name; // 店铺名
			TextView tv_cart_order_shop_ldb; // 可用链端币
			ListView lv_cart_gift_list; // 活动赠品列表
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Fills one product row and, on the last row of a shop, adds the shop's coupon chooser
			// and memo box, since those belong to the shop rather than to a product.
			ChildViewHolder childHolder;
			if (convertView == null) {
				childHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_cart_order_list, null);
				childHolder.img_cart_order_list = (ImageView) convertView
						.findViewById(R.id.img_cart_order_list); // 图片
				childHolder.tv_cart_list_title = (TextView) convertView
						.findViewById(R.id.tv_cart_list_title); // 标题
				childHolder.tv_cart_list_amount = (TextView) convertView
						.findViewById(R.id.tv_cart_list_amount); // 数量
				childHolder.tv_cart_list_total_price = (TextView) convertView
						.findViewById(R.id.tv_cart_list_total_price); // 总价
				childHolder.lv_cart_product_gift_list = (ListView) convertView
						.findViewById(R.id.lv_cart_product_gift_list); // 商品赠品ListView
				childHolder.ll_cart_oders_coupon = (LinearLayout) convertView
						.findViewById(R.id.ll_cart_oders_coupon); // 店铺可用优惠券布局
				childHolder.tv_cart_order_shop_coupon = (TextView) convertView
						.findViewById(R.id.tv_cart_order_shop_coupon); // 店铺可用优惠券
				childHolder.ll_cart_oders_memo = (LinearLayout) convertView
						.findViewById(R.id.ll_cart_oders_memo); // 备注布局
				childHolder.et_cart_oders_memo = (EditText) convertView
						.findViewById(R.id.et_cart_oders_memo); // 备注
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildViewHolder) convertView.getTag();
			}
			MmqUtils.displayImageById(
					context,
					cartShopListData.OrderList
							.get(groupPosition).listProductInfo
							.get(childPosition).imageGuid,
					childHolder.img_cart_order_list);
			childHolder.tv_cart_list_title
					.setText(cartShopListData.OrderList
							.get(groupPosition).listProductInfo
							.get(childPosition).productName);
			childHolder.tv_cart_list_amount
					.setText("数量："
							+ cartShopListData.OrderList
									.get(groupPosition).listProductInfo
									.get(childPosition).buyAmount);
			// Example: Total 100, freightPrice 8 and favorablePrice 20 show 88.
			childHolder.tv_cart_list_total_price
					.setText("￥"
							+ MmqUtils
									.getFormatPrice(cartShopListData.OrderList
											.get(groupPosition).listProductInfo
											.get(childPosition).Total
											+ cartShopListData.OrderList
													.get(groupPosition).listProductInfo
													.get(childPosition).freightPrice
											- cartShopListData.OrderList
													.get(groupPosition).listProductInfo
													.get(childPosition).favorablePrice));
			final CartShopListData.ProductEventInfo productEventInfo = cartShopListData.OrderList
					.get(groupPosition).listProductInfo
					.get(childPosition).productEventInfo;
			// Only a product with a non-empty gift list shows the gift ListView; every other case
			// hides it so a recycled row shows no stale gifts.
			if (productEventInfo != null && productEventInfo.giftEntity != null && !productEventInfo.giftEntity.equals("")) {
				if (productEventInfo.giftEntity.listProductInfo.size() > 0) {
					// ListView赠品不为空时显示布局
					childHolder.lv_cart_product_gift_list.setVisibility(View.VISIBLE);
					OrderProductGiftListAdapter productGiftListAdapter = new OrderProductGiftListAdapter(productEventInfo);
					childHolder.lv_cart_product_gift_list.setAdapter(productGiftListAdapter);
					MmqUtils.fixListViewHeight(childHolder.lv_cart_product_gift_list);
				} else {
					childHolder.lv_cart_product_gift_list.setVisibility(View.GONE);
				}
			}else{
				childHolder.lv_cart_product_gift_list.setVisibility(View.GONE);
			}
			
			// 店铺可用优惠券,只最后一条商品显示
			if (childPosition == cartShopListData.OrderList
					.get(groupPosition).listProductInfo.size() - 1
					&& shopsCouponListTempSelected.get(groupPosition) != null
					&& shopsCouponListTempSelected.get(groupPosition).size() > 0) {
				// With no coupon chosen the row shows a prompt; otherwise it shows the chosen
				// coupon's condition and face value.
				if (seletedCouponList.get(groupPosition) == null) {
					childHolder.tv_cart_order_shop_coupon.setText("有可用");
				} else {
					childHolder.tv_cart_order_shop_coupon
							.setText("满"
									+ String.format("%.0f",
											seletedCouponList
													.get(groupPosition).CouponCondition)
									+ "元减"
									+ String.format("%.0f",
											seletedCouponList
													.get(groupPosition).FaceValue)
									+ "元");
				}
				childHolder.ll_cart_oders_coupon
						.setVisibility(View.VISIBLE);
				// A final copy of the holder lets the popup's button handlers update this row's
				// coupon text.
				final ChildViewHolder holder = childHolder;
				childHolder.ll_cart_oders_coupon
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								View ppwView = LayoutInflater.from(context)
										.inflate(R.layout.pop_cart_order_coupon, null);
								// The popup is focusable and touchable outside, so a tap outside
								// or the back key closes it without OK or Cancel.
								final PopupWindow mPop = new PopupWindow(ppwView,
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
								mPop.setContentView(ppwView);
								mPop.setOutsideTouchable(true);
								mPop.setFocusable(true);
								mPop.setBackgroundDrawable(new PaintDrawable());
								// 动画封演
								mPop.setAnimationStyle(R.style.NumPopAnimation);
								mPop.showAtLocation(ppwView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
								// 设置背景颜色
								final WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.alpha = 0.7f;
								getWindow().setAttributes(lp);

								ListView lv_cart_order_coupon = (ListView) ppwView
										.findViewById(R.id.lv_cart_order_coupon);
								// 传入订单列表索引（那一个订单过来的，）
								final ArrayList<CouponListInfo> couponList = shopsCouponListTempSelected.get(groupPosition);
								final CouponListAdapter couponAdapter = new CouponListAdapter(couponList, groupPosition);
								// 打开时的选择，未按确定或取消就关闭时恢复
								final CouponListInfo lastCoupon = seletedCouponList.get(groupPosition);
								// A one-element array lets the button handlers and onDismiss share
								// this flag, since anonymous classes can only capture final
								// locals.
								final boolean[] answered = {false};
								lv_cart_order_coupon.setAdapter(couponAdapter);
								lv_cart_order_coupon.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Picking a row only updates the selection in memory. The
										// total and the order's coupon id change only in the OK
										// handler; closing the popup any other way restores the
										// selection it opened with.
										seletedCouponList.set(groupPosition,shopsCouponListTempSelected.get(groupPosition).get(position));
										couponAdapter.notifyDataSetChanged();
									}
								});
								Button btn_ok = (Button) ppwView.findViewById(R.id.cart_order_coupon_ok);
								Button btn_cancel = (Button) ppwView.findViewById(R.id.cart_order_coupon_cancel);
								btn_ok.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										answered[0] = true;
										mPop.dismiss();
										// OK with nothing chosen only closes the popup, leaving
										// totals and coupon ids as they were.
										if (seletedCouponList.get(groupPosition) != null) {
											holder.tv_cart_order_shop_coupon.setText("满"
													+ String.format("%.0f", seletedCouponList.get(groupPosition).CouponCondition)
													+ "元减"
													+ String.format("%.0f", seletedCouponList.get(groupPosition).FaceValue)
													+ "元");
											// The chosen coupon's id goes into this shop's
											// CouponInfo so it is sent with the order.
											cartShopListData.OrderList.get(groupPosition).CouponInfo.usercouponId = seletedCouponList.get(groupPosition).UserCouponId;
											couponMoney = 0;
											for (int i = 0; i < seletedCouponList.size(); i++) {
												if (seletedCouponList.get(i) != null)
													couponMoney = couponMoney + seletedCouponList.get(i).FaceValue;
											}
											// When coupons plus all usable coins in money go over
											// totalPrice, the coin limit shrinks by the excess in
											// coins. Example: totalPrice 50, coupons 20,
											// canUsedLDB 400 give a deviation of 20 + 40 - 50 =
											// 10, so the hint shows 400 - 100 = 300.
											if (couponMoney + canUsedLDB / 10 > Double.valueOf(totalPrice)) {
												num_cart_order_deviation = couponMoney + canUsedLDB / 10 - Double.valueOf(totalPrice);
												et_cart_order_use_ldb
														.setHint("可用链端币"
																+ String.format("%.0f", canUsedLDB - (num_cart_order_deviation * 10)) + "个");
												if (useLDB > canUsedLDB - (num_cart_order_deviation * 10)) {
													useLDB = useLDB - (num_cart_order_deviation * 10);
													// Setting the text also runs the coin watcher when
													// one is attached, which reads useLDB again from the
													// field.
													et_cart_order_use_ldb.setText(String.format("%.0f", canUsedLDB
															- (num_cart_order_deviation * 10)));
												}

											}
											tv_cart_order_pay_money
													.setText("实付款："
															+ MmqUtils
																	.getFormatPrice(Double.valueOf(totalPrice)
																			- couponMoney
																			- useLDB / 10 - OrderFirstFee));
										}
									}
								});
								btn_cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cancel clears this shop's coupon, sums the others again
										// and restores the full coin hint if a deviation had been
										// applied.
										answered[0] = true;
										mPop.dismiss();
										seletedCouponList.set(groupPosition, null);
										couponMoney = 0;
										for (int i = 0; i < seletedCouponList
												.size(); i++) {
											if (seletedCouponList
													.get(i) != null)
												couponMoney = couponMoney
														+ seletedCouponList
																.get(i).FaceValue;
										}
										if (num_cart_order_deviation > 0) {
											et_cart_order_use_ldb
													.setHint("可用链端币"
															+ String.format("%.0f", canUsedLDB) + "个");
											num_cart_order_deviation = 0;
										}
										holder.tv_cart_order_shop_coupon
												.setText("有可用");
										// An empty id sends this shop's order without a coupon.
										cartShopListData.OrderList
												.get(groupPosition).CouponInfo.usercouponId = "";
										tv_cart_order_pay_money
												.setText("实付款："
														+ MmqUtils
																.getFormatPrice(Double.valueOf(totalPrice)
																		- useLDB / 10 - couponMoney - OrderFirstFee));
										seletedCouponList.set(groupPosition,
												null);
									}
								});
								mPop.setOnDismissListener(new OnDismissListener() {
									@Override
									public void onDismiss() {
										// Runs on every close, including after OK and Cancel; only
										// a close without either puts back the selection the popup
										// opened with, since a row tap alone already changed
										// seletedCouponList.
										lp.alpha = 1.0f;
										((Activity) context).getWindow().setAttributes(lp);
										if (!answered[0]) {
											seletedCouponList.set(groupPosition, lastCoupon);
										}
									}
								});
							}
						});
			} else {
				childHolder.ll_cart_oders_coupon.setVisibility(View.GONE);
			}
			// Only the last product row of a shop shows the memo box, so each shop has exactly
			// one.
			if (childPosition == cartShopListData.OrderList
					.get(groupPosition).listProductInfo.size() - 1) {
				// 备注布局只在当前商品是最后一个的时候显示
				childHolder.ll_cart_oders_memo.setVisibility(View.VISIBLE);
				// 先移除此行上次绑定的监听，免得把本组备注写进别的店铺
				childHolder.et_cart_oders_memo.removeTextChangedListener(childHolder.memoWatcher);
				// The text comes from memoList, so a recycled view shows this shop's saved memo
				// rather than what it held for an earlier row.
				childHolder.et_cart_oders_memo.setText(memoList
						.get(groupPosition).MemoItem);
				final ChildViewHolder holder = childHolder;
				childHolder.et_cart_oders_memo
						.addTextChangedListener(childHolder.memoWatcher = new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Copies the whole text into this shop's Memo on each edit, so
								// submitOrders sends what the box shows.
								memoList.get(groupPosition).MemoItem = holder.et_cart_oders_memo
										.getText().toString();
							}
						});

			} else {
				childHolder.ll_cart_oders_memo.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * memoWatcher keeps the watcher last attached to et_cart_oders_memo so it can be removed
		 * when the view is bound to another shop.
		 */
		class ChildViewHolder {
			ImageView img_cart_order_list; // 图片
			TextView tv_cart_list_title, // 标题
					tv_cart_list_amount, // 数量
					tv_cart_list_total_price, // 总价
					tv_cart_order_shop_coupon; // 店铺优惠券

			ListView lv_cart_product_gift_list; // 商品赠品列表

			LinearLayout ll_cart_oders_coupon; // 店铺优惠券布局

			LinearLayout ll_cart_oders_memo; // 备注布局
			EditText et_cart_oders_memo; // 备注
			TextWatcher memoWatcher; // 备注监听
		}
	}
	
	/**
	 * Rows for one product's gifts, showing image, name, amount with a unit suffix, and the gift's
	 * Total formatted as a price; getChildView builds it only for a non-empty gift list.
	 */
	private class OrderProductGiftListAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private CartShopListData.ProductEventInfo productEventInfo;
		
		public OrderProductGiftListAdapter(
				CartShopListData.ProductEventInfo productEventInfo){
			this.productEventInfo = productEventInfo;
		}
		
		@Override
		public int getCount() {
			return productEventInfo.giftEntity.listProductInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductGiftViewHolder holder;
			// Recycled rows reuse their holder, and all four views are set again on each bind.
			if (convertView == null){
				holder = new ProductGiftViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_cart_child_product_gift_list, null);
				holder.img_cart_product_gift_list_icon = (ImageView) convertView.findViewById(R.id.img_cart_product_gift_list_icon);
				holder.tv_cart_product_gift_list_title = (TextView) convertView.findViewById(R.id.tv_cart_product_gift_list_title);
				holder.tv_cart_product_gift_list_amount = (TextView) convertView.findViewById(R.id.tv_cart_product_gift_list_amount);
				holder.tv_cart_product_gift_list_price = (TextView) convertView.findViewById(R.id.tv_cart_product_gift_list_price);
				convertView.setTag(holder);
			}else{
				holder = (ProductGiftViewHolder) convertView.getTag();
			}
			MmqUtils.displayImageById(context, productEventInfo.giftEntity.listProductInfo.get(position).imageGuid, holder.img_cart_product_gift_list_icon);
			holder.tv_cart_product_gift_list_title.setText(productEventInfo.giftEntity.listProductInfo.get(position).productName);
			holder.tv_cart_product_gift_list_amount.setText(productEventInfo.giftEntity.listProductInfo.get(position).buyAmount+"箱");
			holder.tv_cart_product_gift_list_price.setText("￥"+MmqUtils.getFormatPrice(productEventInfo.giftEntity.listProductInfo.get(position).Total));
			return convertView;
		}
		
		class ProductGiftViewHolder {
			ImageView img_cart_product_gift_list_icon;
			TextView tv_cart_product_gift_list_title, tv_cart_product_gift_list_amount,
					tv_cart_product_gift_list_price;
		}
	}
}
