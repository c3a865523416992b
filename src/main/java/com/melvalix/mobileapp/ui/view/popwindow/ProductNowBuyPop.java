/*
 * Builds a bottom-anchored purchase popup for a single product. The constructor inflates the
 * layout, wires the listeners and dims the host Activity window. setProInfo fills the views from
 * the first SKU of a ProductDetail, and show anchors the popup to the parent of the given view.
 * The confirm button runs a chain of checks and then posts a buy-now request carrying proEventID,
 * which the event label toggles. A successful response opens the order submit screen and finishes
 * the host Activity, and onClick relies on the product stored by setProInfo.
 */
package com.melvalix.mobileapp.ui.view.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ProductDetail;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.base.SimpleAdapter;
import com.melvalix.mobileapp.ui.shoppingcart.CartNowBuy;
import com.melvalix.mobileapp.ui.shoppingcart.OrdersSubmitActivity;
import com.melvalix.mobileapp.ui.view.NumberChangeView;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance drives one popup: dismiss drops the PopupWindow reference, after which show does
 * nothing.
 */
public class ProductNowBuyPop implements View.OnClickListener{
	private String TAG = ProductNowBuyPop.class.getSimpleName();
	private Context mContext;
	private PopupWindow popupWindow;
	private View contentView;
	//引用布局控件
	private TextView tv_colose_pop;
	private ImageView iv_pro;
	private TextView tv_pro_name;
	private TextView tv_pro_price;
	private TextView tv_pro_event;
	private TextView tv_pro_event_info;
	private NumberChangeView num_change;
	private Button btn_yes;
	private ListView lv_pro_event;
	private ProductDetail productDetail;
	private LinearLayout rg_pro_event_infos;
	/**
	 * Added to in onSuccess from the first order's figures; it starts at 0 and nothing in this
	 * class resets it.
	 */
	private double totalPrice=0;
	
	//默认无活动
	public int proEventID=0;
	//弹窗中显示的活动
	private ProductDetail.EventDefinitions shownEvent;
	
