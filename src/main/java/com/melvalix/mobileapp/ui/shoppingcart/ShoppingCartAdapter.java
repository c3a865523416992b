/*
 * Drives an expandable cart list in which each group is a shop and each child is one of its
 * products. Row data is read from a CartDataHolder, and every built view is registered with a
 * CartViewHolder, so both holders can answer the select-all check. Two flag lists run alongside
 * the shop list: checkedList holds one Boolean per product and listIsFirst holds one per shop.
 * User actions are passed back to ShoppingcartFragment through onMoreRefresh, onRemovePro and
 * setCheckedAll. The six-argument constructor must have run before any view is requested, because
 * the view methods index shopList, checkedList and listIsFirst.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.CartShopListData;
import com.melvalix.mobileapp.ui.view.CartChildView;
import com.melvalix.mobileapp.ui.view.CartGroupView;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingCartAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<CartShopListData.CartShopData> shopList;
	/**
	 * The constructor replaces this default with the caller's holder, so the fragment and this
	 * adapter work on the same instance.
	 */
	private CartDataHolder dataHolder = new CartDataHolder();//Data holder
	/**
	 * This default is also replaced by the constructor argument. getGroupView and getChildView
	 * register every view they build here.
	 */
	private CartViewHolder viewholder = new CartViewHolder();//View holder
	private ShoppingcartFragment shoppingcartFragment; 
	/**
	 * There is one inner list per shop and one flag per product, indexed like shopList and its
	 * listProductInfo. getChildView reads a flag to decide whether a problem state shows a toast,
	 * and the checkbox click writes it.
	 */
	private ArrayList<ArrayList<Boolean>> checkedList;
	/**
	 * The keypad is rebuilt on every tap of a quantity box and bound to that product's skuInfo.
	 * digitView holds the view returned by its setup().
	 */
	private DigitPasswordKeyPad dpk;
	private View digitView;
	/**
	 * Shows or hides tv_cart_lianduanbi in every child row. updateAndRefresh can change it.
	 */
	private boolean isShowLDB;
	/**
	 * There is one entry per shop. An entry stays false until that shop's spinner delivers its
	 * first onItemSelected, so the selection a spinner reports on its own does not call
	 * onMoreRefresh.
	 */
	ArrayList<Boolean> listIsFirst;// 存放用户是否手动修改活动，防止每次加载都刷新数据
	
	/**
	 * Sets only the context. shopList, checkedList and listIsFirst stay null, and the default
	 * holders are kept.
	 */
	public ShoppingCartAdapter(Context context){
		this.context = context;
	}

	/**
	 * Hands the list to the data holder first, then sets every product flag to false and every
	 * shop flag to false. Example: shops with 3 and 1 products give [[false,false,false],[false]]
	 * and [false,false]. shopList and each listProductInfo must be non-null, because size() is
	 * called on them.
	 */
	public ShoppingCartAdapter(Context context,List<CartShopListData.CartShopData> shopList,ShoppingcartFragment shoppingcartFragment,CartDataHolder data,CartViewHolder view,boolean isShowLDB){
		this.context = context;
		data.setContentData(shopList);
		this.shoppingcartFragment = shoppingcartFragment;
		dataHolder = data;
		viewholder = view;
		this.shopList = shopList;
		this.isShowLDB = isShowLDB;
		checkedList = new ArrayList<ArrayList<Boolean>>();
		listIsFirst = new ArrayList<Boolean>();
		for(int i=0; i < shopList.size(); i++){
			ArrayList<Boolean> productListChecked = new ArrayList<Boolean>();
			for(int j=0; j< shopList.get(i).listProductInfo.size(); j++){
				productListChecked.add(false);
			}
			listIsFirst.add(false);
			checkedList.add(productListChecked);
		}
	}
	
	/***
	 * 将所有商品的勾选标记设为true
	 * */
	public void setCheckedListTrue() {
		// Only the local flags change. productInfo.Checked is untouched and nothing is redrawn, so
		// the effect shows when rows are next bound, where a checked product in state 1, 2, 6 or 8
		// to 11 gets its warning toast.
		for(int i = 0; i < checkedList.size(); i++) {
			for(int j = 0; j < checkedList.get(i).size(); j++) {
				checkedList.get(i).set(j, true);
			}
		}
		
	}
	/**
	 * 更新购物车内容
	 * @param shopList
	 * @param isShowLDB
	 */
	public void updateAndRefresh(List<CartShopListData.CartShopData> shopList,boolean isShowLDB){
		this.isShowLDB = isShowLDB;
		// A null or empty list empties the data holder and the flag rows. Otherwise checkedList and
		// listIsFirst are rebuilt to the new list's shape, each check flag kept from the same group
		// and product index of the old rows.
		dataHolder.setContentData(shopList);
		// The old rows are kept so that flags carry over by position, not by product. Example: old
		// [[true,false]] and a first shop that now has 3 products give [true,false,false]. If
		// products shift, a flag stays with whichever product now holds that index.
		ArrayList<ArrayList<Boolean>> oldCheckedList = checkedList;
		checkedList = new ArrayList<ArrayList<Boolean>>();
		// Every shop flag restarts at false, so the next spinner callback for each shop is treated
		// as the spinner's own first selection.
		listIsFirst.clear();
		if(shopList!=null && shopList.size()>0){
			for(int i=0; i < shopList.size(); i++){
				ArrayList<Boolean> productListChecked = new ArrayList<Boolean>();
				for(int j=0; j< shopList.get(i).listProductInfo.size(); j++){
					productListChecked.add(i < oldCheckedList.size() && j < oldCheckedList.get(i).size() && oldCheckedList.get(i).get(j));
				}
				listIsFirst.add(false);
				checkedList.add(productListChecked);
			}
		}
		
		// Asks the list to rebind its visible rows, which runs getGroupView and getChildView again
		// against the new data.
		notifyDataSetChanged();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataHolder.getGroupData(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dataHolder.getGroupCount();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// The id is simply the position.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataHolder.getChildData(groupPosition, childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataHolder.getChildCount(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Selectability is not fixed. It follows the data holder's per-child selection state.
		return dataHolder.isChildSelected(groupPosition, childPosition);
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new group view is built on every call and convertView is ignored, so each call also
		// creates a new spinner and listener. This is why the shop's listIsFirst entry is reset
		// further down.
		CartGroupView groupView = new CartGroupView(shoppingcartFragment,context);
		groupView.setGroupPosition(groupPosition);
		groupView.cb_cart_check_group.setChecked(dataHolder.isGroupSelected(groupPosition));
		
		CartShopListData.CartShopData shopData = (CartShopListData.CartShopData)getGroup(groupPosition);
		groupView.tv_cart_shop_name.setText(shopData.shopInfo.shopName);
		
		// These two lists stay parallel, and a spinner position indexes both. Entry 0 starts as
		// the option for no shop event, with id 0.
		ArrayList<String> eventNameList = new ArrayList<String>();
		ArrayList<Integer> eventIDList = new ArrayList<Integer>();
		
		//获得所有的商铺的活动
		List<CartShopListData.StayEvent> listStayEvents = shopData.shopInfo.StayEvent;
		
		eventNameList.add("不使用店铺活动");
		eventIDList.add(0);
		if (listStayEvents != null && listStayEvents.size() > 0) {
			for (int i=0;i<listStayEvents.size();i++) {
				eventNameList.add(listStayEvents.get(i).EventName);
				//spinner并行数组
				eventIDList.add(listStayEvents.get(i).EventID);
			}
		}
		
		//将目前所选中的活动，调整到第一个
		for (int i=0;i<eventIDList.size();i++) {
			if (shopData.shopInfo.eventId == eventIDList.get(i)) {
				String tempEventName = eventNameList.get(i);
				int tempEventID = eventIDList.get(i);
				eventNameList.remove(i);
				eventIDList.remove(i);
				eventNameList.add(0, tempEventName);
				eventIDList.add(0, tempEventID);
			}
		}
		// The closed spinner uses one row layout and the drop-down list uses another.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.item_cart_spinner_bg,eventNameList);
		adapter.setDropDownViewResource(R.layout.item_cart__dropdown_spinner_bg);
		groupView.sp_cart_active.setAdapter(adapter);
		
		//初始化listIsFirst：只重置本组，新建的spinner首次回调不刷新
		listIsFirst.set(groupPosition, false);
		// The listener is attached only when the list has at least one shop.
		if(shopList.size() > 0){
		groupView.sp_cart_active.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// pos indexes the reordered lists, so the chosen id is stored on the shop before
				// the refresh decision. The first callback only sets the flag. Later choices call
				// onMoreRefresh.
				shopData.shopInfo.eventId = eventIDList.get(pos);
    			//点击后刷新
    			if(listIsFirst.get(groupPosition)){
    				//手动调整活动刷新购物车数据
    				shoppingcartFragment.onMoreRefresh();
    			}
    			listIsFirst.set(groupPosition, true);
    		}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
				
			});
		}
			
		//店铺赠品信息
		if(shopData.shopInfo.shopEventInfo != null 
				&& shopData.shopInfo.shopEventInfo.giftEntity != null 
				&& shopData.shopInfo.shopEventInfo.giftEntity.listProductInfo != null 
				&& shopData.shopInfo.shopEventInfo.giftEntity.listProductInfo.size() > 0){
			// A gift adapter is attached only when the shop has at least one gift product.
			// Otherwise the list view keeps whatever adapter it already had.
			GiftListAdapter giftListAdapter = new GiftListAdapter(shopData.shopInfo.shopEventInfo);
			groupView.lv_cart_gift_list.setAdapter(giftListAdapter);
		}
		
		// Registering the view lets the view holder's select-all check see this group's checkbox.
		viewholder.setGroupView(groupPosition, groupView);
		return groupView;
	}

	/**
	 * 店铺赠品适配器
	 *
	 */
	private class GiftListAdapter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		private CartShopListData.ProductEventInfo shopEventInfo;
		
		public GiftListAdapter(CartShopListData.ProductEventInfo shopEventInfo){
			this.shopEventInfo = shopEventInfo;
		}

		@Override
		public int getCount() {
			// The count comes straight from the gift product list. getGroupView attaches this
			// adapter only when that list is non-empty.
			return shopEventInfo.giftEntity.listProductInfo.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftViewHolder giftViewHolder;
			// Inflation and findViewById run only for a new row. A recycled row gets its views
			// back from the holder stored in its tag.
			if (convertView == null) {
				giftViewHolder = new GiftViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_cart_gift_list,null);
				
				giftViewHolder.tv_cart_gift_name = (TextView) convertView.findViewById(R.id.tv_cart_gift_name);
				giftViewHolder.tv_cart_gift_amount = (TextView) convertView.findViewById(R.id.tv_cart_gift_amount);
				convertView.setTag(giftViewHolder);
			}else{
				giftViewHolder = (GiftViewHolder) convertView.getTag();
			}
			
			giftViewHolder.tv_cart_gift_name.setText(shopEventInfo.giftEntity.listProductInfo.get(position).productName);
			// The amount is shown with an "x" prefix, for example x2.
			giftViewHolder.tv_cart_gift_amount.setText("x"+shopEventInfo.giftEntity.listProductInfo.get(position).buyAmount);
			return convertView;
		}
		
		class GiftViewHolder{
			TextView tv_cart_gift_name;
			TextView tv_cart_gift_amount;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			final View convertView, ViewGroup parent) {
		// A new CartChildView is created only when there is no view to recycle. A recycled view
		// gives back its child view through the ImageHolder tag, so all the styling below must
		// reset every property it changes.
		ImageHolder imgHolder;
		if (convertView == null) {  
			imgHolder = new ImageHolder();
			View newView = new CartChildView(shoppingcartFragment,context);
        	imgHolder.childView = (CartChildView) newView;  
        	newView.setTag(imgHolder);
		} else {
			imgHolder = (ImageHolder) convertView.getTag();
		}
        
		CartChildView childView = imgHolder.childView;
    	childView.setGroupPosition(groupPosition);
    	childView.setChildPosition(childPosition);
		final CartShopListData.ProductInfo productInfo = (CartShopListData.ProductInfo)getChild(groupPosition,childPosition);
		
		// A Checked value of 0 means unchecked. Any other value shows the box as checked.
		if(productInfo.Checked == 0){
			childView.cb_cart_checkitem.setChecked(false);
		}else{
			childView.cb_cart_checkitem.setChecked(true);
		}
		
		//商品状态 0:无异常 1:商品数据异常 2:库存不足 3:已下架 6:购买超过上限 7无法配送 8超出每订单限购数量 9超出每用户限购数量 10超出每用户每天限购数量 11超出商品限购数量 12商品已删除
		if (productInfo.State == 0) {	
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
		}else if (productInfo.State == 1 && checkedList.get(groupPosition).get(childPosition)) {//表示勾选上的商品
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			ToastUtils.showToastShort(context, "商品数据异常，请重新购买");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 2 && checkedList.get(groupPosition).get(childPosition)) {
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			ToastUtils.showToastShort(context, productInfo.productName+"库存不足");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 3) {
			childView.cb_cart_checkitem.setEnabled(false);
			childView.et_cart_list_num_buy.setVisibility(View.GONE);
			childView.tv_cart_list_state.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setText("已下架");
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.check_off_gray));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
			childView.img_cart_list_icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			childView.ll_cart_product_gift.setVisibility(View.GONE);
			
			childView.img_cart_list_icon.setAlpha(100);
		}else if (productInfo.State == 6 && checkedList.get(groupPosition).get(childPosition)) {//表示勾选上的商品
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			ToastUtils.showToastShort(context, productInfo.productName+"购买超过上限");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 7) {
			childView.cb_cart_checkitem.setEnabled(false);
			childView.et_cart_list_num_buy.setVisibility(View.GONE);
			childView.tv_cart_list_state.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setText("无法配送");
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.check_off_gray));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
			childView.img_cart_list_icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			childView.ll_cart_product_gift.setVisibility(View.GONE);
			
			childView.img_cart_list_icon.setAlpha(100);
		}else if (productInfo.State == 8 && checkedList.get(groupPosition).get(childPosition)) {
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			ToastUtils.showToastShort(context, "超出每订单限购数量");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 9 && checkedList.get(groupPosition).get(childPosition)) {
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			ToastUtils.showToastShort(context, "超出每用户限购数量");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 10 && checkedList.get(groupPosition).get(childPosition)) {
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			// The toast adds the SKU's Limitupper value as the maximum quantity allowed.
			ToastUtils.showToastShort(context, "超出每用户每天限购数量\n最高购买"+productInfo.skuInfo.Limitupper+"件");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 11 && checkedList.get(groupPosition).get(childPosition)) {
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
			ToastUtils.showToastShort(context, "超出商品限购数量");
			checkedList.get(groupPosition).set(childPosition, false);
		}else if (productInfo.State == 12) {
			List<HashMap<String, Integer>> cartDelItemList = new ArrayList<HashMap<String,Integer>>();
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("SKUID", productInfo.skuInfo.skuId);
			map.put("ShopID", ((CartShopListData.CartShopData)getGroup(groupPosition)).shopInfo.shopId);
			cartDelItemList.add(map);
			shoppingcartFragment.onRemovePro(cartDelItemList);
		}
		else{
			// This branch covers states not tested above and problem states whose local flag is
			// false. It uses the same enabled styling as state 0.
			childView.cb_cart_checkitem.setEnabled(true);
			childView.et_cart_list_num_buy.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setVisibility(View.GONE);
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_check_bg));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			checkProductGiftVisibleOrNot(productInfo, childView);
			
			childView.img_cart_list_icon.setAlpha(255);
		}
		
		//child单选checkbox触发事件
		childView.cb_cart_checkitem.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Checked and the local flag flip together. Select-all is turned on only when both
				// holders report everything selected. A warning is shown when buyAmount is above
				// Inventory, and onMoreRefresh runs on every click.
				if(productInfo.Checked == 1){
					productInfo.Checked = 0;
					checkedList.get(groupPosition).set(childPosition, false);
				}else{
					productInfo.Checked = 1;
					checkedList.get(groupPosition).set(childPosition, true);
				}

				if (dataHolder.isAllGroupAndChildSelected() && viewholder.isAllGroupandChildChecked()) {
					//全选
					shoppingcartFragment.setCheckedAll(true);
				}else {
					shoppingcartFragment.setCheckedAll(false);
				}
				
				if (productInfo.buyAmount > productInfo.skuInfo.Inventory) {
					shoppingcartFragment.showToastMsg(productInfo.productName);
				}
				shoppingcartFragment.onMoreRefresh();
			}
		});
		
		MmqUtils.displayImageById(context, productInfo.imageGuid, childView.img_cart_list_icon);			
  
		childView.tv_cart_list_title.setText(productInfo.productName);
		// The unit price is formatted by MmqUtils and prefixed with the yuan sign.
		childView.tv_cart_list_price.setText("￥"+MmqUtils.getFormatPrice(productInfo.skuInfo.unitPrice));

		if (isShowLDB) {
			childView.tv_cart_lianduanbi.setVisibility(View.VISIBLE);
			// "%.0f" prints no decimals and rounds half up, so 12.6 shows as 13 before the unit
			// suffix.
			childView.tv_cart_lianduanbi.setText(String.format("%.0f",productInfo.TotalLDB)+"个");		
		} else {
			childView.tv_cart_lianduanbi.setVisibility(View.GONE);
		}

		
		// This check runs after the state branch and overrides its styling. A state-0 product with
		// Inventory of 0 or less still ends up disabled, grayed and labelled as out of stock.
		if (productInfo.skuInfo.Inventory  <= 0) {//商品没有库存
			childView.tv_cart_list_num_store.setText("补货中");
			childView.cb_cart_checkitem.setEnabled(false);
			childView.et_cart_list_num_buy.setVisibility(View.GONE);
			childView.tv_cart_list_state.setVisibility(View.VISIBLE);
			childView.tv_cart_list_state.setText("库存不足");
			childView.cb_cart_checkitem.setButtonDrawable(context.getResources().getDrawable(R.drawable.check_off_gray));
			childView.ll_cart_child_item.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
			childView.img_cart_list_icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			childView.ll_cart_product_gift.setVisibility(View.GONE);
			
			childView.img_cart_list_icon.setAlpha(100);
		}else{//商品有库存
			childView.tv_cart_list_num_store.setText("库存:"+productInfo.skuInfo.Inventory+"箱");
		}
		
		// Appending an empty string turns the numeric buyAmount into text for the box.
		childView.et_cart_list_num_buy.setText(productInfo.buyAmount+"");
		
		//小计 = 总价 + 运费 - 优惠，不足0时显示0
		if(productInfo.Total + productInfo.freightPrice - productInfo.favorablePrice <= 0.0) {
			childView.tv_cart_list_totalprice.setText("￥0.00");
		} else {
			// Example: Total 10, freight 2 and favorable 5 give 7, which is formatted. With
			// favorable 15 the sum is -3, and the branch above shows ￥0.00.
			childView.tv_cart_list_totalprice.setText("￥"+MmqUtils.getFormatPrice(productInfo.Total + productInfo.freightPrice - productInfo.favorablePrice));
		}
		
		//给编辑框绑定事件以显示数字键盘
        childView.et_cart_list_num_buy.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
            	// A new keypad is bound to this product's skuInfo on each tap. It starts from the
            	// box's current text, or from "1" when the box is empty, before the pad is shown
            	// over the tapped EditText.
            	dpk = new DigitPasswordKeyPad(context,productInfo.skuInfo);
            	digitView = dpk.setup();
            	String strNum = childView.et_cart_list_num_buy.getText().toString().trim();
				if ("".equals(strNum)) {		
					dpk.initInputLable("1", 10);
				} else {
					dpk.initInputLable(childView.et_cart_list_num_buy.getText().toString(), 10);
				}
            	DigitKeyPadUtil.showPassWdPadView((EditText)v,context,digitView,productInfo,shoppingcartFragment);    
            }   
        });
        
        //显示商品当前选择的活动
        if (productInfo.productEventInfo.eventId == 0) {
        	childView.btn_cart_product_gift.setText("不使用商品活动");
        } else {
        	for (int i=0;i<productInfo.StayEvent.size();i++) {
        		if (productInfo.productEventInfo.eventId == productInfo.StayEvent.get(i).EventID) {
        			childView.btn_cart_product_gift.setText(productInfo.StayEvent.get(i).EventName);
        		}
        	}
        }
        //点击商品赠品
        childView.btn_cart_product_gift.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
        		
            	View ppwView = LayoutInflater.from(context).inflate(R.layout.pop_cart_product_gift, null);            	
            	// The popup is focusable and touchable outside. It is given a background drawable
            	// and anchored at the bottom right of the window.
            	final PopupWindow mPop = new PopupWindow(ppwView, ViewGroup.LayoutParams.MATCH_PARENT,
    					ViewGroup.LayoutParams.WRAP_CONTENT, true);
            	mPop.setContentView(ppwView);
            	// 设置外部可点击
            	mPop.setOutsideTouchable(true);
            	mPop.setFocusable(true);
            	mPop.setBackgroundDrawable(new PaintDrawable());
            	mPop.setAnimationStyle(R.style.NumPopAnimation);
            	mPop.showAtLocation(ppwView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);    
            	
            	//popupwindow后背景变暗,虚化效果
        		final WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        		lp.alpha = 0.7f;
        		((Activity)context).getWindow().setAttributes(lp);
        		
        		//加上不使用活动赠品
    			if (!productInfo.StayEvent.get(0).EventName.equals("不使用商品活动")) {
    				CartShopListData.StayEvent event = new CartShopListData.StayEvent();
    				event.EventID = 0;
    				event.EventName = "不使用商品活动";
    				productInfo.StayEvent.add(0, event);
    			}
            	ListView lv_cart_product_gift = (ListView) ppwView.findViewById(R.id.lv_cart_product_gift);
            	// The current button text is passed in so the picker can mark the matching event
            	// as checked.
            	CheckProductGiftAdapter checkProductGiftAdapter = new CheckProductGiftAdapter(productInfo,childView.btn_cart_product_gift.getText().toString());
            	lv_cart_product_gift.setAdapter(checkProductGiftAdapter);
            	lv_cart_product_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					mPop.dismiss();
    					// position indexes StayEvent directly, because the picker adapter lists
    					// that same list in the same order.
    					productInfo.productEventInfo.eventId = productInfo.StayEvent.get(position).EventID;
    					//手动调整活动刷新购物车数据
    					shoppingcartFragment.onMoreRefresh();
    				}
    			});
            	
            	mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
        			@Override
        			public void onDismiss() {
        				//恢复背景
        				lp.alpha = 1.0f;
                		((Activity)context).getWindow().setAttributes(lp);		
        			}
        		});
			}
		});
        
        //商品赠品信息展示
        if(productInfo.productEventInfo.giftEntity != null 
        		&& productInfo.productEventInfo.giftEntity.listProductInfo.size() > 0){

        	// The product gift list is shown only when giftEntity exists and has gift products,
        	// and it is hidden otherwise so a recycled row does not show old gifts.
        	childView.lv_cart_product_gift_list.setVisibility(View.VISIBLE);
        	ProductGiftListAdapter productGiftListAdapter = new ProductGiftListAdapter(productInfo.productEventInfo);
			childView.lv_cart_product_gift_list.setAdapter(productGiftListAdapter);
			MmqUtils.fixListViewHeight(childView.lv_cart_product_gift_list);
        }else{
        	childView.lv_cart_product_gift_list.setVisibility(View.GONE);
        }
        
        // Registering the child view lets the select-all check see this product's checkbox.
        viewholder.setChildView(groupPosition, childPosition, childView);
        
        childView.setOnClickListener(new View.OnClickListener() {    
	        @Override
	        public void onClick(View arg0) {
				// Opens product detail using the product id as a string, and clears the fragment's
				// static isFirstRefresh flag.
				MmqUtils.toProductDetail(context, productInfo.productId+"");
				ShoppingcartFragment.isFirstRefresh = false;
			}
		});
        
        //长按商品删除
        childView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the row's click listener does not
				// also open product detail. Only the dialog's right button deletes anything.
				MMQDialog.Builder builder = new MMQDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确定要删除该商品？");
				builder.setLeftButton("取消", null);
				builder.setRightButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
		        		// This builds the same SKUID and ShopID request used for state 12.
		        		List<HashMap<String, Integer>> cartDelItemList = new ArrayList<HashMap<String,Integer>>();
						HashMap<String, Integer> map = new HashMap<String, Integer>();
						map.put("SKUID", productInfo.skuInfo.skuId);
						map.put("ShopID", ((CartShopListData.CartShopData)getGroup(groupPosition)).shopInfo.shopId);
						cartDelItemList.add(map);
						shoppingcartFragment.onRemovePro(cartDelItemList);
						
						//删除后同时也需要删除checkedList中对应的数据
						checkedList.get(groupPosition).remove(childPosition);
						
						if (checkedList.get(groupPosition).size() <= 0) {
							checkedList.remove(groupPosition);
							listIsFirst.remove(groupPosition);
						}
						
					}
				});
				builder.show();
				return true;
			}
		});
        
		return childView;
	}
	
	//检查产品是否有活动，有活动则显示
	private void checkProductGiftVisibleOrNot(CartShopListData.ProductInfo productInfo,
			CartChildView childView) {
		// The product event area is shown only when StayEvent is non-null and non-empty.
		if (productInfo.StayEvent != null && productInfo.StayEvent.size() > 0) {
			childView.ll_cart_product_gift.setVisibility(View.VISIBLE);
		}else{
			childView.ll_cart_product_gift.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 商品赠品信息展示适配器
	 *
	 */
	private class ProductGiftListAdapter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		private CartShopListData.ProductEventInfo productEventInfo;
		
		public ProductGiftListAdapter(CartShopListData.ProductEventInfo productEventInfo){
			this.productEventInfo = productEventInfo;
		}

		@Override
		public int getCount() {
			// The count comes from the gift product list. getChildView attaches this adapter only
			// when giftEntity has gift products.
			return productEventInfo.giftEntity.listProductInfo.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductGiftViewHolder productGiftViewHolder;
			// Inflation and lookups run only for a new row. A recycled row gets its views back
			// from its tag.
			if (convertView == null) {
				productGiftViewHolder = new ProductGiftViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_cart_child_product_gift_list,null);
				
				productGiftViewHolder.img_cart_product_gift_list_icon = (ImageView) convertView.findViewById(R.id.img_cart_product_gift_list_icon);
				productGiftViewHolder.tv_cart_product_gift_list_title = (TextView) convertView.findViewById(R.id.tv_cart_product_gift_list_title);
				productGiftViewHolder.tv_cart_product_gift_list_amount = (TextView) convertView.findViewById(R.id.tv_cart_product_gift_list_amount);
				productGiftViewHolder.tv_cart_product_gift_list_price = (TextView) convertView.findViewById(R.id.tv_cart_product_gift_list_price);
				convertView.setTag(productGiftViewHolder);
			}else{
				productGiftViewHolder = (ProductGiftViewHolder) convertView.getTag();
			}
			
			MmqUtils.displayImageById(context, productEventInfo.giftEntity.listProductInfo.get(position).imageGuid, productGiftViewHolder.img_cart_product_gift_list_icon);
			productGiftViewHolder.tv_cart_product_gift_list_title.setText(productEventInfo.giftEntity.listProductInfo.get(position).productName);
			// The amount is followed by the unit text. The price line formats the gift's Total
			// through MmqUtils.
			productGiftViewHolder.tv_cart_product_gift_list_amount.setText(productEventInfo.giftEntity.listProductInfo.get(position).buyAmount+"箱");
			productGiftViewHolder.tv_cart_product_gift_list_price.setText("￥"+MmqUtils.getFormatPrice(productEventInfo.giftEntity.listProductInfo.get(position).Total));
			return convertView;
		}
		
		class ProductGiftViewHolder{
			ImageView img_cart_product_gift_list_icon;
			TextView tv_cart_product_gift_list_title;
			TextView tv_cart_product_gift_list_amount;
			TextView tv_cart_product_gift_list_price;
		}
	}
	
	/**
	 * 商品赠品选择适配器
	 *
	 */
	private class CheckProductGiftAdapter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		private CartShopListData.ProductInfo productInfo;
		private String eventName;
		
		public CheckProductGiftAdapter(CartShopListData.ProductInfo productInfo, String name){
			this.productInfo = productInfo;
			eventName = name;
		}

		@Override
		public int getCount() {
			// One row is shown per entry in StayEvent. Once the popup has inserted its no-event
			// entry, that entry is row 0.
			return productInfo.StayEvent.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.item_cart_order_coupon, null);
			TextView tv_cart_check_coupon = (TextView)view.findViewById(R.id.tv_cart_check_coupon);
			CheckBox cb_cart_check_coupon = (CheckBox)view.findViewById(R.id.cb_cart_check_coupon);
			
			tv_cart_check_coupon.setText(productInfo.StayEvent.get(position).EventName);
			
			// When no event is chosen, only row 0, the inserted no-event entry, is checked.
			// Otherwise a row is checked when its name equals the button text passed in, so two
			// events with the same name would both be checked.
			if (productInfo.productEventInfo.eventId == 0) {
				if (position == 0) {
					cb_cart_check_coupon.setChecked(true);
				} else { 
					cb_cart_check_coupon.setChecked(false);
				}
			} else if (productInfo.StayEvent.get(position).EventName.equals(eventName)) {
				cb_cart_check_coupon.setChecked(true);
			} else {
				cb_cart_check_coupon.setChecked(false);
			}
			
			return view;
		}
	}
	
	/**
	 * getChildView sets this holder as the tag of each CartChildView it creates, so recycled rows
	 * can return their child view.
	 */
	class ImageHolder {
		Drawable drawable;
		CartChildView childView;
	}
}
