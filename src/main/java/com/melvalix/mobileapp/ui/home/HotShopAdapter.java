/*
 * Pages shops into a ViewPager, one page per shop bean in the list given to the constructor.
 * instantiateItem inflates a page, fills in the icon, name and description, adds it to the
 * container and returns that same View as the page key. isViewFromObject matches that key by
 * identity, and destroyItem removes it from the container. Tapping a page opens ShopInfoActivity
 * with the shop's id, name, image id and bulletin as extras.
 */
package com.melvalix.mobileapp.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.HotShopBean;
import com.melvalix.mobileapp.ui.category.ShopInfoActivity;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;

public class HotShopAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<HotShopBean.ShopInfoBean> mDataList;
	
	public HotShopAdapter(Context mContext, ArrayList<HotShopBean.ShopInfoBean> mDataList) {
		this.mContext = mContext;
		this.mDataList = mDataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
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
		
		// A null or empty list inflates nothing and returns null, so the container gets no child.
		if (mDataList != null && mDataList.size() > 0) {
			view = View.inflate(mContext, R.layout.item_home_hot_shop, null);
			
			RelativeLayout rl_shop = (RelativeLayout) view.findViewById(R.id.rl_shop);
			ImageView iv_shop_icon = (ImageView) view.findViewById(R.id.iv_shop_icon);
			TextView tv_shop_info = (TextView) view.findViewById(R.id.tv_shop_info);
			TextView tv_shop_info_desc = (TextView) view.findViewById(R.id.tv_shop_info_desc);

			// A ShopID of 0 shows the bundled placeholder drawable instead of loading an image by
			// ShopImageID.
			if (mDataList.get(position).ShopID == 0) {
				iv_shop_icon.setImageResource(R.drawable.lianduan);
			} else {
				MmqUtils.displayImageById(mContext, mDataList.get(position).ShopImageID, iv_shop_icon);
			}
			
			tv_shop_info.setText(mDataList.get(position).ShopName);
			tv_shop_info_desc.setText(mDataList.get(position).Description);
			
			rl_shop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (mDataList != null && mDataList.size() > 0) {
						Intent intent_common = new Intent();
						intent_common.setClass(mContext, ShopInfoActivity.class);
						// NEW_TASK lets startActivity succeed even when mContext is not an
						// Activity context.
						intent_common.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent_common.putExtra("SHOPID", mDataList.get(position).ShopID);
						intent_common.putExtra("SHOPNAME", mDataList.get(position).ShopName);
						intent_common.putExtra("SHOPIMAGE", mDataList.get(position).ShopImageID);
						// The SHOPDESC extra carries Bulletin, not the Description text shown on
						// the page.
						intent_common.putExtra("SHOPDESC", mDataList.get(position).Bulletin);
						mContext.startActivity(intent_common);
					} else {
						ToastUtils.showToastShort(mContext, "无店铺信息");
					}
					
				}
			});
			
			// The page must be attached here, because destroyItem later removes this same object
			// from the container.
			container.addView(view);
		}
		
		return view;
	}

}
