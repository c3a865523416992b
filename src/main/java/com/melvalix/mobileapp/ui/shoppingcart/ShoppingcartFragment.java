/*
 * Shows the shopping cart: it loads the user's cart from the server, lists shops and their
 * products in an expandable list, keeps the footer total and item count current, and opens order
 * submission with the checked items. On the first resume it fetches the delivery addresses and the
 * cart list. Every later resume, selection change, address change or deletion posts the whole
 * local cart back through onMoreRefresh, and the server's answer replaces cartShopListData. The
 * network callbacks and click handlers share cartShopListData, addressCode and the three address
 * lists. CartDataHolder and CartViewHolder are always updated as a pair.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.view.CartChildView;
import com.melvalix.mobileapp.ui.view.CartGroupView;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingcartFragment extends Fragment implements CartGroupView.OnGroupClickListener, CartChildView.OnChildClickListener {

	public static final String SHOW_TEXT = "show_text";

	/**
	 * One shared instance is handed out by getInstance, so all fields, including the loaded cart
	 * and address, outlive the fragment's views.
	 */
	private static ShoppingcartFragment instance = null;
	/**
	 * Static, so it is shared by every user of the class. onResume clears it after its first run,
	 * and checkout clears it again, so only the very first resume does the full load.
	 */
	public static Boolean isFirstRefresh = true;
	/** 地址对象 */
	private AddressInfoBean addressInfo;
	/** 地址集合 */
	private List<AddressInfoBean> addressInfoList;
	@ViewInject(R.id.elv_cart_list)
	private ExpandableListView elv_cart_list;// 购物车列表
	@ViewInject(R.id.btn_cart_changeaddress)
	private Button btn_cart_changeaddress;// 选择地址
	@ViewInject(R.id.cb_cart_checkall_or_not)
	private CheckBox cb_cart_checkall_or_not;// 全选按钮
	@ViewInject(R.id.btn_cart_deal)
	public Button btn_cart_deal;// 结算
	@ViewInject(R.id.tv_cart_address)
	private TextView tv_cart_address;// 地址
	/**合计价格**/
	@ViewInject(R.id.tv_cart_price)
	public TextView tv_cart_price;
	/**  地址 编码 */
	private String addressCode = "1101";
	/** 地址 代码集合 */
	private ArrayList<String> myAddressCodeList = new ArrayList<String>();
	/** 地址 名称集合 */
	private ArrayList<String> myAddressNameList = new ArrayList<String>();
	/** 地址 简码 */
	private ArrayList<String> myAddressAbbreviationList = new ArrayList<String>();

	/**
	 * Check state is held both for the data and for the views. Every check callback below updates
	 * both so they stay in step.
	 */
	private CartDataHolder dataHolder = new CartDataHolder();
	private CartViewHolder viewholder = new CartViewHolder();
	private ShoppingCartAdapter cartAdapter;
	private CartShopListData cartShopListData;

	/**
	 * The text argument is stored only when the instance is first created. Later calls return the
	 * same fragment and ignore the new text.
	 */
	public static ShoppingcartFragment getInstance(String text) {
		if (instance == null) {
			instance = new ShoppingcartFragment();
			Bundle bundle = new Bundle();
			bundle.putString(SHOW_TEXT, text);
			instance.setArguments(bundle);
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods. It must
		// run before any of those fields are touched.
		View view = inflater.inflate(R.layout.fragment_shoppingcart, null);
		// 以xUtils的方式导入(application annotation 注解views)
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		// onFirstRefresh's request is asynchronous. So onMoreRefresh, called right after it, still
		// sees the previous cartShopListData; if that is null, getRequsetData returns null and
		// nothing is posted on this pass.
		if (isFirstRefresh) {
			onFirstRefresh();
		}
		isFirstRefresh = false;
		onMoreRefresh();
		super.onResume();
	}

	/**
	 * totalPrice is recomputed by updateTotalPriceAndeAmount and sent to checkout as formatted
	 * text. totalAmount only feeds the button label.
	 */
	private double totalPrice = 0.0;
	private int totalAmount=0;

	/**
	 * Loads the user's address list and picks the default address, or the first address when none
	 * is flagged. It fills the code, name and abbreviation lists in city, area, district order and
	 * shows the name in the header. An empty list or a failed request leaves the "choose an
	 * address" prompt and the lists untouched.
	 */
	private void setDefaultAddressInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ID", Const.loginInfo.get_id());
		map.put("SecureBaseData", MmqUtils.getBaseSecure("获取我的地址列表", "获取我的地址列表"));
		NetUtils.postRequest("https://api.mall.example/UserInfo/User.Info.DeliveryAddress.Get", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					addressInfoList = JSONUtils.jsonToListClass(responseInfo.result, AddressInfoBean.class);
					if (addressInfoList.size() > 0) {
						// Moves the first entry with IsDefault == 1 to the front. For example, [A,
						// B(default), C] becomes [B, A, C]. The break stops after the first match,
						// so a later default stays where it is.
						AddressInfoBean info = new AddressInfoBean();
						// 默认地址放到第一位
						for (int i = 0; i < addressInfoList.size(); i++) {
							if (addressInfoList.get(i).IsDefault == 1) {
								info = addressInfoList.get(i);
								addressInfoList.remove(i);
								addressInfoList.add(0, info);
								break;
							}
						}
						addressInfo = addressInfoList.get(0);
						// The district code replaces addressCode, which onMoreRefresh and checkout
						// use afterwards.
						addressCode = addressInfo.Address.District.Code;
						myAddressAbbreviationList.clear();
						myAddressCodeList.clear();
						myAddressNameList.clear();
						myAddressAbbreviationList.add(addressInfo.Address.City.Abbreviation);
						myAddressAbbreviationList.add(addressInfo.Address.Area.Abbreviation);
						myAddressAbbreviationList.add(addressInfo.Address.District.Abbreviation);
						myAddressCodeList.add(addressInfo.Address.City.Code);
						myAddressCodeList.add(addressInfo.Address.Area.Code);
						myAddressCodeList.add(addressInfo.Address.District.Code);
						myAddressNameList.add(addressInfo.Address.City.Name);
						myAddressNameList.add(addressInfo.Address.Area.Name);
						myAddressNameList.add(addressInfo.Address.District.Name);
						tv_cart_address.setText(addressInfo.Address.City.Name+ addressInfo.Address.Area.Name + addressInfo.Address.District.Name);
					} else {
						tv_cart_address.setText("请选择收货地址");
					}
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				tv_cart_address.setText("请选择收货地址");
			}		
	});
	}

	/**
	 * Does nothing until a user is logged in. Otherwise it starts the address request and the cart
	 * request side by side.
	 */
	public void onFirstRefresh() {
		// 如果没登陆 不发送请求
		if (Const.loginInfo == null) {
			return;
		} else {
			// 获取默认地址列表
			setDefaultAddressInfo();
			// The address request has not answered yet, so this first cart request uses the
			// district of Const.mDefaultAddress. The address callback may overwrite addressCode
			// later.
			addressCode = Const.mDefaultAddress.District.Code;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("AddressCode", addressCode);
			map.put("SecureBaseData", MmqUtils.getBaseSecure("首次获取购物车信息", "首次获取购物车信息"));
			map.put("UserID", Const.loginInfo.get_id());
			NetUtils.postRequest("https://api.mall.example/Cart/Cart.Items.List.Get", map, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// A progress dialog covers the first load. Both the success and failure paths
					// stop it.
					ProgressUtils.createProgress(getActivity());
					ProgressUtils.startDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressUtils.stopDialog();
					if (responseInfo.result != null) {
						cartShopListData = JSONUtils.jsonToBean(responseInfo.result,CartShopListData.class);
						// With no orders, only an adapter that already exists is cleared, so an
						// empty first load builds no adapter. The totals are still reset to zero.
						if(cartShopListData.OrderList==null){
							ToastUtils.showToastShort(getActivity(),"购物车暂无商品");
							if (cartAdapter != null) {
								cartAdapter.updateAndRefresh(null, cartShopListData.IsShowLDB);
							}
							updateTotalPriceAndeAmount();
						}else{
							//商品列表显示
							cartAdapter = new ShoppingCartAdapter(getActivity(),cartShopListData.OrderList,ShoppingcartFragment.this, dataHolder,viewholder,cartShopListData.IsShowLDB);
							// Each successful first load builds a new adapter around the server's
							// list and the shared holders.
							elv_cart_list.setAdapter(cartAdapter);
							elv_cart_list.refreshDrawableState();
							// Every group is expanded, and the click listener below returns true
							// to consume group clicks. Shops therefore always show their products
							// and cannot be collapsed.
							for (int i = 0; cartShopListData.OrderList != null && i < cartShopListData.OrderList.size(); i++) {
								elv_cart_list.expandGroup(i);
							}
							// 不显示二级下拉列表的默认的小图标
							elv_cart_list.setGroupIndicator(null);
							// 不能点击二级列表进行展开
							elv_cart_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
									return true;
								}
							});
							//计算并显示总价和总数
							updateTotalPriceAndeAmount();
							// After a fresh load the check-all box starts unchecked.
							setCheckedAll(false);
						}
					}else {
						ToastUtils.showToastShort(getActivity(), "购物车暂无商品");
						setCheckedAll(false);
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ProgressUtils.stopDialog();
					setCheckedAll(false);
					ToastUtils.showToastLong(getActivity(), "请求失败，请稍后重试");
				}
			});
		}
	}

	/**
	 * 更新和刷新
	 */
	public void onMoreRefresh() {
		// The request body is built from the current local cart. No loaded cart means no request.
		HashMap<String, Object> mHashMap = getRequsetData();
		if (mHashMap != null) {
			NetUtils.postRequest("https://api.mall.example/Cart/Cart.Items.List.Dispose", mHashMap, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result!=null){
						cartShopListData = JSONUtils.jsonToBean(responseInfo.result,CartShopListData.class);
						if(cartShopListData != null && !cartShopListData.equals("")){
							// The server's answer replaces the local cart, and the existing
							// adapter is given the new order list and IsShowLDB flag.
							cartAdapter.updateAndRefresh(cartShopListData.OrderList,cartShopListData.IsShowLDB);
						}
						// Totals are recomputed from the new data even when that data came back
						// without orders.
						updateTotalPriceAndeAmount();	
					}else{
						ToastUtils.showToastShort(getActivity(),"购物车暂无商品");
					}
				}
			
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtils.showToastLong(getActivity(), "请求失败，请稍后重试");
				}
			});
		}	
	}

	public void showToastMsg(String msg){
		ToastUtils.showToastShort(getActivity(), msg);
	}
	
	/** 删除单个商品 */
	public void onRemovePro(final List<HashMap<String, Integer>> cartDelItem) {
		// Asks the server to delete the listed items. On a true Result it also removes the
		// matching product from the local cart, then posts the trimmed cart back through
		// onMoreRefresh.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("CartDelItem", cartDelItem);
		map.put("SecureBaseData", MmqUtils.getBaseSecure("删除单个商品", "删除单个商品"));
		map.put("UserID", Const.loginInfo.get_id());
		NetUtils.postRequest("https://api.mall.example/Cart/CartItems.Del", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result!=null){
					HashMap<String, Object> hashmap = (HashMap<String, Object>) JSONUtils.jsonToMap(responseInfo.result);
					// "Result" is cast straight to Boolean and unboxed.
					boolean result = (Boolean) hashmap.get("Result");
					if(result){
						// Only the first entry of cartDelItem is matched locally. Both loops run
						// from the end so a removal does not shift indexes still to be visited.
						// For example, ShopID 5 and SKUID 9 remove SKU 9 from shop 5, and shop 5
						// itself is dropped once it has no products left.
						for (int k = cartShopListData.OrderList.size() - 1; k >= 0; k--) {
							if (cartShopListData.OrderList.get(k).shopInfo.shopId == cartDelItem.get(0).get("ShopID")) {
								for (int m = cartShopListData.OrderList.get(k).listProductInfo.size() - 1; m >= 0;m--) {
									if (cartShopListData.OrderList.get(k).listProductInfo.get(m).skuInfo.skuId == cartDelItem.get(0).get("SKUID")) {
										cartShopListData.OrderList.get(k).listProductInfo.remove(m);
										if (cartShopListData.OrderList.get(k).listProductInfo.size() <= 0) {
											cartShopListData.OrderList.remove(k);
										}
									}
								}
							}
						}
						onMoreRefresh();
					}else{
						ToastUtils.showToastShort(getActivity(), "删除商品失败");
					}
				}else{
					ToastUtils.showToastShort(getActivity(), "删除商品失败");
				}
			}
	
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToastLong(getActivity(), "删除商品失败");
			}
		});
	}

	/** 更新合计价格和个数 */
	private void updateTotalPriceAndeAmount() {
		// Totals restart from zero on every call. Each shop adds orderTotal + orderFreight −
		// orderFavorable; for example, 100 + 10 − 5 adds 105. A total of zero or less is shown as
		// "0.00", and the deal button shows the summed orderBuyAmount.
		totalPrice=0.0;
		totalAmount=0;
		if(cartShopListData!=null&&cartShopListData.OrderList!=null&&cartShopListData.OrderList.size()>0){
			for(int i=0;i<cartShopListData.OrderList.size();i++){
				totalPrice +=cartShopListData.OrderList.get(i).orderTotal+cartShopListData.OrderList.get(i).orderFreight-cartShopListData.OrderList.get(i).orderFavorable;
				totalAmount+=cartShopListData.OrderList.get(i).orderBuyAmount;
			}
		}
		if(totalPrice<=0.0){
			tv_cart_price.setText("0.00");
		}else{
			tv_cart_price.setText(MmqUtils.getFormatPrice(totalPrice)+"");
		}
		btn_cart_deal.setText("结算（"+totalAmount+"）");
	}

	/** 获取数据请求的map */
	private HashMap<String, Object> getRequsetData() {
		// Builds the request body as CartList, with one entry per shop holding shopId, shopEventId
		// and a productList. Each product carries its amount, change and checked flags, event id,
		// product id and SKU id. AddressCode and UserID go at the top level. Returns null when no
		// cart has been loaded.
		if (cartShopListData != null && cartShopListData.OrderList != null) {// 说明不为空
			List<CartShopListData.CartShopData> listCartShopData = cartShopListData.OrderList;
			HashMap<String, Object> baseMap = new HashMap<String, Object>();
			List<HashMap<String, Object>> cartList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < listCartShopData.size(); i++) {
				List<HashMap<String, Object>> productList = new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < listCartShopData.get(i).listProductInfo.size(); j++) {
					HashMap<String, Object> productMap = new HashMap<String, Object>();
					productMap.put("buyAmount",listCartShopData.get(i).listProductInfo.get(j).buyAmount);
					productMap.put("ischange",listCartShopData.get(i).listProductInfo.get(j).IsChange);
					productMap.put("ischecked",listCartShopData.get(i).listProductInfo.get(j).Checked);
					productMap.put("productEventId",listCartShopData.get(i).listProductInfo.get(j).productEventInfo.eventId);
					productMap.put("productId",listCartShopData.get(i).listProductInfo.get(j).productId);
					productMap.put("skuId",listCartShopData.get(i).listProductInfo.get(j).skuInfo.skuId);
					productList.add(productMap);
				}
				HashMap<String, Object> cartMap = new HashMap<String, Object>();
				cartMap.put("productList", productList);
				cartMap.put("shopEventId",listCartShopData.get(i).shopInfo.eventId);
				cartMap.put("shopId",listCartShopData.get(i).shopInfo.shopId);
				cartList.add(cartMap);
			}
			baseMap.put("AddressCode", addressCode);
			baseMap.put("CartList", cartList);
			baseMap.put("SecureBaseData",MmqUtils.getBaseSecure("获取购物车信息", "获取购物车信息"));
			baseMap.put("UserID", Const.loginInfo.get_id());
			return baseMap;
		}
		return null;
	}
	
	/**切换地址*/
	@OnClick(R.id.btn_cart_changeaddress)
	private void changeAddress(View v) {
		// Opens a bottom pop-up with a CityPicker. Cancel only closes it.
		View ppwView = LayoutInflater.from(getActivity()).inflate(R.layout.ppw_piker, null);
		@SuppressWarnings("deprecation")
		final PopupWindow mPop = new PopupWindow(ppwView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setContentView(ppwView)
		;
		mPop.setOutsideTouchable(true);
		mPop.setAnimationStyle(R.style.NumPopAnimation);
		mPop.showAtLocation(ppwView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		final Button btn_ok = (Button) ppwView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) ppwView.findViewById(R.id.btn_cancel);
		final CityPicker citypicker = (CityPicker) ppwView.findViewById(R.id.citypicker);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK reads the picked entries by index 0, 1 and 2 (city, area, district) and
				// rebuilds the three address lists from all entries. It then makes the district
				// code the new addressCode and refreshes the cart for it.
				ArrayList<AddressBean> list = citypicker.getSelectedObject();
				mPop.dismiss();
				tv_cart_address.setText(list.get(0).getName() + ">" + list.get(1).getName() + ">"+ list.get(2).getName());
				myAddressCodeList.clear();
				myAddressNameList.clear();
				myAddressAbbreviationList.clear();
				for (int i = 0; i < list.size(); i++) {
					myAddressCodeList.add(list.get(i).getCode());
					myAddressNameList.add(list.get(i).getName());
					myAddressAbbreviationList.add(list.get(i).getAbbreviation());
				}
				addressCode=list.get(2).getCode();
				onMoreRefresh();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
	}
	
	/**全选或全取消选择*/
	@OnClick(R.id.cb_cart_checkall_or_not)
	private void checkAllOrNot(View v){
		// By the time this click runs, the box has already toggled, so isChecked is its new state.
		// Checking marks every group and child in both holders and in the adapter. Unchecking
		// clears only the holders. Either way the cart is posted back.
		if (cb_cart_checkall_or_not.isChecked()) {
			cb_cart_checkall_or_not.setText(" 全不选");
			dataHolder.setAllGroupAndChildChecked();
			viewholder.setAllGroupAndChildChecked();
			if (cartAdapter != null) {
				cartAdapter.setCheckedListTrue();
			}
		}else {
			cb_cart_checkall_or_not.setText(" 全选");
			dataHolder.setAllGroupAndChildUnChecked();
			viewholder.setAllGroupAndChildUnChecked();
		}
		onMoreRefresh();
	}
	
	/**设置全选状态*/
	public void setCheckedAll(boolean isAllCheckedOrNot){
		// Only sets the box's checked state. No click handler runs, so its label and the holders
		// are not changed here.
		cb_cart_checkall_or_not.setChecked(isAllCheckedOrNot);
	}
	
	/**结算*/
	@OnClick(R.id.btn_cart_deal)
	private void btn_cart_deal(View v){
		// Checkout goes ahead only if an address is chosen, the cart has shops, every shop meets
		// its minimum and at least one product is checked. Each failed check shows its own toast.
		if(myAddressCodeList!=null&&myAddressCodeList.size()>0){
			if(cartShopListData!=null&&cartShopListData.OrderList!=null&&cartShopListData.OrderList.size()>0){
				for(int i=0;i<cartShopListData.OrderList.size();i++){
					// The minimum order applies only to shops with MoqType 0, and only when the
					// discounted total is above zero and below Moq. For example, with Moq 50, a
					// total of 40 and a favorable of 0 stop checkout, while a shop at 0 passes.
					double totalPriceTemp=cartShopListData.OrderList.get(i).orderTotal-cartShopListData.OrderList.get(i).orderFavorable;
					if(cartShopListData.OrderList.get(i).shopInfo.MoqType==0&&(totalPriceTemp>0&&totalPriceTemp<cartShopListData.OrderList.get(i).shopInfo.Moq)){
						ToastUtils.showToastShort(getActivity(), cartShopListData.OrderList.get(i).shopInfo.shopName+"满"+MmqUtils.getFormatPrice(cartShopListData.OrderList.get(i).shopInfo.Moq)+"元起订");
						return;
					}
				}
				if(checkSelectedPro()){
					Intent intent=new Intent(getActivity(),OrdersSubmitActivity.class);
					intent.putExtra("isFromShopCart", true);
					intent.putExtra("cartShopListData", cartShopListData);
					intent.putExtra("totalPrice", MmqUtils.getFormatPrice(totalPrice)+"");
					intent.putStringArrayListExtra("myAddressAbbreviationList", myAddressAbbreviationList);
					intent.putStringArrayListExtra("myAddressCodeList", myAddressCodeList);
					intent.putStringArrayListExtra("myAddressNameList", myAddressNameList);
					startActivity(intent);
					// On returning from order submission, onResume then skips the full first load
					// and only runs onMoreRefresh.
					isFirstRefresh=false;
					return;
				}
				ToastUtils.showToastShort(getActivity(), "您未选中任何商品");
			}else{
				ToastUtils.showToastShort(getActivity(), "购物车没有商品");
			}
		}else{
			ToastUtils.showToastShort(getActivity(), "请选择收货地址");
		}
	}
	
	/**
	 * A product counts as selected only when its Checked flag is 1. Returns on the first such
	 * product across all shops.
	 */
	private boolean checkSelectedPro(){
		for(int i=0;i<cartShopListData.OrderList.size();i++){
			for(int j=0;j<cartShopListData.OrderList.get(i).listProductInfo.size();j++){
				if(cartShopListData.OrderList.get(i).listProductInfo.get(j).Checked==1){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onChildChecked(int groupPosition, int childPosition) {
		// A child check change updates only the two holders and posts nothing to the server. Group
		// check changes below also call onMoreRefresh.
		dataHolder.setChildChecked(groupPosition, childPosition);
		viewholder.setChildChecked(groupPosition, childPosition);
	}

	@Override
	public void onChildUnChecked(int groupPosition, int childPosition) {
		dataHolder.setChildUnChecked(groupPosition, childPosition);
		viewholder.setChildUnChecked(groupPosition, childPosition);
	}

	@Override
	public void onGroupChecked(int groupPosition) {
		// The group and its state in both holders change first, then the cart is posted so the
		// server recomputes totals for the new selection.
		dataHolder.setGroupChecked(groupPosition);
		viewholder.setGroupChecked(groupPosition);
		onMoreRefresh();
	}

	@Override
	public void onGroupUnChecked(int groupPosition) {
		dataHolder.setGroupUnChecked(groupPosition);
		viewholder.setGroupUnChecked(groupPosition);
		onMoreRefresh();
	}

}
