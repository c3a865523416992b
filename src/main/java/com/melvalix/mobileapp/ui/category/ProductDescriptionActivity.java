/*
 * Displays a product's description images, taken from a JSON string passed in the intent extra
 * "PRODESC". SpecialDescription is split on '|' into image URLs, and the same array feeds both a
 * ViewPager of zoomable pages and a ListView of images. Both adapters inflate through the inflater
 * field inherited from BaseActivity. A missing, unparseable or empty description only shows a "no
 * data" toast, and the adapters are never set.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.Product_Info_Description;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.view.ZoomImageView;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

public class ProductDescriptionActivity extends BaseActivity
{

	private ViewPager vp_description;
	private Product_Info_Description product_info_description;
	private Pro_desc_adapter pro_desc_adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_product_description, null);
		setBaseTitle("详细介绍");
		addBodyView(view);
		vp_description = (ViewPager) view.findViewById(R.id.vp_description);
		ListView mylv_pro_desc = (ListView) view.findViewById(R.id.mylv_pro_desc);
		String result = getIntent().getStringExtra("PRODESC");
		product_info_description = JSONUtils.jsonToBean(result, Product_Info_Description.class);
		if (product_info_description != null && product_info_description.SpecialDescription != null)
		{
			// The pipe is escaped because split takes a regex. "a|b" gives two URLs, and an empty
			// array only occurs when the string holds nothing but separators, such as "||", since
			// trailing empty strings are dropped.
			String[] pro_desc_imgs = product_info_description.SpecialDescription.split("\\|");
			if (pro_desc_imgs.length <= 0)
			{
				ToastUtils.showToastShort(ProductDescriptionActivity.this, "没有查询到相应数据");
			} else
			{
				pro_desc_adapter = new Pro_desc_adapter(ProductDescriptionActivity.this, 0, pro_desc_imgs);
				vp_description.setAdapter(new Pro_Desc_ViewPage_Adapter(this, pro_desc_imgs));
				mylv_pro_desc.setAdapter(pro_desc_adapter);
				// A fully transparent selector, so list rows show no press highlight.
				mylv_pro_desc.setSelector(new ColorDrawable(0));
				mylv_pro_desc.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					}
				});
			}
		} else
		{
			ToastUtils.showToastShort(ProductDescriptionActivity.this, "没有查询到相应数据");
		}
	}

	public class Pro_Desc_ViewPage_Adapter extends PagerAdapter
	{

		private Context mContext;
		private String[] imgUrl;
		private View mCurrentView;

		public Pro_Desc_ViewPage_Adapter(Context context, String[] desc_imgs) {
			mContext = context;
			imgUrl = desc_imgs;
		}

		/**
		 * Removes the view returned by instantiateItem, because that view is itself used as the
		 * page key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Each page is inflated and added to the container here. Returning the view lets
		 * isViewFromObject match pages by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.item_category_desc, container, false);
			ZoomImageView matrixImageView = (ZoomImageView) view.findViewById(R.id.miv_desc);
			MmqUtils.displayImageByUrl(mContext, imgUrl[position],matrixImageView);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return imgUrl.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Remembers the page the ViewPager reports as current. getPrimaryItem returns null until
		 * the first call.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}
	}

	/**
	 * The count and items come straight from the array passed in, not from ArrayAdapter's internal
	 * copy. The resource id of 0 is never used because getView inflates its own layout.
	 */
	public class Pro_desc_adapter extends ArrayAdapter<String>
	{
		ImageView iv_pro_desc_icon;
		Context mContext;
		String[] dataSource;

		public Pro_desc_adapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
			mContext = context;
			dataSource = objects;
		}

		@Override
		public int getCount() {
			return dataSource.length;
		}

		@Override
		public String getItem(int position) {
			return dataSource[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when one is given. The image is loaded on every call because a
			// reused row still shows the previous URL's image.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_category_pro_desc, parent, false);
			}
			iv_pro_desc_icon= (ImageView) convertView.findViewById(R.id.iv_pro_desc_icon);
			MmqUtils.displayImageByUrl(mContext,getItem(position),iv_pro_desc_icon);
			return convertView;
		}
	}


}
