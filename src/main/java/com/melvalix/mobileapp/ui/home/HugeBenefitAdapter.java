/*
 * Pages advert images into a ViewPager, where each page is an image loaded from the item's
 * ImageUrl. Tapping a page opens ShopHugeBenefitActionActivity with the item's URL as an extra, or
 * shows a short toast when that URL is empty. The inflated View itself is the page key:
 * isViewFromObject matches it by identity and destroyItem removes it from the container.
 */
package com.melvalix.mobileapp.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AdvertBean;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;

public class HugeBenefitAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<AdvertBean.AdvertItemBean> mDataList;
	
	public HugeBenefitAdapter (Context mContext, ArrayList<AdvertBean.AdvertItemBean> mDataList) {
		this.mContext = mContext;
		this.mDataList = mDataList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero pages.
		return (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		View view = null;
		
		if (mDataList != null && mDataList.size() > 0) {
			
			view = View.inflate(mContext, R.layout.item_home_huge_benefit, null);
			ImageView iv_home_huge_benefit = (ImageView) view.findViewById(R.id.iv_home_huge_benefit);
			
			MmqUtils.displayImageByUrl(mContext, mDataList.get(position).ImageUrl, iv_home_huge_benefit);
			
			iv_home_huge_benefit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// TextUtils.isEmpty treats both null and an empty string as no link, so no
					// activity is started for that item.
					if (TextUtils.isEmpty(mDataList.get(position).URL)) {
						ToastUtils.showToastShort(mContext, "暂无信息");
					} else {
						Intent intent_common = new Intent();
						intent_common.setClass(mContext, ShopHugeBenefitActionActivity.class);
						// CLEAR_TOP means that if this activity already runs in the task, the
						// activities above it are closed and that instance receives the intent.
						intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent_common.putExtra("URL", mDataList.get(position).URL);
						mContext.startActivity(intent_common);
					}
						
				}
			});
			
			container.addView(view);
		}
		
		return view;
	}

}
