/*
 * A three-column address picker that loads provinces, then cities, then counties from one address
 * endpoint, each request sending the parent's code as parentid. The constructors start the
 * province request, and onFinishInflate inflates the layout and wires the three
 * ScrollerNumberPicker columns that the network callbacks rely on. Each success fills its list,
 * hands it to its column and chains the next level for the current selection. A province or city
 * change made in a column reloads the levels below it through the listeners. getSelectedObject
 * reads the three columns back into AddressBean objects.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 选择城市
 */
public class CityPicker extends LinearLayout {

	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;
	private Context context;
	/**
	 * Last index handled by each column's listener; -1 lets the first endSelect of any index
	 * through.
	 */
	private int tempProvinceIndex = -1;
	private int temCityIndex = -1;
	private int tempCounyIndex = -1;
	
	/**
	 * Backing lists for the three columns; a column's selected index is an index into its list.
	 */
	private ArrayList<AddressBean> province_list = new ArrayList<AddressBean>();
	private ArrayList<AddressBean> city_list = new ArrayList<AddressBean>();
	private ArrayList<AddressBean> couny_list = new ArrayList<AddressBean>();

	public CityPicker(Context context) {
		super(context);
		this.context=context;
		// Starts loading at construction, with the code of Const.mAddress as the parent of the
		// province level.
		getProvinceList();

	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		getProvinceList();
	}
	
	/**
	 * 获取省列表
	 */
	private void getProvinceList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("parentid", Const.mAddress.getCode());

		NetUtils.postRequest("https://api.shop.example/Address/Address.Get",map,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<AddressBean> list = (ArrayList<AddressBean>) JSONUtils
						.jsonToListClass(responseInfo.result, AddressBean.class);
				
				// An empty or unparsable reply keeps the earlier provinces and ends the chain
				// here.
				if(list == null || list.size() <= 0) {
					ProgressUtils.stopDialog();
					return;
				}

				// Cleared and refilled in place rather than replaced.
				province_list.clear();
				for (int i = 0; i < list.size(); i++) {
					province_list.add(list.get(i));
				}
				
				// provincePicker is assigned only in onFinishInflate, so this callback needs
				// inflation to have finished before the reply arrives.
				provincePicker.setData(province_list);
				provincePicker.setDefault(2);
				// Loading chains province, then the selected province's cities, then the selected
				// city's counties. The progress dialog is stopped on county success, on an empty or
				// unparsable reply, or on any failure.
				getCityList(null);

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastLong(context, "请求失败，请稍后重试");
			}
		});
	}
	
	/**
	 * 获取市列表，parentId为空时取当前选中的省
	 */
	private void getCityList(String parentId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// With null, the parent is the province the column reports as selected, so selected index
		// 3 sends the code of province_list.get(3). The listeners pass an explicit code instead.
		if(parentId == null){
			map.put("parentid", province_list.get(
					provincePicker.getSelected()).getCode());
		}else{
			map.put("parentid", String.valueOf(parentId));
		}
		NetUtils.postRequest("https://api.shop.example/Address/Address.Get",map,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<AddressBean> list = (ArrayList<AddressBean>) JSONUtils
						.jsonToListClass(responseInfo.result, AddressBean.class);
				
				if(list == null || list.size() <= 0) {
					ProgressUtils.stopDialog();
					return;
				}

				city_list.clear();
				for (int i = 0; i < list.size(); i++) {
					city_list.add(list.get(i));
				}
				
				cityPicker.setData(city_list);
				cityPicker.setDefault(2);
				// Passing null makes the county request use whatever city the column reports as
				// selected after setData and setDefault.
				getCountryList(null);

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastLong(context, "请求失败，请稍后重试");
			}
		});
	}
	
	/**
	 * 获取区县列表，parentId为空时取当前选中的市
	 */
	private void getCountryList(String parentId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(parentId == null){
			// Same rule as getCityList: null means the city column's current selection supplies
			// the parent code.
			map.put("parentid", city_list.get(
					cityPicker.getSelected()).getCode());
		}else{
			map.put("parentid", String.valueOf(parentId));
		}
		NetUtils.postRequest("https://api.shop.example/Address/Address.Get",map,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				LogUtil.e("hello", "CountryList" + responseInfo.result);
				ArrayList<AddressBean> list = (ArrayList<AddressBean>) JSONUtils
						.jsonToListClass(responseInfo.result, AddressBean.class);
				
				if(list == null || list.size() <= 0) return;

				couny_list.clear();
				for (int i = 0; i < list.size(); i++) {
					couny_list.add(list.get(i));
				}
				
				counyPicker.setData(couny_list);				
				counyPicker.setDefault(2);

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastLong(context, "请求失败，请稍后重试");
			}
		});
	}

	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates city_picker into this layout, so the three ids looked up below must exist in
		// it.
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

		provincePicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void endSelect(int id, String text) {
						if (text.equals("") || text == null)
							return;
						// A reload happens only when the province index changes and both the city
						// and county columns show text.
						if (tempProvinceIndex != id) {
							String cityText = cityPicker.getSelectedText();
							if (cityText == null || cityText.equals(""))
								return;
							String countyText = counyPicker
									.getSelectedText();
							if (countyText == null || countyText.equals(""))
								return;
							// Reloading cities also reloads counties through the success callback
							// of getCityList.
							getCityList(province_list.get(id).getCode());
							// The index is recorded only after a reload is started, so a change
							// that was ignored is tried again on the next endSelect.
							tempProvinceIndex = id;
						}
					}

					@Override
					public void selecting(int id, String text) {
					}
				});
		
		cityPicker
		.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void endSelect(int id, String text) {
						if (text.equals("") || text == null)
							return;
						if (temCityIndex != id) {
							String provinceText = provincePicker.getSelectedText();
							if (provinceText == null || provinceText.equals(""))
								return;
							String countyText = counyPicker
									.getSelectedText();
							if (countyText == null || countyText.equals(""))
								return;
							// Reloads only counties; the province column is left as it is.
							getCountryList(city_list.get(id).getCode());
							temCityIndex = id;
						}
					}
					@Override
					public void selecting(int id, String text) {
					}
				});
		
		counyPicker
		.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void endSelect(int id, String text) {
						if (text.equals("") || text == null)
							return;
						if (tempCounyIndex != id) {
							String provinceText = provincePicker.getSelectedText();
							if (provinceText == null || provinceText.equals(""))
								return;
							String cityText = cityPicker
									.getSelectedText();
							if (cityText == null || cityText.equals(""))
								return;
							// A county change only records the index, since no lower level is
							// loaded from it.
							tempCounyIndex = id;
						}
					}
					@Override
					public void selecting(int id, String text) {
					}
				});

	}
	
	
	public ArrayList<AddressBean> getSelectedObject() {
		ArrayList<AddressBean> list = new ArrayList<AddressBean>();
		// The province is always added, so the province list must hold the selected index. City
		// and county are added only when loaded and selected, giving one to three entries in that
		// order.
		list.add(province_list.get(provincePicker.getSelected()));
		if(city_list.size()>0){
			if(cityPicker.getSelected() !=-1){
				list.add(city_list.get(cityPicker.getSelected()));
			}
		}
		if(couny_list.size()>0){
			if(counyPicker.getSelected() !=-1){
				list.add(couny_list.get(counyPicker.getSelected()));
			}
		}
		return list;
	}

	
}
