/*
 * Supplies the pages of the home banner carousel, one inflated image view per advert in
 * advertList. Each page loads its picture from the advert's ImageUrl when the pager asks for it.
 * The adapter keeps the caller's list reference, so clearDataList empties that same list and then
 * tells the pager to refresh.
 */
package com.melvalix.mobileapp.ui.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AdvertBean;
import com.melvalix.mobileapp.utils.MmqUtils;

import java.util.ArrayList;

/**
 * 首页轮播图的适配器（点击由 LoopViewPager.PagerClickCallBack 处理）
 */
public class LoopViewAdapter extends PagerAdapter {
    public Context mContext;
    public ArrayList<AdvertBean.AdvertItemBean> advertList;

    public LoopViewAdapter(Context context, ArrayList<AdvertBean.AdvertItemBean> advertList) {
        mContext = context;
        this.advertList = advertList;
    }

    @Override
    public int getCount() {
        return advertList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a page matches its
        // key only by identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for every page the pager creates. Nothing is recycled between
        // positions.
        View view = LayoutInflater.from(mContext).inflate(R.layout.shop_header_viewpager, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.header_imageview);
        MmqUtils.displayImageByUrl(mContext, advertList.get(position).ImageUrl, imageView);
        // The page must be added to the container here, and destroyItem removes it again, to keep
        // the pager's children in step.
        container.addView(view);
        return view;
    }

    public void clearDataList() {
        // Clears the list object passed to the constructor, so other holders of that list also see
        // it empty.
        if (this.advertList != null) {
            this.advertList.clear();
        }
        notifyDataSetChanged();
    }
}
