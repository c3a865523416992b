/*
 * Binds a flat product list to a ListView with two products in each row. getCount halves the list,
 * and getView maps row r to list indices 2r and 2r+1, filling the left and right halves of a
 * recycled row layout through a ViewHolder. The adapter keeps a reference to the list it is given
 * rather than a copy, so addProList and clear change the caller's list in place before notifying
 * the view. Tapping either half opens that product's detail page.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.utils.MmqUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows two products per list row.
 */
public class ShopInfoAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * Backing list shared with the caller; it may be null, and getCount then reports no rows.
	 */
	ArrayList<ProductList.ItemBean> mProList;

	List<ProductList.ItemBean> mProItemList = new ArrayList<ProductList.ItemBean>();
	public ShopInfoAdapter(Context mCxt, ArrayList<ProductList.ItemBean> mProList) {
		this.mContext = mCxt;
		this.mProList = mProList;
	}

	@Override
	public int getCount() {
		// Rounds up so that an odd count gets a final half-filled row: 5 products give (5+1)/2 = 3
		// rows.
		return mProList == null ? 0 : (mProList.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		return mProItemList != null && mProItemList.size() > position ? mProItemList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_product_horizontal, null);
			vh.ll_part = (LinearLayout) convertView
					.findViewById(R.id.ll_part);
			vh.productIconImv = (ImageView) convertView
					.findViewById(R.id.product_icon);
			vh.productTitleTev = (TextView) convertView
					.findViewById(R.id.product_title);
			vh.priceBoxTev = (TextView) convertView
					.findViewById(R.id.price_box_promotional);
			vh.ll_part2 = (LinearLayout) convertView
					.findViewById(R.id.ll_part2);
			vh.productIconImv2 = (ImageView) convertView
					.findViewById(R.id.product_icon2);
			vh.productTitleTev2 = (TextView) convertView
					.findViewById(R.id.product_title2);
			vh.priceBoxTev2 = (TextView) convertView
					.findViewById(R.id.price_box_promotional2);
			// The holder is stored as the row's tag, so a recycled row skips every findViewById
			// lookup.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Turns the row index into the index of its left product: row 2 becomes index 4, and its
		// right product is at index 5.
		position = position * 2;
		final ProductList.ItemBean proItem = mProList.get(position);
		MmqUtils.displayImageById(mContext, proItem.APPProductImage, vh.productIconImv);
		vh.productTitleTev.setText(proItem.Title);
		// The price comes from the first SKU, so every item must have a non-empty SKU list.
		vh.priceBoxTev.setText(mContext.getString(R.string.price_box, MmqUtils.getFormatPrice(proItem.SKU.get(0).APPPrice)));
		// Listeners are attached again on every bind, so a recycled row never opens the product it
		// showed before.
		vh.ll_part.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 MmqUtils.toProductDetail(mContext, proItem.ID + "");
			}
		});
		// With 5 products, row 2 has left index 4, and 5 > 5 is false, so the right half is
		// hidden; INVISIBLE keeps its space in the row.
		if (mProList.size() > position + 1) {
			vh.ll_part2.setVisibility(View.VISIBLE);

			final ProductList.ItemBean proItem2 = mProList.get(position + 1);
			MmqUtils.displayImageById(mContext, proItem2.APPProductImage, vh.productIconImv2);
			vh.productTitleTev2.setText(proItem2.Title);
			vh.priceBoxTev2.setText(mContext.getString(R.string.price_box, MmqUtils.getFormatPrice(proItem2.SKU.get(0).APPPrice)));
			vh.ll_part2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MmqUtils.toProductDetail(mContext, proItem2.ID + "");
				}
			});
		} else {
			vh.ll_part2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void addProList(List<ProductList.ItemBean> list) {
		if (this.mProList == null) {
			// When no list exists yet, the argument is adopted as it is, so it must be an
			// ArrayList or the cast throws.
			this.mProList = (ArrayList<ProductList.ItemBean>) list;
		} else {
			this.mProList.addAll(list);
		}
		notifyDataSetChanged();
	}
	public void clear() {
		if (mProList!= null) {
			// Empties the shared list itself, so the caller's list is cleared too.
			this.mProList.clear();
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		LinearLayout ll_part;
		ImageView productIconImv;
		TextView productTitleTev;
		TextView priceBoxTev;

		LinearLayout ll_part2;
		ImageView productIconImv2;
		TextView productTitleTev2;
		TextView priceBoxTev2;
	}
}
