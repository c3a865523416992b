/*
 * Supplies carousel pages for a ViewPager, one image per ad entry. instantiateItem inflates a
 * page, loads the ad image into it, adds it to the container and returns the page view itself as
 * the key. That is why isViewFromObject compares by identity, and why destroyItem can cast the key
 * back to a View and remove it.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.CarouselFigureBean;
import com.melvalix.mobileapp.utils.MmqUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoCauroselFigureAdapter extends PagerAdapter {
	public Context mContext;
	public ArrayList<CarouselFigureBean.ShopAD> shopADList;

	public ShopInfoCauroselFigureAdapter(Context context, List<CarouselFigureBean.ShopAD> shopADList) {
		mContext = context;
		// The list must be an ArrayList; it is kept by reference, so clearDataList empties the
		// caller's list.
		this.shopADList = (ArrayList<CarouselFigureBean.ShopAD>) shopADList;
	}

	@Override
	public int getCount() {
		return shopADList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.shop_header_viewpager, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.header_imageview);
		MmqUtils.displayImageById(mContext, shopADList.get(position).ImageID, imageView);
		container.addView(view);
		return view;
	}

	public void setDataList(ArrayList<CarouselFigureBean.ShopAD> list) {
		notifyDataSetChanged();
	}

	public void clearDataList() {
		if (this.shopADList != null) {
			this.shopADList.clear();
		}
		notifyDataSetChanged();
	}

}
