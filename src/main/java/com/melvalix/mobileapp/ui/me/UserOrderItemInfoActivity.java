/*
 * Shows the details of one order, fetched by the order show id passed in the launching intent, and
 * lets the user cancel it or pay for it. onCreate reads the intent extras and calls loadOrderInfo,
 * whose response goes to processOrderItemInfo; that method fills the address, product, gift, fee
 * and status views, and decides whether the cancel/pay button bar is hidden. onClick does nothing
 * until orderItemDetailBean has been parsed. A successful cancel sets isSetResult and reloads the
 * order, so the next processOrderItemInfo writes the fresh order JSON and list position into the
 * launching intent and sets it as the activity result.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.LocationBean;
import com.melvalix.mobileapp.bean.OrderDetailBean;
import com.melvalix.mobileapp.bean.OrderItemDetailBean;
import com.melvalix.mobileapp.bean.OrderPayCDKeyBean;
import com.melvalix.mobileapp.bean.ResultBean;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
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

public class UserOrderItemInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private String TAG = UserOrderItemInfoActivity.class.getSimpleName();

	@ViewInject(R.id.tv_consignee)
	private TextView tv_consignee;//收货人
	@ViewInject(R.id.tv_telephone)
	private TextView tv_telephone;//联系电话
	@ViewInject(R.id.tv_address)
	private TextView tv_address;//收货地址
	
	@ViewInject(R.id.ll_order_product_list)
	private LinearLayout ll_order_product_list;//订单商品详细信息列表
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;//所属商铺名字
	@ViewInject(R.id.tv_order_no)
	private TextView tv_order_no;//订单号
	@ViewInject(R.id.tv_order_pay_status)
	private TextView tv_order_pay_status;//支付状态
	@ViewInject(R.id.tv_order_flow_status)
	private TextView tv_order_flow_status;//订单状态
	@ViewInject(R.id.tv_order_coupon_use)
	private TextView tv_order_coupon_use;//优惠券使用
	@ViewInject(R.id.tv_order_price)
	private TextView tv_order_price;//订单原价
	@ViewInject(R.id.tv_order_pay_actual)
	private TextView tv_order_pay_actual;//订单实价
	@ViewInject(R.id.tv_order_adjust_fee)
	private TextView tv_order_adjust_fee;//订单优惠价
	@ViewInject(R.id.tv_order_pay_mode)
	private TextView tv_order_pay_mode;//支付方式
	@ViewInject(R.id.tv_order_create_time)
	private TextView tv_order_create_time;//下单时间
	@ViewInject(R.id.tv_order_ldb_use)
	private TextView tv_order_ldb_use;//使用积分币
	@ViewInject(R.id.tv_order_ldb_donate)
	private TextView tv_order_ldb_donate;//赠送积分币
	@ViewInject(R.id.tv_order_msg)
	private TextView tv_order_msg;//留言
	
	@ViewInject(R.id.btn_cancle)
	private Button btn_cancle;//取消订单
	@ViewInject(R.id.btn_pay)
	private Button btn_pay;//立即付款
	
	@ViewInject(R.id.ll_btn)
	private LinearLayout ll_btn;//订单操作需要支付和撤销时使用
	
	
	private View view;
	/**
	 * Parsed response of the last loadOrderInfo call; it stays null until the first response
	 * arrives, which is what the guard in onClick checks.
	 */
	private OrderItemDetailBean orderItemDetailBean;
	
	private String order_show_id;
	/**
	 * The launching intent, kept so it can be reused as the result intent after a cancel.
	 */
	private Intent data;
	/**
	 * List position from the "POSITION" extra, defaulting to -1 when the caller passed none; it is
	 * returned unchanged in the result.
	 */
	private int come_position = -1;
	/**
	 * Set only after a successful cancel and cleared once the reloaded order has been put into the
	 * result, so the result is set once per change rather than on every load.
	 */
	private boolean isSetResult = false;
	private String shopName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_user_order_item_info, null);
		addBodyView(view);
		// Injection must run after the layout is inflated and added, because the @ViewInject
		// fields are looked up inside view.
		ViewUtils.inject(this, view);
		setBaseTitle("订单详情");
		data = getIntent();
		order_show_id = data.getStringExtra("order_show_id");
		come_position = data.getIntExtra("POSITION", -1);
		shopName = data.getStringExtra("SHOPNAME");
		
		loadOrderInfo();//获取订单详情
		btn_cancle.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Posts the request with IsShop set to false and the order show id; a progress dialog is shown
	 * from onStart until success or failure, and a failed request only shows a toast, leaving the
	 * views as they were.
	 */
	private void loadOrderInfo() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("IsShop", false);
		param.put("OrderShowId", order_show_id);
		param.put("SecureData", MmqUtils.getBaseSecure("获取用户订单详情","获取用户订单详情"));
		NetUtils.postRequest("https://api.shop.example/Trade/Order.Item.Get", param, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressUtils.createProgress(UserOrderItemInfoActivity.this);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				processOrderItemInfo(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastShort(UserOrderItemInfoActivity.this, "请求失败，请稍后重试");
			}
		});

	}
	
	/**
	 * 处理订单详情数据
	 * @param result
	 */
	protected void processOrderItemInfo(String result) {
		LogUtil.e(TAG, result);
		orderItemDetailBean = JSONUtils.jsonToBean(result, OrderItemDetailBean.class);
		// Response JSON that parses but has no OrderDetail leaves every view untouched and only
		// shows a toast.
		if(orderItemDetailBean.OrderDetail!=null){
			if(isSetResult){//如果修改过或者删除过当前数据会返回上一页面处理
				data.putExtra("UPDATA_ONE_ORDER_DATA", result);//更新订单数据
				data.putExtra("POSITION", come_position);//更新订单位置
				setResult(Key.RESULT_OK_CODE, data);
				isSetResult = false;
			}
			// Flow status 50, 51 or 52 always hides the button bar; otherwise the cash, pay-mode
			// and flow checks below can hide it. The only case that shows it is cash status 10 or
			// 21 with PayMode 1, and any other combination leaves its visibility as it was.
			if(orderItemDetailBean.OrderDetail.OrderFlowStatus==51 || orderItemDetailBean.OrderDetail.OrderFlowStatus==50 || orderItemDetailBean.OrderDetail.OrderFlowStatus==52){
				ll_btn.setVisibility(View.GONE);
			}else{
				if(orderItemDetailBean.OrderDetail.OrderCashStatus==10 || orderItemDetailBean.OrderDetail.OrderCashStatus==21){
					if(orderItemDetailBean.OrderDetail.PayMode==1){//显示
						ll_btn.setVisibility(View.VISIBLE);
					}else if(orderItemDetailBean.OrderDetail.PayMode==2){//在线支付判断可否支付
						if(orderItemDetailBean.OrderDetail.OrderFlowStatus==20){
							ll_btn.setVisibility(View.GONE);
						}
					}					
				}else if(orderItemDetailBean.OrderDetail.OrderCashStatus==20){
					ll_btn.setVisibility(View.GONE);
				}
				// Runs after the cash-status checks, so flow status 40 hides the bar even when
				// PayMode 1 has just made it visible.
				if(orderItemDetailBean.OrderDetail.OrderFlowStatus==40){
					ll_btn.setVisibility(View.GONE);
				}
			}
			
			tv_consignee.setText("收货人: "+orderItemDetailBean.OrderDetail.ContactName);//联系人
			// Only the first contact entry is shown; a null or empty list shows the placeholder
			// text.
			if(orderItemDetailBean.OrderDetail.ContactWay!=null && orderItemDetailBean.OrderDetail.ContactWay.size()>0){
				tv_telephone.setText(orderItemDetailBean.OrderDetail.ContactWay.get(0).keystring);//联系电话
			}else{
				tv_telephone.setText("无");//联系电话
			}
			tv_address.setText("收货地址: "+getAddrStr(orderItemDetailBean.OrderDetail.location));//收货地址
			
//			订单购买
			ll_order_product_list.removeAllViews();
			// One inflated row per SKU; the amount is cast to int, so a fractional amount such as
			// 2.7 is shown as 2.
			for (OrderDetailBean.OrderSKUBean sku_order : orderItemDetailBean.OrderDetail.SKU) {
				View v = inflater.inflate(R.layout.order_detatil_pro_show, null);
				//图片
				ImageView iv = (ImageView) v.findViewById(R.id.iv_pro);
				MmqUtils.displayImageById(UserOrderItemInfoActivity.this, sku_order.Image, iv);
				//名称
				TextView tv_pro_title = (TextView) v.findViewById(R.id.tv_pro_title);
				tv_pro_title.setText(sku_order.SkuName);
				//数量
				TextView tv_pro_num = (TextView) v.findViewById(R.id.tv_pro_by_num);
				tv_pro_num.setText("数量: "+ (int)sku_order.Amount);
				TextView tv_pro_price = (TextView) v.findViewById(R.id.tv_pro_price);
				tv_pro_price.setText("¥ "+MmqUtils.getFormatPrice(sku_order.Price));
				ll_order_product_list.addView(v);
			}
			if(orderItemDetailBean.OrderDetail!=null && orderItemDetailBean.OrderDetail.gift!=null && orderItemDetailBean.OrderDetail.gift.size() > 0) {//所有赠品数据
				for (OrderDetailBean.Gift gift : orderItemDetailBean.OrderDetail.gift) {
					View v = inflater.inflate(R.layout.order_detatil_pro_show, null);
					// A gift without a SkuName gets a row only if it has a description; the
					// image/title block is hidden and the description text is shown instead, and
					// the loop moves on either way.
					if(gift.SkuName==null && TextUtils.isEmpty(gift.SkuName)) {//只有赠品描述信息没有赠品
						if(gift.GiftDescription!=null && !TextUtils.isEmpty(gift.GiftDescription)) {
							v.findViewById(R.id.rl_gift).setVisibility(View.GONE);
							TextView tv_gift_description = (TextView) v.findViewById(R.id.tv_gift_description);
							tv_gift_description.setText(gift.GiftDescription);
							tv_gift_description.setVisibility(View.VISIBLE);
							ll_order_product_list.addView(v);							
						}
						continue;
					}
					// Gifts with source 0 or 2 show a fixed label in the price field, and source 1
					// shows the label plus the raw unformatted price; any other source value
					// inflates a row that is never added.
					if(gift.GiftSource==0 || gift.GiftSource==2){//赠品
						//图片
						ImageView iv = (ImageView) v.findViewById(R.id.iv_pro);
						MmqUtils.displayImageById(UserOrderItemInfoActivity.this, gift.Image, iv);
						//名称
						TextView tv_pro_title = (TextView) v.findViewById(R.id.tv_pro_title);
						tv_pro_title.setText(gift.SkuName);
						//数量
						TextView tv_pro_num = (TextView) v.findViewById(R.id.tv_pro_by_num);
						
						tv_pro_num.setText("数量: "+ (int)gift.Amount);
						TextView tv_pro_price = (TextView) v.findViewById(R.id.tv_pro_price);
						tv_pro_price.setText("赠品");
						ll_order_product_list.addView(v);
						continue;
					}
					if(gift.GiftSource==1){//换购
						//图片
						ImageView iv = (ImageView) v.findViewById(R.id.iv_pro);
						MmqUtils.displayImageById(UserOrderItemInfoActivity.this, gift.Image, iv);
						//名称
						TextView tv_pro_title = (TextView) v.findViewById(R.id.tv_pro_title);
						tv_pro_title.setText(gift.SkuName);
						//数量
						TextView tv_pro_num = (TextView) v.findViewById(R.id.tv_pro_by_num);
						tv_pro_num.setText("数量: "+ (int)gift.Amount);
						TextView tv_pro_price = (TextView) v.findViewById(R.id.tv_pro_price);
						tv_pro_price.setText("换购  "+"¥"+gift.Price);
						ll_order_product_list.addView(v);
						continue;
					}
					
				}
			}
						
//			优惠信息
			double adjustFeeTotall = 0;//获取订单优惠金额
			// Sums every adjustfee into the total shown as the discount amount, e.g. entries of
			// 5.0 and 3.0 give 8.0. When the list is empty the coupon text keeps whatever it had
			// before.
			if(orderItemDetailBean.OrderDetail.AdjustFeeDetail.size() > 0){//有优惠信息
				
				for (int i = 0; i < orderItemDetailBean.OrderDetail.AdjustFeeDetail.size(); i++) {
					adjustFeeTotall += orderItemDetailBean.OrderDetail.AdjustFeeDetail.get(i).adjustfee;
				}
				// Stops at the first entry with adjusttype 10 and shows its fee. If no entry
				// matches, each pass overwrites the text with the no-discount message, so that is
				// what remains.
				for (int i = 0; i < orderItemDetailBean.OrderDetail.AdjustFeeDetail.size(); i++) {
					if(orderItemDetailBean.OrderDetail.AdjustFeeDetail.get(i).adjusttype == 10){//优惠信息有优惠券表示优惠券已经使用
						tv_order_coupon_use.setText("优惠券 : 该订单已优惠"+MmqUtils.getFormatPrice(orderItemDetailBean.OrderDetail.AdjustFeeDetail.get(i).adjustfee)+"元");
						break;
					}else{
						tv_order_coupon_use.setText("优惠券 : 无优惠信息");
					}
				}
			}
			// The shop name comes from the intent extra, not from the response.
			tv_shop_name.setText(shopName);//商家
			tv_order_no.setText("订单号 : "+orderItemDetailBean.OrderDetail.OrderShowID);//订单号
			tv_order_pay_status.setText("支付状态 : "+MmqUtils.getOrderCashStatus(orderItemDetailBean.OrderDetail.OrderCashStatus));//支付状态
			tv_order_flow_status.setText("订单状态 : "+MmqUtils.getOrderStatus(orderItemDetailBean.OrderDetail.OrderFlowStatus));//状态
			tv_order_price.setText("订单金额 : ¥"+MmqUtils.getFormatPrice(orderItemDetailBean.OrderDetail.TotalPrice));//原价
			tv_order_pay_actual.setText(MmqUtils.getColorString("实付金额 : ¥"+MmqUtils.getFormatPrice(orderItemDetailBean.OrderDetail.StrikePrice), 6));//实价
			tv_order_adjust_fee.setText("优惠金额 : ¥"+MmqUtils.getFormatPrice(adjustFeeTotall));//优惠的价格
			tv_order_pay_mode.setText("支付方式 : "+MmqUtils.getOrderPayMode(orderItemDetailBean.OrderDetail.PayMode));//支付方式
			tv_order_create_time.setText("下单时间 : "+orderItemDetailBean.OrderDetail.CreateTime);//下单时间
			tv_order_ldb_use.setText("使用积分币数量 : "+orderItemDetailBean.OrderDetail.OrderUseLDB+"个");//使用积分币数量
			// The three amounts are added as numbers and then truncated, e.g. 1.5 + 2 + 0.7 = 4.2
			// is shown as 4.
			tv_order_ldb_donate.setText("赠送积分币数量 : "+(int)(orderItemDetailBean.OrderDetail.AdjustLDB+orderItemDetailBean.OrderDetail.GiftLDB+orderItemDetailBean.OrderDetail.SKULDB)+"个");//赠送积分币数量
			// Only the first memo entry is shown; an empty list or a null first memo shows the
			// placeholder.
			if(orderItemDetailBean.OrderDetail.Memo.size() != 0 && orderItemDetailBean.OrderDetail.Memo.get(0).Memo != null){
				tv_order_msg.setText("备注 : "+orderItemDetailBean.OrderDetail.Memo.get(0).Memo);//留言
			}else{
				tv_order_msg.setText("备注 : 无");//留言
			}
		}else{
			ToastUtils.showToastShort(UserOrderItemInfoActivity.this, "无订单详细信息");
		}
		
	}
	

	/**
	 * Concatenates province, city, area, district and detail with no separators; a null location
	 * gives an empty string.
	 */
	private String getAddrStr(LocationBean location) {
		String address = "";
		if(location != null){
			address = location.Province.Name+location.City.Name+location.Area.Name+location.District.Name+location.locationdetail;
		}
		return address;
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks until an order has been parsed, since both buttons read fields of
		// OrderDetail.
		if (orderItemDetailBean == null || orderItemDetailBean.OrderDetail == null) {//订单详情未加载
			return;
		}
		switch (v.getId()) {
		case R.id.btn_cancle://取消订单
			// The cancel request is sent only when both cash status and flow status are 10. Every
			// other combination, including either status being 20, only tells the user to contact
			// customer service.
			if(orderItemDetailBean.OrderDetail.OrderCashStatus!=20 && orderItemDetailBean.OrderDetail.OrderFlowStatus!=20){
				if(orderItemDetailBean.OrderDetail.OrderCashStatus==10 && orderItemDetailBean.OrderDetail.OrderFlowStatus==10){
					processCancleOrder(orderItemDetailBean.OrderDetail);					
				}else{
					ToastUtils.showToastLong(UserOrderItemInfoActivity.this, "请联系客服取消订单");
				}
			}else{
				ToastUtils.showToastLong(UserOrderItemInfoActivity.this, "请联系客服取消订单");
			}
			break;
		case R.id.btn_pay://立即支付
			// Both payment branches first post the single order id to get a payment serial number
			// and a price; which third-party payment then starts depends on PayMathod, and any
			// other value does nothing.
			if(orderItemDetailBean.OrderDetail.PayMathod==Key.ALIPAY){//支付宝支付
				ArrayList<Integer> orderIdList = new ArrayList<Integer>();
				orderIdList.add(orderItemDetailBean.OrderDetail.OrderID);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("IsCanleOrder", 0);
				params.put("OrderId", orderIdList);
				params.put("SecureData", MmqUtils.getBaseSecure("获取支付序列号","获取支付序列号"));
				NetUtils.postRequest("https://api.shop.example/Trade/Order.Payed.Valid", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressUtils.stopDialog();
						if(responseInfo.result!=null){
							OrderPayCDKeyBean orderPayCDKeyBean = JSONUtils.jsonToBean(responseInfo.result, OrderPayCDKeyBean.class);
							Log.e("hello","支付序列号："+orderPayCDKeyBean.OrderPayIdValid);
							ALiPay aliPay = new ALiPay(UserOrderItemInfoActivity.this);
							// The price is passed as the formatted yuan string.
							aliPay.pay(orderPayCDKeyBean.OrderPayIdValid, MmqUtils.getFormatPrice(orderPayCDKeyBean.OrderPayPrice));
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressUtils.stopDialog();
						ToastUtils.showToastLong(UserOrderItemInfoActivity.this, "订单支付失败");
					}
				});
			}else if(orderItemDetailBean.OrderDetail.PayMathod==Key.WX){//微信支付
				
				ArrayList<Integer> orderIdList = new ArrayList<Integer>();
				orderIdList.add(orderItemDetailBean.OrderDetail.OrderID);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("IsCanleOrder", 0);
				params.put("OrderId", orderIdList);
				params.put("SecureData", MmqUtils.getBaseSecure("获取支付序列号","获取支付序列号"));
				NetUtils.postRequest("https://api.shop.example/Trade/Order.Payed.Valid", params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressUtils.stopDialog();
						if(responseInfo.result!=null){
							OrderPayCDKeyBean orderPayCDKeyBean = JSONUtils.jsonToBean(responseInfo.result, OrderPayCDKeyBean.class);
							
							//调用微信支付，金额以分为单位
							WXPay wxPay = new WXPay(UserOrderItemInfoActivity.this);
							// The amount is sent in fen as a whole-number string, e.g.
							// OrderPayPrice 12.5 gives 1250.0, formatted as "1250".
							wxPay.pay(orderPayCDKeyBean.OrderPayIdValid, String.format("%.0f", orderPayCDKeyBean.OrderPayPrice*100.0));
							
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressUtils.stopDialog();
						ToastUtils.showToastLong(UserOrderItemInfoActivity.this, "订单支付失败");
					}
				});
			}
			
			break;

		default:
			break;
		}
		
	}

	/**
	 * 订单取消
	 * @param mOrderDetail 取消选的订单
	 */
	protected void processCancleOrder(OrderDetailBean mOrderDetail) {
		// Event 90 with result 1 and an empty memo is posted together with the order id and the
		// order's payment method.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("OrderEvent", 90);
		params.put("OrderEventMemo", "");
		params.put("OrderEventResult", 1);
		params.put("OrderID", mOrderDetail.OrderID);
		params.put("OrderPayMathod", mOrderDetail.PayMathod);
		params.put("SecureData", MmqUtils.getBaseSecure("取消订单","用户取消订单"));
		
		NetUtils.postRequest("https://api.shop.example/Trade/Order.Status.Delivery.Set", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressUtils.createProgress(UserOrderItemInfoActivity.this);
				ProgressUtils.startDialog();
			}
			
			// A failed request only closes the dialog, with no message and no change to the order
			// state.
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.stopDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				LogUtil.e(TAG, responseInfo.result);
				ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
				// On success the order is reloaded rather than updated locally; with isSetResult
				// set, that reload also puts the new order JSON into the activity result for the
				// previous screen.
				if(resultBean.Result){
					ToastUtils.showToastShort(UserOrderItemInfoActivity.this, "取消订单成功");
					isSetResult  = true;
					loadOrderInfo();
				}else{
					ToastUtils.showToastShort(UserOrderItemInfoActivity.this, "网络原因,订单无法取消");
				}
			}
		});
		
	}
}
