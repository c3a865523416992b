/*
 * Shows a paged list of the signed-in user's orders, filtered by the order status and payment
 * status codes passed in the launching intent, and lets the user pay, cancel, buy again or open an
 * order's details. onCreate reads the filters, sets the title and requests page 1. Pull-down and
 * pull-up adjust currentPage and the two list flags before each request. processOrderData then
 * merges each response into OrderAdapter and sets hasMore. After a pay, cancel or details action,
 * the adapter's position field marks the clicked row, so that only that row is replaced, either by
 * upData or by onActivityResult.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.melvalix.mobileapp.bean.OrderDetailBean;
import com.melvalix.mobileapp.bean.OrderItemDetailBean;
import com.melvalix.mobileapp.bean.OrderListDetail;
import com.melvalix.mobileapp.bean.OrderPayCDKeyBean;
import com.melvalix.mobileapp.bean.ResultBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.shoppingcart.ShoppingcartFragment;
import com.melvalix.mobileapp.ui.shoppingcart.alipay.ALiPay;
import com.melvalix.mobileapp.ui.shoppingcart.wxpay.WXPay;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserOrdersActivity extends BaseActivity {

	private View view;
	@ViewInject(R.id.zlv_user_order)	// ZListView(下拉使用类)
	private ZListView  zlv_user_order;
	/**
	 * Stays null until the first non-empty page arrives; processOrderData creates it from that
	 * page.
	 */
	private OrderAdapter orderAdapter;
	private String TAG = UserOrdersActivity.class.getSimpleName();
	/**
	 * One-based page number sent as CurrentPage; pull-down resets it to 1 and pull-up increments
	 * it only while hasMore is true.
	 */
	private int currentPage = 1;
	/**
	 * Status filters from the intent, defaulting to 0; they are sent unchanged with every page
	 * request and also choose the title.
	 */
	private int orderType,orderPayType;
	/**
	 * When true, the next non-empty page is appended to the adapter; processOrderData resets it to
	 * false once the page is used.
	 */
	private boolean isAddDataList = true;
	/**
	 * When true, the next non-empty page first empties the adapter, so a pull-down replaces the
	 * list instead of extending it.
	 */
	private boolean isAdapterClear = false;
	/**
	 * Set from the last non-empty response; it starts false, so pulling up before any page has
	 * loaded only shows the no-more toast.
	 */
	private boolean hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_user_orders, null);
		addBodyView(view);
		ViewUtils.inject(this, view);
		
		// OrderStatus
		orderType = getIntent().getIntExtra("order_type", 0);
		// OrderPayStatus
		orderPayType = getIntent().getIntExtra("order_pay_type", 0);
		// 设置分割线为空
		zlv_user_order.setDivider(null); 
		// 初始化title
		initTitileBar();
		// 加载全部订单
		loadAllOrderData();
		// 刷新事件：上拉，下拉
		zlv_user_order.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onRefresh() {  // 下拉刷新
				// Refresh restarts at page 1 with both flags set, so processOrderData clears the
				// old rows and appends the new page.
				currentPage = 1;
				if (orderAdapter == null) {
					loadAllOrderData();
				}
				isAdapterClear = true;
				isAddDataList = true;
				loadAllOrderData();

				// The request is asynchronous, so the header is stopped right away rather than
				// when the data arrive.
				zlv_user_order.stopRefresh();  // 停止刷新
			}

			@Override
			public void onLoadMore() {   // 上拉刷新
				// Example: after page 1 of a TotalPage of 3, hasMore is true, so this requests
				// page 2 and appends it without clearing.
				if (hasMore) {
					isAdapterClear = false;
					isAddDataList = true;
					currentPage++;
					loadAllOrderData();
				} else {
					ToastUtils.showToastShort(UserOrdersActivity.this, "没有更多订单数据");
				}

				zlv_user_order.stopLoadMore();// 停止刷新
			}
		});
		// 设置允许加载更多数据
		zlv_user_order.setPullLoadEnable(true);
	}
	
	/**
	 * 加载全部订单
	 */
	private void loadAllOrderData() {

			// Posts one page request with the current filters and page; the response goes to
			// processOrderData, and a failure only closes the progress dialog.
			String url = "https://apiapp.example/Trade/Orders.User.Get";// 用户获取订单

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("BuyerId", Const.loginInfo.get_id());
			params.put("CurrentPage", currentPage);
			params.put("OrderPayStatus", orderPayType);
			params.put("OrderSourcePlatforms", 1);
			params.put("OrderStatus", orderType);
			params.put("PageSize", Const.PAGE_SIZE);
			// SecureData is built by MmqUtils.getBaseSecure from two description strings, as every
			// request in this file does.
			params.put("SecureData", MmqUtils.getBaseSecure("获取用户订单", "获取用户订单"));// SecureData
			params.put("SerachConditionsValue", "");
			
			NetUtils.postRequest(url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					ProgressUtils.createProgress(UserOrdersActivity.this);
					ProgressUtils.startDialog();// 加载进度条
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressUtils.stopDialog();// 取消加载进度条
					
					LogUtil.e(TAG, responseInfo.result);
					// 放回订单处理方法
					processOrderData(responseInfo.result);

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressUtils.stopDialog();// 取消加载进度条
				}
			});
	}

	/**
	 * 放回订单处理方法(orderAdapter有数据，增加；没有数据，添加)
	 * @param json
	 */
	protected void processOrderData(String json) {
		// An unparsable response, a missing OrderList or an empty one all lead to the same toast,
		// and they leave the list, flags and hasMore unchanged.
		OrderListDetail orderDetail = JSONUtils.jsonToBean(json, OrderListDetail.class);
		if (orderDetail != null && orderDetail.OrderList != null && orderDetail.OrderList.size() > 0) {
			// The first non-empty page becomes the adapter's list directly. isAddDataList and
			// isAdapterClear are cleared so the same page is neither appended a second time nor
			// cleared away below.
			if (orderAdapter == null) {
				orderAdapter = new OrderAdapter(UserOrdersActivity.this, orderDetail.OrderList);
				zlv_user_order.setAdapter(orderAdapter);
				isAddDataList = false;
				isAdapterClear = false;
			}
			// 清空列表
			if (isAdapterClear)
				orderAdapter.clear();
			// Flag combinations: first page builds the adapter and only notifies; refresh clears,
			// then appends; load-more only appends.
			if (isAddDataList) {
				orderAdapter.addDataList(orderDetail.OrderList);
				isAddDataList = false;
			} else {
				// 通知adapter
				orderAdapter.notifyDataSetChanged();
			}
			// Example: currentPage 3 with TotalPage 3 sets hasMore false, so the next pull-up
			// shows the no-more toast instead of requesting page 4.
			if (currentPage < orderDetail.TotalPage) {
				hasMore = true;
			} else {
				hasMore = false;
			}

		} else {
			ToastUtils.showToastShort(UserOrdersActivity.this, "没有查到您的订单");
		}
	}

	/**
	 * Holds the order rows and handles each row's buttons; its pay, cancel and details actions
	 * record the clicked row in position before any follow-up request.
	 */
	private class OrderAdapter extends BaseAdapter {
		public Context mContext;
		public ArrayList<OrderDetailBean> mDataList;
		/**
		 * Row index last acted upon; upData overwrites the list entry at this index when a
		 * reloaded order arrives.
		 */
		public int position;
		/**
		 * A single holder field, reassigned on every getView call; click listeners capture the
		 * row's order and position, not this field.
		 */
		public ViewHolder vh;

		public OrderAdapter(Context context, ArrayList<OrderDetailBean> data) {
			this.mContext = context;
			this.mDataList = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// getView returns null when getItem gives no order.
			final OrderDetailBean mOrderDetail = (OrderDetailBean) getItem(position);
			if (mOrderDetail == null)
				return null;

			// New row views look up their child views once and keep them in a tag; recycled views
			// reuse that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_item_order_list, null);

				vh.order_shop = (TextView) convertView.findViewById(R.id.order_shop); 		// 订单所属店铺
				vh.orderAmountTev = (TextView) convertView.findViewById(R.id.order_pay_actual); // 订单金额(实际付款)
				vh.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status); 		 // 订单状态
				vh.tv_order_cash_statu = (TextView) convertView.findViewById(R.id.tv_order_cash_statu); // 订单支付状态

				vh.btn_go_pay = (Button) convertView.findViewById(R.id.btn_go_pay); 	 // 去支付
				vh.btn_by_again = (Button) convertView.findViewById(R.id.btn_by_again);  // 再次购买
				vh.btn_cancle_order = (Button) convertView.findViewById(R.id.btn_cancle_order); // 取消订单

				vh.productIconImv = (ImageView) convertView.findViewById(R.id.product_icon);
				vh.productTitleTev = (TextView) convertView.findViewById(R.id.product_title);
				vh.layout_product = (RelativeLayout) convertView.findViewById(R.id.layout_product);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// 订单所属店铺
			if (mOrderDetail.ShopName == null || mOrderDetail.ShopName.equals("")) {
				// A null or empty shop name falls back to a fixed label inside the same
				// seller_shop format string.
				vh.order_shop.setText(mContext.getString(R.string.seller_shop, "品牌直供"));
			} else {
				vh.order_shop.setText(mContext.getString(R.string.seller_shop, mOrderDetail.ShopName));
			}

			// These flow status values are checked before any cash status, so for them only the
			// status text and the buy-again button are shown.
			if (mOrderDetail.OrderFlowStatus == 51
					|| mOrderDetail.OrderFlowStatus == 50
					|| mOrderDetail.OrderFlowStatus == 52) {
				vh.btn_go_pay.setVisibility(View.GONE);
				vh.btn_cancle_order.setVisibility(View.GONE);

				vh.tv_order_cash_statu.setVisibility(View.GONE);
				vh.tv_order_status.setVisibility(View.VISIBLE);
				vh.btn_by_again.setVisibility(View.VISIBLE);
			} else if (mOrderDetail.OrderCashStatus == 10
					|| mOrderDetail.OrderCashStatus == 21) {
				// Within cash status 10 or 21, PayMode 1 shows pay and cancel; for PayMode 2,
				// IsTurnOrder and the flow status decide whether cancel is offered.
				if (mOrderDetail.PayMode == 1) {
					// 显示付款按钮
					 vh.btn_by_again.setVisibility(View.GONE);
					 vh.tv_order_status.setVisibility(View.GONE);
					 vh.btn_cancle_order.setVisibility(View.VISIBLE);
					 vh.btn_go_pay.setVisibility(View.VISIBLE);
					 vh.tv_order_cash_statu.setVisibility(View.VISIBLE);
				} else if (mOrderDetail.IsTurnOrder == 0
						&& mOrderDetail.PayMode == 2
						&& mOrderDetail.OrderFlowStatus == 10) { // 非经销订单 待发货，显示取消
					vh.btn_by_again.setVisibility(View.GONE);
					vh.btn_go_pay.setVisibility(View.GONE);
					vh.tv_order_status.setVisibility(View.VISIBLE);

					vh.btn_cancle_order.setVisibility(View.VISIBLE);
					vh.tv_order_cash_statu.setVisibility(View.VISIBLE);
				} else if (mOrderDetail.IsTurnOrder == 1
						&& mOrderDetail.PayMode == 2
						&& mOrderDetail.OrderFlowStatus == 10) {// 经销订单 待发货
					vh.btn_by_again.setVisibility(View.GONE);
					vh.btn_go_pay.setVisibility(View.GONE);
					vh.btn_cancle_order.setVisibility(View.GONE);
					vh.tv_order_status.setVisibility(View.VISIBLE);
					vh.tv_order_cash_statu.setVisibility(View.VISIBLE);
				} else if (mOrderDetail.PayMode == 2
						&& mOrderDetail.OrderFlowStatus == 20) { // 待收货
					vh.btn_by_again.setVisibility(View.GONE);
					vh.btn_go_pay.setVisibility(View.GONE);
					vh.btn_cancle_order.setVisibility(View.GONE);
					vh.tv_order_status.setVisibility(View.VISIBLE);
					vh.tv_order_cash_statu.setVisibility(View.VISIBLE);
				} else if (mOrderDetail.OrderFlowStatus == 40) {// 已完成
					vh.btn_by_again.setVisibility(View.VISIBLE);
					vh.btn_go_pay.setVisibility(View.GONE);
					vh.btn_cancle_order.setVisibility(View.GONE);
					vh.tv_order_status.setVisibility(View.VISIBLE);
					vh.tv_order_cash_statu.setVisibility(View.GONE);
				} else {
					vh.btn_by_again.setVisibility(View.GONE);
					vh.btn_go_pay.setVisibility(View.GONE);
					vh.btn_cancle_order.setVisibility(View.GONE);
				}
			} else if (mOrderDetail.OrderCashStatus == 20) {
				// 隐藏取消和支付
				vh.btn_go_pay.setVisibility(View.GONE);
				vh.btn_cancle_order.setVisibility(View.GONE);

				vh.tv_order_status.setVisibility(View.VISIBLE);

				if (mOrderDetail.OrderFlowStatus == 40) {//订单以完成，显示重新购买
					vh.btn_by_again.setVisibility(View.VISIBLE);
					vh.tv_order_cash_statu.setVisibility(View.GONE);
				} else {
					vh.btn_by_again.setVisibility(View.GONE);
					vh.tv_order_cash_statu.setVisibility(View.VISIBLE);
				}
			}

			// StrikePrice is shown as the actual paid amount, formatted by
			// MmqUtils.getFormatPrice.
			vh.orderAmountTev.setText(mContext.getString(R.string.order_pay_actual,
					MmqUtils.getFormatPrice(mOrderDetail.StrikePrice)));	// 实际支付价格
			vh.tv_order_status.setText(MmqUtils.getOrderStatus(mOrderDetail.OrderFlowStatus));		//订单状态
			vh.tv_order_cash_statu.setText(MmqUtils.getColorString(
					MmqUtils.getOrderCashStatus(mOrderDetail.OrderCashStatus), 0));				//支付状态

			List<OrderDetailBean.OrderSKUBean> orderItemList = mOrderDetail.SKU;
			if (orderItemList != null && orderItemList.size() > 0) {
				// Only the first SKU's image and product name represent the whole order in the
				// row.
				OrderDetailBean.OrderSKUBean mOrderItem = orderItemList.get(0);
				
				MmqUtils.displayImageById(mContext, mOrderItem.Image, vh.productIconImv);
				vh.productTitleTev.setText(mOrderItem.ProductName);
			}

			// Listeners are set again on every getView call, so a recycled view always acts on the
			// order now bound to it.
			vh.btn_go_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置选中的position，支付成功后刷新该条订单
					OrderAdapter.this.position = position;
					// 此处判断支付宝or微信
					if (mOrderDetail.PayMathod == Key.ALIPAY) {
					
						// 设置数组
						ArrayList<Integer> arrayList = new ArrayList<Integer>();
						// The pay-validation request takes a list of order IDs; here it holds just
						// this order's OrderID.
						arrayList.add(mOrderDetail.OrderID);   // 将交易ID加入此处
			
						// 创建参数
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("IsCanleOrder", 0);
						map.put("OrderId", arrayList);
						map.put("SecureData", MmqUtils.getBaseSecure("获取支付序列号", "获取支付序列号"));
						
						NetUtils.postRequest("https://apiapp.example/Trade/Order.Payed.Valid",  // 后台API调用
								map, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										ProgressUtils.stopDialog();
										if (responseInfo.result != null) {
											OrderPayCDKeyBean cdKeyBean = JSONUtils.jsonToBean(
													responseInfo.result, OrderPayCDKeyBean.class);
											// An empty OrderPayIdValid is treated as nothing left
											// to pay, so the row is reloaded instead of starting a
											// payment.
											if (cdKeyBean.OrderPayIdValid.equals("")) {
												ToastUtils.showToastShort(UserOrdersActivity.this, "支付成功");
												loadTheOrderData(mOrderDetail.OrderShowID);
											} else {
												// Otherwise ALiPay is started with the returned pay
												// ID and the price formatted by
												// MmqUtils.getFormatPrice.
												ALiPay aLiPay = new ALiPay(UserOrdersActivity.this);
												aLiPay.pay(cdKeyBean.OrderPayIdValid,
														MmqUtils.getFormatPrice(cdKeyBean.OrderPayPrice));
											}

										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										ProgressUtils.stopDialog();
										ToastUtils.showToastLong(UserOrdersActivity.this, "订单支付失败");
									}
								});
					} else if (mOrderDetail.PayMathod == Key.WX) {
						// 支持微信支付
						// 设置数组
						ArrayList<Integer> arrayList = new ArrayList<Integer>();
						// Same validation request as the ALiPay branch; only the payment call and
						// its amount format differ.
						arrayList.add(mOrderDetail.OrderID);
			
						// 创建参数
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("IsCanleOrder", 0);
						map.put("OrderId", arrayList);
						map.put("SecureData", MmqUtils.getBaseSecure("获取支付序列号", "获取支付序列号"));
						// 同支付宝
						NetUtils.postRequest("https://apiapp.example/Trade/Order.Payed.Valid", map,
								new RequestCallBack<String>() {

									@Override					
									public void onSuccess(ResponseInfo<String> responseInfo) {
										ProgressUtils.stopDialog();
										if (responseInfo.result != null) {
											OrderPayCDKeyBean cdKeyBean = JSONUtils.jsonToBean(
													responseInfo.result, OrderPayCDKeyBean.class);
											if (cdKeyBean.OrderPayIdValid.equals("")) {
												ToastUtils.showToastShort(UserOrdersActivity.this, "支付成功");
												loadTheOrderData(mOrderDetail.OrderShowID);
											} else {
												// WXPay gets the amount in cents as a whole-number
												// string: 19.99 times 100 gives 1998.9999999999998,
												// which %.0f rounds to "1999".
												WXPay wxPay = new WXPay(UserOrdersActivity.this);
												// 金额单位：元转分
												wxPay.pay(cdKeyBean.OrderPayIdValid,
														String.format("%.0f", cdKeyBean.OrderPayPrice * 100.0));
											}
											
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) { 
										ProgressUtils.stopDialog();
										ToastUtils.showToastLong(UserOrdersActivity.this, "订单支付失败");
									}
								});

					}
				}
			});

			vh.btn_by_again.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 再次购买
					orderBuyAgain(mOrderDetail);
				}
			});

			vh.btn_cancle_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消订单，
					// 1.如果是已支付或待收货，跳转客服
					if (mOrderDetail.OrderCashStatus == 20 
							|| mOrderDetail.OrderFlowStatus == 20) {
						ToastUtils.showToastLong(UserOrdersActivity.this, "请联系客服取消订单");
					} else {
						// 取消订单。
						if (mOrderDetail.OrderCashStatus == 10
								&& mOrderDetail.OrderFlowStatus == 10) {
							// 设置选中的position
							OrderAdapter.this.position = position;
							// position is recorded before the request so the later upData call
							// replaces this row.
							LogUtil.e(TAG, OrderAdapter.this.position + "");
							processCancleOrder(mOrderDetail);
						} else {
							ToastUtils.showToastLong(UserOrdersActivity.this, "请联系客服取消订单");
						}
					}

				}
			});

			vh.layout_product.setOnClickListener(new View.OnClickListener() { //订单详情

						@Override
						public void onClick(View v) {
							// 设置选中的position
							OrderAdapter.this.position = position;
							
							LogUtil.e(TAG, OrderAdapter.this.position + "");
							// Opens the order details screen with the order's show ID, row
							// position and shop name; onActivityResult uses the returned POSITION
							// to update that row.
							Intent intent = new Intent(mContext, UserOrderItemInfoActivity.class);
							intent.putExtra("order_show_id", mOrderDetail.OrderShowID);
							intent.putExtra("POSITION", position);
							intent.putExtra("SHOPNAME", mOrderDetail.ShopName);
							startActivityForResult(intent, Key.REQUESTCODE);
						}
					});

			return convertView;
		}

		/**
		 * 再次购买
		 * 
		 * @param mOrderDetail
		 */
		protected void orderBuyAgain(final OrderDetailBean mOrderDetail) {
			// Posts a buy-again request for this order and shows the server's result or message;
			// ShoppingcartFragment.isFirstRefresh is set right after posting, before and
			// regardless of the response.
			String url = "https://apiapp.example/Trade/Order.BuyAgain";

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("IsShop", false);
			params.put("OrderShowId", mOrderDetail.OrderShowID);
			params.put("SecureData", MmqUtils.getBaseSecure("再次购买订单", "用户再次购买订单"));
			
			NetUtils.postRequest(url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					ProgressUtils.createProgress(mContext);
					ProgressUtils.startDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressUtils.stopDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressUtils.stopDialog();
					LogUtil.e(TAG, responseInfo.result);
					ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
					if (resultBean.Result) {
						ToastUtils.showToastShort(mContext, "请到购物车继续下单");
					} else {
						ToastUtils.showToastShort(mContext, resultBean.ResultMessage);
					}
				}
			});

			// 再次购买后需要刷新购物车页面
			ShoppingcartFragment.isFirstRefresh = true;
		}

		/**
		 * 处理取消订单
		 */
		protected void processCancleOrder(final OrderDetailBean mOrderDetail) {
			// Sends order event 90 with result 1 for this order and pay method; whether the server
			// accepts or refuses, the row is reloaded so it shows the current status.
			String url = "https://apiapp.example/Trade/Order.Status.Delivery.Set";// 取消订单

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("OrderEvent", 90); 
			params.put("OrderEventMemo", "");
			params.put("OrderEventResult", 1);
			params.put("OrderID", mOrderDetail.OrderID);  // 订单交易号
			params.put("OrderPayMathod", mOrderDetail.PayMathod);//支付方式
			params.put("SecureData", MmqUtils.getBaseSecure("取消订单", "用户取消订单"));
			// 发送请求（后台访问）
			NetUtils.postRequest(url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					ProgressUtils.createProgress(mContext);
					ProgressUtils.startDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressUtils.stopDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) { 
					ProgressUtils.stopDialog();
					LogUtil.e(TAG, responseInfo.result);
					ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
					if (resultBean.Result) {
						ToastUtils.showToastShort(UserOrdersActivity.this, "取消订单成功");
						loadTheOrderData(mOrderDetail.OrderShowID);
					} else {
						ToastUtils.showToastLong(UserOrdersActivity.this,
								"订单无法取消,请去首页联系客服 " + resultBean.ResultMessage);
						loadTheOrderData(mOrderDetail.OrderShowID);
					}
				}
			});

		}

		/**
		 * 获取订单Item
		 */
		protected void loadTheOrderData(final String OrderShowID) {
			// Fetches a single order by show ID and hands the JSON to upData, which replaces the
			// row at the recorded position.
			String url = "https://apiapp.example/Trade/Order.Item.Get";

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("IsShop", false);
			params.put("OrderShowId", OrderShowID);
			params.put("SecureData", MmqUtils.getBaseSecure("获取用户订单详情", "获取用户订单详情"));
			// 发送请求（后台访问）
			NetUtils.postRequest(url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					ProgressUtils.createProgress(UserOrdersActivity.this);
					ProgressUtils.startDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressUtils.stopDialog();
					upData(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressUtils.stopDialog();
				}
			});
		}
		/**
		 * 更新list数据
		 * @param json
		 */

		protected void upData(String json) {
			// The reply's OrderDetail replaces the entry at position, the row index recorded by
			// the last pay or cancel action.
			OrderItemDetailBean orderItemDetailBean = JSONUtils.jsonToBean(json,
					OrderItemDetailBean.class);
			this.mDataList.set(position, orderItemDetailBean.OrderDetail);
			// 通知adapter
			notifyDataSetChanged();
		}

		/**
		 * 顺序添加list到列表
		 * @param dataList
		 */
		public void addDataList(ArrayList<OrderDetailBean> dataList) {
			// A null list takes the given list as is; otherwise the rows are appended in order,
			// then the list view is notified.
			if (this.mDataList == null) {
				this.mDataList = dataList;
			} else {
				this.mDataList.addAll(dataList);
			}
			// 通知adapter
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the view; processOrderData calls it right before addDataList, which
		 * notifies.
		 */
		public void clear() {
			if (this.mDataList != null) {
				this.mDataList.clear();
			}
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return this.mDataList == null ? 0 : this.mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mDataList.size() < 0 ? null : this.mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are just positions, so they change when rows are cleared or replaced.
			return position;
		}

		/**
		 * Cached child views of one order row, stored as the row view's tag.
		 */
		public class ViewHolder {
			RelativeLayout layout_product;

			TextView order_shop;
			TextView orderAmountTev;
			TextView tv_order_status;
			TextView tv_order_cash_statu;

			Button btn_go_pay, btn_by_again, btn_cancle_order;

			ImageView productIconImv;
			TextView productTitleTev;
		}

	}

	
	/**
	 * 返回上一页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK_CODE from the details screen triggers an update; other result codes leave
		// the list as it is.
		if (resultCode == Key.RESULT_OK_CODE) {
			// 从订单详情返回，刷新该条订单
			int position = data.getIntExtra("POSITION", -1);
			// 更新订单状态（获取数据）
			String orderDataString = data.getStringExtra("UPDATA_ONE_ORDER_DATA");
			// A missing POSITION extra gives -1, and then the returned order JSON is ignored.
			if (position != -1) {
				OrderItemDetailBean orderItemDetailBean = JSONUtils.jsonToBean(orderDataString,
						OrderItemDetailBean.class);
				this.orderAdapter.mDataList.set(position, orderItemDetailBean.OrderDetail);
				// 通知adapter
				orderAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A specific title is chosen only when exactly one filter is non-zero. Example: orderType 20
	 * with orderPayType 0 gives "待收货". When both are non-zero, or a code is not listed, the title
	 * stays empty.
	 */
	protected void initTitileBar() {
		// 设置标题
		String title = "";
		if (orderType == 0 && orderPayType == 0) {
			title = "我的订单";
		}else if (orderType != 0 && orderPayType == 0){
			switch (orderType) {
			case 0:
				title = "我的订单";
				break;
			case 10: // 10 待发货
				title = "待发货";
				break;
			case 20: // 20 待收货
				title = "待收货";
				break;
			case 40: // 40已完成
				title = "已完成";
				break;
			}
		}else if (orderType == 0 && orderPayType != 0){
			switch (orderPayType) {
			case 0:
				title = "我的订单";
				break;
			case 10: // 10 待付款
				title = "待付款";
				break;
			case 20: // 20 已付款
				title = "已付款";
				break;
			}
		}
		setBaseTitle(title);
	}
}
