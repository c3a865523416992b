/*
 * Shows product cards in a RecyclerView from one of two data sources, chosen by a "from" string
 * that is either "product" or "channel". The constructor keeps the raw list in mDataList, which
 * drives the item count, and casts the same list object into the matching typed list, which
 * binding reads. Each card shows the first SKU's price and stock. Its cart button posts an
 * add-to-cart request for quantity 1 and reports the outcome in a toast. isSingle picks between
 * the single and double item layouts through getItemViewType. addProList appends later pages and
 * clear empties the lists.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ChannelInfoBean;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.bean.ResultBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder>
{

	private Context mContext;
	/**
	 * Read by both getItemViewType and onBindViewHolder, so a change only reaches holders created
	 * or bound after it.
	 */
	public boolean isSingle;//是单排排列还是双排
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Holds only the most recently created holder; each onCreateViewHolder call overwrites it.
	 */
	public ViewHolder vh;
	/**
	 * Usually the same list object as whichever typed list is set, so an addAll or clear on one
	 * also changes the other and the count.
	 */
	private ArrayList<?> mDataList;
	private ArrayList<ProductList.ItemBean> mProductDataList;
	private ArrayList<ChannelInfoBean.ChannelInfoItem> mChannelDataList;
	private View view;
	/**
	 * Set once in the constructor and never changed. With any value other than "product" or
	 * "channel", binding fills nothing even though the count may be non-zero.
	 */
	private String come_from;

	/**
	 * from must be non-null because equals is called on it. The casts are unchecked, so a list of
	 * the wrong element type only fails later, when binding reads an element.
	 */
	public ProductAdapter(Context context, ArrayList<?> dataList, String from) {
		this.mContext = context;
		this.mDataList = dataList;
		if (from.equals("product"))
		{
			if (dataList != null)
				mProductDataList= (ArrayList<ProductList.ItemBean>) dataList;
		} else if (from.equals("channel"))
		{
			if (dataList != null)
				mChannelDataList= (ArrayList<ChannelInfoBean.ChannelInfoItem>) dataList;
		}
		come_from = from;
	}

	@Override
	public int getItemCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	public enum ITEM_TYPE
	{
		ITEM_TYPE_SINGLE, ITEM_TYPE_DOUBLE;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every item gets the same type, ordinal 0 for single and 1 for double, so the whole list
		// switches layout together.
		return isSingle ? ITEM_TYPE.ITEM_TYPE_SINGLE.ordinal() : ITEM_TYPE.ITEM_TYPE_DOUBLE.ordinal();
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, final int position)
	{
		if (mDataList != null && mDataList.size() > 0)
		{
			if (come_from.equals("product"))
			{
				MmqUtils.displayImageById(mContext, mProductDataList.get(position).APPProductImage, vh.iv_product_image);
				vh.tv_product_title.setText(mProductDataList.get(position).Title);
				vh.tv_pro_price.setText(mContext.getString(R.string.price_box, MmqUtils.getFormatPrice(mProductDataList.get(position).SKU.get(0).APPPrice)));
				// Amount is parsed with Integer.valueOf, so a non-numeric value throws
				// NumberFormatException during binding. For example, "0" shows the restocking text
				// and "5" is formatted into product_inventory.
				if (Integer.valueOf(mProductDataList.get(position).SKU.get(0).Amount) <= 0)
				{
					vh.tv_pro_inventory.setText("补货中");
				} else
				{
					vh.tv_pro_inventory.setText(mContext.getString(R.string.product_inventory, mProductDataList.get(position).SKU.get(0).Amount));
				}
				if (isSingle)
				{
					// Holders are recycled, so the shop name is cleared first; otherwise an item
					// without an owner name would keep the previous item's name.
					vh.tv_pro_shop_name.setText("");
					if (mProductDataList.get(position).Owner != null)
					{
						if (mProductDataList.get(position).Owner.Name != null && !TextUtils.isEmpty(mProductDataList.get(position).Owner.Name))
						{
							vh.tv_pro_shop_name.setText(mProductDataList.get(position).Owner.Name);
						}
					}
				}
				// The listener captures the position passed in at bind time, so it reads whatever
				// element sits at that index when clicked. Stock is checked again on click before
				// the cart request is sent.
				vh.ibtn_product_shopcart.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (Integer.valueOf(mProductDataList.get(position).SKU.get(0).Amount) <= 0)
							ToastUtils.showToastShort(mContext, "库存不足");
						else
							addToShopCartMost(mProductDataList.get(position));
					}
				});
			} else if (come_from.equals("channel"))
			{
				MmqUtils.displayImageById(mContext, mChannelDataList.get(position).APPProductImageId, vh.iv_product_image);
				vh.tv_product_title.setText(mChannelDataList.get(position).Title);
				vh.tv_pro_price.setText(mContext.getString(R.string.price_box, MmqUtils.getFormatPrice(mChannelDataList.get(position).SKU.get(0).APPPrice)));
				// Unlike the product branch, channel Amount is already numeric and is only cast to
				// int, not parsed.
				if ((int) mChannelDataList.get(position).SKU.get(0).Amount <= 0)
				{
					vh.tv_pro_inventory.setText("补货中");
				} else
				{
					vh.tv_pro_inventory.setText(mContext.getString(R.string.product_inventory, (int) mChannelDataList.get(position).SKU.get(0).Amount));
				}
				if (isSingle)
				{
					vh.tv_pro_shop_name.setText("");
					if (mChannelDataList.get(position).ShopName != null && !TextUtils.isEmpty(mChannelDataList.get(position).ShopName))
					{
						vh.tv_pro_shop_name.setText(mChannelDataList.get(position).ShopName);
					}
				}
				vh.ibtn_product_shopcart.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (mChannelDataList.get(position).SKU.get(0).Amount <= 0)
							ToastUtils.showToastShort(mContext, "库存不足");
						else
							addToShopCartOnly(mChannelDataList.get(position));
					}
				});
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The view type from getItemViewType selects the layout; both layouts must contain every
		// id that ViewHolder looks up.
		if (viewType == ITEM_TYPE.ITEM_TYPE_SINGLE.ordinal())
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.product_adapter_item_vertical_single, parent, false);
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_DOUBLE.ordinal())
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.product_adapter_item_vertical_double, parent, false);
		}
		vh = new ViewHolder(view, mOnItemClickListener);
		return vh;
	}

	/**
	 * Declared as an inner class so onClick can read the adapter's come_from and listener fields.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView iv_product_image;
		public TextView tv_product_title;
		public TextView tv_pro_price;
		public TextView tv_pro_inventory;
		public TextView tv_pro_shop_name;
		public ImageButton ibtn_product_shopcart;

		public ViewHolder(View itemView, OnItemClickListener mOnItemClickListener)
		{
			super(itemView);
			iv_product_image = (ImageView) itemView.findViewById(R.id.iv_product_image);
			tv_product_title = (TextView) itemView.findViewById(R.id.tv_product_title);
			tv_pro_price = (TextView) itemView.findViewById(R.id.tv_pro_price);
			tv_pro_inventory = (TextView) itemView.findViewById(R.id.tv_pro_inventory);
			tv_pro_shop_name = (TextView) itemView.findViewById(R.id.tv_pro_shop_name);
			ibtn_product_shopcart = (ImageButton) itemView.findViewById(R.id.ibtn_product_shopcart);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// This reads the adapter's field, not the constructor parameter, so a listener set
			// after holders were created is still called.
			if (mOnItemClickListener != null)
			{
				mOnItemClickListener.onItemClike(itemView, getPosition(), come_from);
			}
		}
	}

	/**
	 * The first call for a source adopts the given list as both the typed list and mDataList.
	 * Later calls append to the typed list, which is the same object as mDataList, so the count
	 * grows too. For example, 10 items plus a page of 10 gives a count of 20.
	 */
	public void addProList(ArrayList<?> dataList, String from)
	{
		if (from.equals("product"))
		{
			if (mProductDataList == null)
			{
				mProductDataList=(ArrayList<ProductList.ItemBean>) dataList;
				mDataList = dataList;
				notifyDataSetChanged();
			} else
			{
				mProductDataList.addAll((ArrayList<ProductList.ItemBean>) dataList);
				notifyDataSetChanged();
			}
		} else if (from.equals("channel"))
		{
			if (mChannelDataList == null)
			{
				mChannelDataList=(ArrayList<ChannelInfoBean.ChannelInfoItem>) dataList;
				mDataList = dataList;
				notifyDataSetChanged();
			} else
			{

				mChannelDataList.addAll((ArrayList<ChannelInfoBean.ChannelInfoItem>) dataList);
				notifyDataSetChanged();
			}
		}
	}

	public interface OnItemClickListener
	{
		void onItemClike(View view, int position, String from);
	}

	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener)
	{
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public ArrayList<ProductList.ItemBean> getmProductDataList() {
		return mProductDataList;
	}

	public ArrayList<ChannelInfoBean.ChannelInfoItem> getmChannelDataList() {
		return mChannelDataList;
	}

	/**
	 * Throws NullPointerException when mDataList is null. Since the typed list is normally the
	 * same object, the second clear is usually a no-op.
	 */
	public void clear()
	{
		mDataList.clear();
		if (come_from.equals("product"))
		{
			mProductDataList.clear();
		} else if (come_from.equals("channel"))
		{
			mChannelDataList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Sends quantity 1 of the first SKU of the product, keyed by the item's ID, for the user in
	 * Const.loginInfo, which must be non-null. A parsed Result of true shows success. A parse
	 * failure or false Result shows the failure text plus any ResultMessage. A network error shows
	 * a retry toast.
	 */
	private void addToShopCartMost(ProductList.ItemBean productBean)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Amount", 1);
		params.put("ProductID", productBean.ID);
		params.put("SKUID", productBean.SKU.get(0).SkuID);
		params.put("SecureBaseData", MmqUtils.getBaseSecure("加入购物车", "加入购物车"));
		params.put("UserID", Const.loginInfo.get_id());
		NetUtils.postRequest("https://apiapp.shop.example/Cart/Cart.Items.List.Set", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtils.showToastShort(mContext, "网络出错，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty response body produces no toast at all.
				if (!responseInfo.result.isEmpty())
				{
					ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
					if (resultBean != null && resultBean.Result)
					{
						ToastUtils.showToastShort(mContext, "商品成功添加到购物车!");
					} else
					{
						ToastUtils.showToastShort(mContext, "加入购物车失败\n" + (resultBean == null ? "" : resultBean.ResultMessage));
					}
				}
			}
		});
	}

	/**
	 * Same request and feedback as addToShopCartMost, but the product id comes from the channel
	 * item's ProductID field.
	 */
	private void addToShopCartOnly(ChannelInfoBean.ChannelInfoItem infoItem)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Amount", 1);
		params.put("ProductID", infoItem.ProductID);
		params.put("SKUID", infoItem.SKU.get(0).SkuID);
		params.put("SecureBaseData", MmqUtils.getBaseSecure("加入购物车", "加入购物车"));
		params.put("UserID", Const.loginInfo.get_id());
		NetUtils.postRequest("https://apiapp.shop.example/Cart/Cart.Items.List.Set", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtils.showToastShort(mContext, "网络出错，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!responseInfo.result.isEmpty())
				{
					ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
					if (resultBean != null && resultBean.Result)
					{
						ToastUtils.showToastShort(mContext, "商品成功添加到购物车!");
					} else
					{
						ToastUtils.showToastShort(mContext, "加入购物车失败\n" + (resultBean == null ? "" : resultBean.ResultMessage));
					}
				}
			}
		});
	}
}
