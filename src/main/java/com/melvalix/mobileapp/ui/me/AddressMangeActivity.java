/*
 * Shows the signed-in user's delivery addresses in a list, reloading them from the server on every
 * resume and placing the default address first. Each row can mark its address as default, open it
 * for editing in AddAddressActivity, or delete it after a confirmation dialog; set-default and
 * delete both reload the whole list when the server answers. With isFromOrderSubmit the request
 * and the add/edit screens are limited to a region passed in as three parallel code, name and
 * abbreviation lists, and tapping a row returns that address to the caller as the "addressInfo"
 * result. addressInfoList is the one list read by the adapter, the click handlers and the network
 * callbacks, and each load replaces it as a whole.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressMangeActivity extends BaseActivity {
	private Context context = this;

	@ViewInject(R.id.lv_me_address_manage)
	private ListView lv_me_address_manage;

	/**
	 * Replaced, not changed in place, by each successful load; the positions captured by row
	 * buttons and item clicks index into whichever list is current when they fire.
	 */
	private List<AddressInfoBean> addressInfoList;
	private MyListAdapter listAdapter;
	/**
	 * Read from the launching intent and false when absent. When true, onRefresh calls the
	 * filtered endpoint with region codes, and the add and edit screens are opened with "isLimit".
	 */
	private boolean isFromOrderSubmit;

	/**
	 * 是否从购物车进入；为false时点击列表项返回所选地址
	 */
	private boolean isFromShopCart;

	/*
	 * 二级所选地址的地址Code数组
	 */
	private ArrayList<String> myAddressCodeList;

	/**
	 * 二级所选地址的地址全称数组
	 */
	private ArrayList<String> myAddressNameList;

	/**
	 * 二级所选地址的地址简称数组
	 */
	private ArrayList<String> myAddressAbbreviationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layoutView = inflater.inflate(R.layout.activity_me_address_manage, null);
		ViewUtils.inject(this, layoutView);
		addBodyView(layoutView);

		isFromOrderSubmit = getIntent().getBooleanExtra("isFromOrderSubmit", false);
		// Defaults to true, so in the unfiltered mode rows only act as a picker when the caller
		// explicitly passes false.
		isFromShopCart = getIntent().getBooleanExtra("isFromShopCart", true);

		// Passed on unchanged to AddAddressActivity. The filtered request reads indices 0 to 2 of
		// the code list and the empty-result toast reads indices 1 and 2 of the name list, so
		// callers using isFromOrderSubmit must supply at least three entries.
		myAddressCodeList = getIntent().getStringArrayListExtra("myAddressCodeList");
		myAddressNameList = getIntent().getStringArrayListExtra("myAddressNameList");
		myAddressAbbreviationList = getIntent().getStringArrayListExtra("myAddressAbbreviationList");

		btn_title_add_address.setVisibility(View.VISIBLE);
		btn_title_add_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddressMangeActivity.this, AddAddressActivity.class);
				// Only the order-submit flow restricts the new address to the same region as the
				// order.
				if (isFromOrderSubmit) {
					intent.putExtra("isLimit", true);

					intent.putStringArrayListExtra("myAddressCodeList", myAddressCodeList);
					intent.putStringArrayListExtra("myAddressNameList", myAddressNameList);
					intent.putStringArrayListExtra("myAddressAbbreviationList", myAddressAbbreviationList);
				}
				startActivity(intent);
			}
		});
		setBaseTitle("地址管理");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means an address added or edited in
		// AddAddressActivity appears as soon as the user comes back.
		onRefresh();
	}

	private void onRefresh() {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		// Const.loginInfo must already be set when this screen is shown.
		paraMap.put("ID", Const.loginInfo.get_id());// 用户_ID
		paraMap.put("SecureBaseData", MmqUtils.getBaseSecure("获取筛选的地址", "获取筛选的地址"));

		String url;
		if (isFromOrderSubmit) {
			// Province comes from Const.mAddress, while City, Area and District come from the
			// intent's code list in index order 0, 1, 2.
			paraMap.put("Province", Const.mAddress.getCode());
			paraMap.put("City", myAddressCodeList.get(0));
			paraMap.put("Area", myAddressCodeList.get(1));
			paraMap.put("District", myAddressCodeList.get(2));

			url = "https://api.shop.example/UserInfo/User.Contact.DeliveryAddress.Get";
			NetUtils.postRequest(url, paraMap, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					ProgressUtils.createProgress(context);
					ProgressUtils.startDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						addressInfoList = JSONUtils.jsonToListClass(responseInfo.result, AddressInfoBean.class);
						// In the filtered mode rows become clickable only when addresses came
						// back; an empty result still sets an adapter so stale rows disappear,
						// then tells the user which area to add an address in.
						if (addressInfoList.size() > 0) {
							AddressInfoBean defaultAddress = new AddressInfoBean();
							// 将默认地址移到列表首位
							for (int i = 0; i < addressInfoList.size(); i++) {
								// Moves the first entry with IsDefault == 1 to index 0, e.g. [A,
								// B(default), C] becomes [B, A, C]. The break ends the loop right
								// after the move, so removing during iteration skips nothing; with
								// no default the order is kept.
								if (addressInfoList.get(i).IsDefault == 1) {
									defaultAddress = addressInfoList.get(i);
									addressInfoList.remove(i);
									addressInfoList.add(0, defaultAddress);
									break;
								}
							}
							// A fresh adapter is set instead of notifying the old one; since the
							// adapter reads addressInfoList on each call, either sees the new
							// list.
							listAdapter = new MyListAdapter();
							lv_me_address_manage.setAdapter(listAdapter);
							// 页面点击
							lv_me_address_manage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
									// The ListView position maps straight to addressInfoList
									// because the adapter reads the same list in the same order.
									intent.putExtra("addressInfo", addressInfoList.get(position));
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						} else {
							listAdapter = new MyListAdapter();
							lv_me_address_manage.setAdapter(listAdapter);
							// When the district name already contains the area name only the
							// district name is shown, so the message does not repeat it; otherwise
							// the area and district names are joined.
							if (myAddressNameList.get(2).contains(myAddressNameList.get(1))) {
								ToastUtils.showToastLong(context, "请添加" + myAddressNameList.get(2) + "范围内的地址");
							} else {
								ToastUtils.showToastLong(context,
										"请添加" + myAddressNameList.get(1) + myAddressNameList.get(2) + "范围内的地址");
							}
						}
					}
					ProgressUtils.stopDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressUtils.stopDialog();
					ToastUtils.showToastLong(context, "请求失败，请稍后重试");
				}
			});
		} else {
			// The unfiltered endpoint takes only the user ID and secure data, with no region
			// parameters.
			url = "https://api.shop.example/UserInfo/User.Info.DeliveryAddress.Get";
			NetUtils.postRequest(url, paraMap, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					ProgressUtils.createProgress(context);
					ProgressUtils.startDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						addressInfoList = JSONUtils.jsonToListClass(responseInfo.result, AddressInfoBean.class);
						AddressInfoBean defaultAddress = new AddressInfoBean();
						// 将默认地址移到列表首位
						for (int i = 0; i < addressInfoList.size(); i++) {
							if (addressInfoList.get(i).IsDefault == 1) {
								defaultAddress = addressInfoList.get(i);
								addressInfoList.remove(i);
								addressInfoList.add(0, defaultAddress);
								break;
							}
						}
					}
					// Unlike the filtered branch, the adapter is set even when the result is
					// empty, and row clicks depend on isFromShopCart instead of on the result
					// size.
					ProgressUtils.stopDialog();
					listAdapter = new MyListAdapter();
					lv_me_address_manage.setAdapter(listAdapter);
					if (!isFromShopCart) {
						// 页面点击
						lv_me_address_manage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent();
								intent.putExtra("addressInfo", addressInfoList.get(position));
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressUtils.stopDialog();
					ToastUtils.showToastLong(context, "请求失败，请稍后重试");
				}
			});
		}

	}

	/**
	 * Caches one row's child views in that row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class Holder {
		public TextView tv_me_address_name;// 收货人姓名
		public TextView tv_me_address_phone;// 收货人手机
		public TextView tv_me_address_default;// 默认
		public TextView tv_me_address_not_pass;// 未通过
		public TextView tv_me_address;// 收货地址
		public CheckBox cb_me_address_default;// 默认显示
		public LinearLayout ll_me_address_default;// 设为默认
		public Button btn_me_address_edit;// 编辑
		public Button btn_me_address_delete;// 删除
	}

	/**
	 * Holds no copy of its own: every call reads addressInfoList, so it always reflects the list
	 * the activity currently holds.
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int pos = position;
			LayoutInflater mInflater = LayoutInflater.from(context);
			Holder holder;
			// Rows are inflated once and then reused through convertView; every view is set again
			// below because a reused row still shows the previous address's state and listeners.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_me_address_list, null);
				holder.tv_me_address_name = (TextView) convertView.findViewById(R.id.tv_me_address_name);
				holder.tv_me_address_phone = (TextView) convertView.findViewById(R.id.tv_me_address_phone);
				holder.tv_me_address_default = (TextView) convertView.findViewById(R.id.tv_me_address_default);
				holder.tv_me_address_not_pass = (TextView) convertView.findViewById(R.id.tv_me_address_not_pass);
				holder.tv_me_address = (TextView) convertView.findViewById(R.id.tv_me_address);
				holder.cb_me_address_default = (CheckBox) convertView.findViewById(R.id.cb_me_address_default);
				holder.ll_me_address_default = (LinearLayout) convertView.findViewById(R.id.ll_me_address_default);
				holder.btn_me_address_edit = (Button) convertView.findViewById(R.id.btn_me_address_edit);
				holder.btn_me_address_delete = (Button) convertView.findViewById(R.id.btn_me_address_delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_me_address_name.setText(addressInfoList.get(position).Contact_Name);// 收货人姓名
			// The phone is taken from the first entry of Contacts, so each address must carry at
			// least one contact.
			holder.tv_me_address_phone.setText(addressInfoList.get(position).Contacts.get(0).keystring);// 收货人手机
			if (addressInfoList.get(position).IsDefault == 1) {
				holder.tv_me_address_default.setVisibility(View.VISIBLE);
				holder.cb_me_address_default.setChecked(true);
			} else {
				holder.tv_me_address_default.setVisibility(View.GONE);
				holder.cb_me_address_default.setChecked(false);
			}
			// Status == 1 shows the "not passed" label and hides the set-default control, so such
			// an address cannot be made default from its row.
			if (addressInfoList.get(position).Status == 1) {
				holder.tv_me_address_not_pass.setVisibility(View.VISIBLE);
				holder.ll_me_address_default.setVisibility(View.GONE);
			} else {
				holder.tv_me_address_not_pass.setVisibility(View.GONE);
				holder.ll_me_address_default.setVisibility(View.VISIBLE);
			}
			holder.tv_me_address.setText(getAddressString(pos));
			// 设定默认地址
			holder.cb_me_address_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDefaultAddress(position);
				}
			});
			holder.ll_me_address_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDefaultAddress(position);
				}
			});
			// 删除
			holder.btn_me_address_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The default address cannot be deleted here; another address has to be made
					// default first.
					if (addressInfoList.get(position).IsDefault == 1) {
						ToastUtils.showToastShort(context, "不允许删除默认地址");
					} else {
						MMQDialog.Builder builder = new MMQDialog.Builder(AddressMangeActivity.this);
						builder.setTitle("提示");
						builder.setMessage("确定要删除该地址吗？");
						builder.setLeftButton("取消", null);
						builder.setRightButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion runs only from the confirm button; the cancel button is
								// given no listener.
								deleteMyAddress(position);
							}
						});
						builder.show();
					}
				}
			});
			// 编辑
			holder.btn_me_address_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, AddAddressActivity.class);
					intent.putExtra("isEdit", true);
					intent.putExtra("addressInfo", addressInfoList.get(position));
					// Editing in the order-submit flow carries the same region limit as adding.
					if (isFromOrderSubmit) {
						intent.putExtra("isLimit", true);
						intent.putStringArrayListExtra("myAddressCodeList", myAddressCodeList);
						intent.putStringArrayListExtra("myAddressNameList", myAddressNameList);
						intent.putStringArrayListExtra("myAddressAbbreviationList", myAddressAbbreviationList);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * 设置默认地址
	 * 
	 * @param position
	 */
	private void setDefaultAddress(final int position) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("Contact_ID", addressInfoList.get(position).Contact_ID);// 联系人ID
		paraMap.put("SecureBase", MmqUtils.getBaseSecure("更改默认地址", "更改默认地址"));
		String url = "https://api.shop.example/UserInfo/User.Info.DeliveryAddress.Default.Set";
		NetUtils.postRequest(url, paraMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				// On success the chosen address is stored before reloading: its whole Address as
				// JSON under SP_DEFAULT_ADDR, its district code under SP_FILTER_AREA_CODE, and in
				// Const.mDefaultAddress; then a DefaultAddressChanged event is posted to EventBus
				// subscribers. The response body is not read.
				String defaultAddressCode = addressInfoList.get(position).Address.District.Code;
				SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_DEFAULT_ADDR,
						JSONUtils.objectToJson(addressInfoList.get(position).Address));
				SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_FILTER_AREA_CODE, defaultAddressCode);
				Const.mDefaultAddress = addressInfoList.get(position).Address;
				EventBus.getDefault().post(new DefaultAddressChanged(true));

				// Reloading moves the new default to the top and updates every row's label and
				// checkbox from the server's IsDefault values.
				onRefresh();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastLong(context, "请求失败，请稍后重试");
			}
		});
	}

	/**
	 * 删除用户地址
	 * 
	 * @param position
	 */
	private void deleteMyAddress(final int position) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("Contact_ID", addressInfoList.get(position).Contact_ID);// 联系人ID
		paraMap.put("SecureBase", MmqUtils.getBaseSecure("删除地址", "删除地址"));
		String url = "https://api.shop.example/UserInfo/User.Info.DeliveryAddress.Del";
		NetUtils.postRequest(url, paraMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				ProgressUtils.createProgress(context);
				ProgressUtils.startDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressUtils.stopDialog();
				// Reloads from the server instead of removing the row locally, so the list and its
				// positions match what the server now holds.
				onRefresh();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.stopDialog();
				ToastUtils.showToastLong(context, "请求失败，请稍后重试");
			}
		});
	}

	/**
	 * 获取地址名称
	 * 
	 * @param pos
	 * @return
	 */
	private String getAddressString(int pos) {
		// Joins the city, area and district names and locationdetail with no separators; the
		// province is not part of the shown text.
		return addressInfoList.get(pos).Address.City.Name//
				+ addressInfoList.get(pos).Address.Area.Name//
				+ addressInfoList.get(pos).Address.District.Name//
				+ addressInfoList.get(pos).Address.locationdetail;
	}
}