	/**
	 * Building the popup already dims the host window, so create an instance only when it is about
	 * to be shown.
	 */
	public ProductNowBuyPop(Context context){
		this.mContext = context;
		initPopWindow();
	}
	@SuppressLint("InlinedApi")
	private void initPopWindow(){
		//填充布局
		contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_pro_by_now, null);
		// Lets the content view take key events, which the back-key listener set below depends on.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		initView();
		//透明度调整
		// Dims the host window to 40% as soon as the popup is built, not when it is shown. The
		// dismiss listener restores it to 1.0 however the popup closes, so mContext must be an
		// Activity (a FragmentActivity for dismiss()).
		final WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
		params.alpha  = 0.4f;
		((Activity) mContext).getWindow().setAttributes(params);
		//新建PopupWindow对象	-1表示宽度填充父窗体，-2表示高度包裹内容
		popupWindow = new PopupWindow(contentView, -1, -2);
		popupWindow.setBackgroundDrawable(null);
		//设置可以点击
		popupWindow.setTouchable(true);
		//设置popwindow可获取焦点
		popupWindow.setFocusable(true);
		//设置可以点击外部，自动消失
		popupWindow.setOutsideTouchable(true);
		//点击外部消失时也恢复透明度
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Fires on every dismissal path, including outside touches and the explicit
				// dismiss() below, which then sets alpha to 1.0 a second time.
				params.alpha  = 1.0f;
				((Activity) mContext).getWindow().setAttributes(params);
			}
		});
		
		//设置动画效果
		popupWindow.setAnimationStyle(R.style.PopAnimation);
		
		//为控件添加监听
		btn_yes.setOnClickListener(this);
		tv_colose_pop.setOnClickListener(this);
		tv_pro_event_info.setOnClickListener(this);
		//监听返回键
		contentView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//若点击的是返回键，则取消弹窗
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dismiss();
				}
				// Returning false leaves the back key unconsumed, and dismiss() acts only while
				// the content is shown.
				return false;
			}
		});
		
	}
	/**
	 * Must run before initPopWindow attaches listeners, since those calls use the fields found
	 * here.
	 */
	private void initView(){
		//初始化界面布局
		tv_colose_pop = (TextView) contentView.findViewById(R.id.tv_colose_pop);
		iv_pro = (ImageView) contentView.findViewById(R.id.iv_pro);
		tv_pro_name = (TextView) contentView.findViewById(R.id.tv_pro_name);
		tv_pro_price = (TextView) contentView.findViewById(R.id.tv_pro_price);
		tv_pro_event = (TextView) contentView.findViewById(R.id.tv_pro_event);
        tv_pro_event_info = (TextView)contentView.findViewById(R.id.tv_pro_event_info);
		num_change = (NumberChangeView) contentView.findViewById(R.id.num_change);
		lv_pro_event = (ListView) contentView.findViewById(R.id.lv_pro_event);
		btn_yes = (Button) contentView.findViewById(R.id.btn_yes);
	}

	
	/**
	 * Returns this so it can be chained with show; a null product is still stored, but loadData is
	 * skipped.
	 */
	public ProductNowBuyPop setProInfo(ProductDetail proDetail){
		this.productDetail=proDetail;
		if(productDetail!=null){
			loadData();
		}
		return this;
	}
	private void loadData(){
		if(productDetail!=null){
			//SKU默认显示第一个
			ProductDetail.PRO_SKU sku=productDetail.Sku.get(0);
			if(productDetail.APPProductImageId!=null&&productDetail.APPProductImageId.size()>0){
				MmqUtils.displayImageById(mContext, productDetail.APPProductImageId.get(0), iv_pro);
			}
			tv_pro_name.setText(productDetail.Title);
			// The price_box format string receives the formatted APPPrice of the first SKU, the
			// only SKU this popup uses.
			tv_pro_price.setText(mContext.getResources().getString(R.string.price_box, MmqUtils.getFormatPrice(sku.APPPrice)));
			//设置默认最小购买数和最大购买数
			int proAmount=(int) sku.Amount;
			// A positive lower limit pre-fills the quantity, e.g. limitlower 5 shows 5; zero or
			// less leaves the field as laid out.
			if(sku.limitlower>0){num_change.getNumEdt().setText(sku.limitlower+"");}
			if(sku.limitupper>0){
				num_change.setMaxValue(sku.limitupper);
			}else{
				// With no upper limit, the cap is the stock amount cast to int and clipped to 100:
				// stock 250 gives 100, stock 40 gives 40, and stock 0 gives a maximum of 0.
				if(proAmount>100){
					//如果商品库存大于100，默认显示最大值为100
					num_change.setMaxValue(100);
				}else{
					//如果商品库存小于100，默认显示最大值为库存数量
					num_change.setMaxValue(proAmount);
				}
			}

			ProductDetail.EventDefinitions eventItemInfo=null;
			// Events are offered only when the first SKU has IsShowLdb false and IsEventRevision
			// is 1; otherwise eventItemInfo stays null and both event views are hidden.
			if(sku.IsShowLdb==false){
				if(productDetail.IsEventRevision==1 && productDetail.EventDefinition!=null){
					//默认显示第一个可用的活动，
					for(int i=0;i<productDetail.EventDefinition.size();i++){
						// Takes the first definition with a non-empty EventName; if none has one,
						// no event is shown.
						if(!TextUtils.isEmpty(productDetail.EventDefinition.get(i).EventName)){
							eventItemInfo=productDetail.EventDefinition.get(i);
							break;
						}
					}
				}
			}

			if(eventItemInfo!=null){
                tv_pro_event_info.setVisibility(View.VISIBLE);
                tv_pro_event.setVisibility(View.VISIBLE);
                tv_pro_event_info.setText(eventItemInfo.EventName);
                // If a later call finds no event, shownEvent keeps its old value, but the label is
                // then GONE and cannot be tapped.
                shownEvent=eventItemInfo;
            }else{
                tv_pro_event_info.setVisibility(View.GONE);
                tv_pro_event.setVisibility(View.GONE);
            }
		}
	}
	
	/**
	 * 显示PopupWindow
	 * @param parent
	 * @return
	 */
	public ProductNowBuyPop show(View parent) {
		if(popupWindow != null){
			// Shows at the bottom of the given view's parent rather than the view itself, so that
			// parent must be a View.
			popupWindow.showAtLocation((View)parent.getParent(), Gravity.BOTTOM, 0, 0);
		}
		return this;
	}
	
	/**
	 * 取消PopupWindow
	 */
	public void dismiss() {
		// After the first dismissal, popupWindow is null, so further calls here and calls to
		// show() do nothing.
		if (popupWindow != null && contentView.isShown()) {
			popupWindow.dismiss();
			popupWindow = null;
			final WindowManager.LayoutParams params = ((FragmentActivity)mContext).getWindow().getAttributes();
			params.alpha  = 1.0f;
			((FragmentActivity)mContext).getWindow().setAttributes(params);
		}
	}

	public class ProEventAdapter<T> extends SimpleAdapter {
		public ProEventAdapter(Context context, ArrayList<T> dataList) {
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_pro_event_info:
            // Toggles the event. Deselecting sets proEventID back to 0; selecting uses the EventID
            // of the definition shown. The toasts tell the user whether coins will be given.
            if(tv_pro_event_info.isSelected()==true){
                tv_pro_event_info.setSelected(false);
                proEventID=0;
                if(productDetail.Sku.get(0).IsShowLdb){
                    ToastUtils.showToastShort(mContext, "赠送 "+(int)productDetail.Sku.get(0).Ldbout+"个商城币");
                }
            }else{
                tv_pro_event_info.setSelected(true);
                // shownEvent is set whenever this label is visible, because loadData makes the
                // label visible only after assigning shownEvent.
                proEventID=shownEvent.EventID;
                if(productDetail.Sku.get(0).IsShowLdb){
                    ToastUtils.showToastShort(mContext, "将不赠送商城币");
                }
            }
			break;
		case R.id.tv_colose_pop:
			dismiss();
			break;
		case R.id.btn_yes:
			// The checks run in order, and each failure returns before any request. A missing
			// login goes to the login flow first, since later checks read Const.loginInfo.
			if(Const.loginInfo==null){
				MmqUtils.toLogin(mContext);
				return;
			}
			if(productDetail.IsOnsale==0){
				ToastUtils.showToastShort(mContext, "商品已下架，无法购买");
				return;
			}
			if(productDetail.IsDelivery==0){
				ToastUtils.showToastShort(mContext, "超出配送范围");
				return;
			}
			 // Blocked only when both the product's ProductControl and the user's control value
			 // are 2.
			 if(productDetail.ProductControl==2&&Const.loginInfo.getUserControl()==2){
                 ToastUtils.showToastShort(mContext, "您无法购买管控商品，详情联系客服");
				return;
			 }
			//验证最小起订数
			 if(productDetail.Sku.get(0).limitlower>0){
				 // The quantity text is parsed as an int; non-numeric text throws
				 // NumberFormatException here and again at the next parse.
				 int numb=Integer.parseInt(num_change.getNumber());
				 if(numb<productDetail.Sku.get(0).limitlower){
					 ToastUtils.showToastShort(mContext, "购买数量不能少于"+productDetail.Sku.get(0).limitlower+"件");
					 return;
				 }
			 }
			//验证起订金额
			int numb=Integer.parseInt(num_change.getNumber());
			Log.e("hello", JSONUtils.objectToJson(productDetail));
			// The minimum amount is checked only when MoqType is 0. For example, price 12.5 times
			// quantity 3 gives 37.5, which is refused against a Moq of 50.
			if(productDetail.Owner.MoqType==0){
	            if(productDetail.Sku.get(0).APPPrice*numb<productDetail.Owner.Moq){
	            	ToastUtils.showToastShort(mContext,"满"+MmqUtils.getFormatPrice(productDetail.Owner.Moq)+"元起订");
					return;
	            }
	        }
			HashMap<String, Object> params=new HashMap<String, Object>();
			// Const.mDefaultAddress and its District must be set, since the code is read from them
			// directly.
			params.put("AddressCode", Const.mDefaultAddress.District.Code);
			params.put("Amount", num_change.getNumber());
			// The event and IDs are sent as strings, and ShopEventId is always 0 from this popup.
			params.put("ProductEventId", proEventID+"");
			params.put("ProductID", productDetail.ID+"");
			params.put("SKUID", productDetail.Sku.get(0).ID+"");
			params.put("SecureBaseData", MmqUtils.getBaseSecure("立即购买", "立即购买"));
			params.put("ShopEventId", "0");
			params.put("UserID", Const.loginInfo.get_id()+"");
			NetUtils.postRequest("https://api.example/Cart/Cart.Buy.Now.Get", params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The progress dialog started here is stopped in both onSuccess and onFailure.
					ProgressUtils.createProgress(mContext);
					ProgressUtils.startDialog();
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> result) {
					LogUtil.e(TAG, result.result);
					ProgressUtils.stopDialog();
					if(result.result!=null&&!result.result.equals("")){
						CartNowBuy cartNowBuy=JSONUtils.jsonToBean(result.result, CartNowBuy.class);
						// A false Result shows the server's message when it has one, otherwise a
						// generic message, and nothing opens.
						if(cartNowBuy.Result==false){
							//立即购买失败
							if(cartNowBuy.ResultMessage!=null&&!TextUtils.isEmpty(cartNowBuy.ResultMessage)){
								ToastUtils.showToastShort(mContext, cartNowBuy.ResultMessage);
							}else{
								ToastUtils.showToastShort(mContext, "购买过程中遇到意外问题,详情联系客服");
							}
							return;
						}
						if(cartNowBuy.CartInfo!=null&&cartNowBuy.CartInfo.OrderList!=null&&cartNowBuy.CartInfo.OrderList.size()>0){
							// The first order's total plus freight minus discount, e.g. 100 + 8 -
							// 10 = 98, is added to totalPrice and passed on formatted.
							totalPrice+=cartNowBuy.CartInfo.OrderList.get(0).orderTotal+cartNowBuy.CartInfo.OrderList.get(0).orderFreight-cartNowBuy.CartInfo.OrderList.get(0).orderFavorable;
							Intent it=new Intent(mContext, OrdersSubmitActivity.class);
							it.putExtra("isFromShopCart", false);
							it.putExtra("cartShopListData", cartNowBuy.CartInfo);
	                        it.putExtra("totalPrice",MmqUtils.getFormatPrice(totalPrice)+"");
							// The order screen gets the cart info and a flag saying it did not
							// come from the shopping cart; the host Activity is then finished.
							mContext.startActivity(it);
							((Activity)mContext).finish();
						}else{
							//没有订单数据
							ToastUtils.showToastShort(mContext, "购买过程中遇到意外问题,详情联系客服");
							return;
						}
					}else{
						//返回内容为空
						ToastUtils.showToastShort(mContext, "立即购买失败，请重试");
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showToastShort(mContext, "网络原因，立即购买失败，请重试");
					ProgressUtils.stopDialog();
				}	
			});
			// Called once postRequest returns, so the popup closes independently of the response;
			// the callbacks use only mContext and totalPrice.
			dismiss();
			break;
		}
		
	}
}
