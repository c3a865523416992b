/*
 * Lets the user create a delivery address or edit an existing one, then posts it to the server.
 * onCreate reads intent extras to choose edit, new or limited mode, fills in the form when
 * editing, and requests the province list, which fills the spinner when it arrives. The province
 * comes from the spinner. City, area and district come from a popup CityPicker, or in limited mode
 * from fixed lists passed in the intent. submit checks the fields in order and builds them into a
 * LocationBean. When the saved address is marked default, it is also written to shared preferences
 * and Const and announced on EventBus before the screen closes.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.bean.ContactsBean;
import com.melvalix.mobileapp.bean.LocationBean;
import com.melvalix.mobileapp.bean.LocationXY;
import com.melvalix.mobileapp.bean.ZoneAddressBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.shoppingcart.CityPicker;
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

/**
 * 新增/编辑地址
 */
public class AddAddressActivity extends BaseActivity {

    /**
     * Holds the activity itself so the anonymous listeners and callbacks below can pass it where a
     * Context is needed.
     */
    private Context context = this;
    //输入框
    @ViewInject(R.id.et_me_address_name)
    private EditText et_me_address_name;
    @ViewInject(R.id.et_me_address_phone)
    private EditText et_me_address_phone;
    @ViewInject(R.id.et_me_address)
    private EditText et_me_address;
    @ViewInject(R.id.et_me_address_detail)
    private EditText et_me_address_detail;
    //选择省和地区
    @ViewInject(R.id.sp_me_address_add)
    private Spinner sp_me_address_add;
    @ViewInject(R.id.rg_me_address_add)
    private RadioGroup rg_me_address_add;
    @ViewInject(R.id.rbtn_yes)
    private RadioButton rbtn_yes;
    @ViewInject(R.id.rbtn_no)
    private RadioButton rbtn_no;
    //数据类

    //设置为默认地址 1-默认，0-不默认(传)
    private int checkDefaultAddress;
    private String selectedProvinceName;
    /**
     * Province row now chosen in the spinner; in new mode it stays null until a row is picked, and
     * submit reads its abbreviation, code and name.
     */
    private AddressBean provinceSelected;
    private boolean isEdit;//是否是编辑地址
    private AddressInfoBean addressInfoBean;//编辑地址的传递过来的信息
    private ArrayList<AddressBean> addressList;//市／区／镇信息
    private boolean isDefaultAddress;//编辑地址判断更改默认地址状态 true-是默认，false-非默认
    /**
     * Built in submit and kept as a field so the success callbacks can store it as the new default
     * address.
     */
    private LocationBean locationBean;
    /**
     * Filled only in limited mode from intent extras; submit reads indexes 0, 1 and 2 of each list
     * as city, area and district, so each list needs at least three entries.
     */
    private ArrayList<String> myAddressCodeList;//我的地址的city,area,district的code
    private ArrayList<String> myAddressNameList;//我的地址的city,area,district的name
    private ArrayList<String> myAddressAbbreviationList;//我的地址的city,area,district的abbreviation
    private boolean isLimit;//是否要限制我的地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_me_add_address, null);
        // ViewUtils.inject binds the @ViewInject fields to this inflated view, so it must run
        // before any of those fields is used.
        ViewUtils.inject(this, view);
        addBodyView(view);
        //设置标题右侧保存按钮
        setBaseTitleSave();
        //获取intent传递的参数，如果是编辑地址的需要传递添加信息，如果是新增地址则直接跳过
        addressInfoBean = (AddressInfoBean) getIntent().getSerializableExtra("addressInfo");
        // Only the edit path reads addressInfoBean, so a new-address intent may leave out the
        // "addressInfo" extra.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        //判断是否限制
        isLimit = getIntent().getBooleanExtra("isLimit", false);
        if (isEdit) {
            setBaseTitle("编辑地址");
            isDefaultAddress = false;
            //编辑地址需要设置地址信息
            et_me_address_name.setText(addressInfoBean.Contact_Name);
            // Only the first contact's number is shown; submit later sends a single contact built
            // from this field.
            et_me_address_phone.setText(addressInfoBean.Contacts.get(0).keystring);
            et_me_address_detail.setText(addressInfoBean.Address.locationdetail);
            checkDefaultAddress = addressInfoBean.IsDefault;
            if (checkDefaultAddress == 1) {
                // The radio group listener is not attached yet, since setDefaultAddress runs last,
                // so this check in code does not pass through it; checkDefaultAddress was already
                // taken from IsDefault.
                rbtn_yes.setChecked(true);
                isDefaultAddress = true;
            }
            //编辑地址时设置市/区/镇信息
            setDefaultAddressInfo();
        } else {
            setBaseTitle("新增地址");
            //设置为默认地址 1-默认，0-不默认(传)
            checkDefaultAddress = 0;
        }
        // Runs after isEdit and addressInfoBean are set, because the response callback uses them
        // to decide which province goes first.
        setProvinceInfo();

        if (isLimit) {
            myAddressCodeList = getIntent().getStringArrayListExtra("myAddressCodeList");
            myAddressNameList = getIntent().getStringArrayListExtra("myAddressNameList");
            myAddressAbbreviationList = getIntent().getStringArrayListExtra("myAddressAbbreviationList");
            // Limited mode shows the three names joined with no separator, unlike the ">" form
            // used when editing or picking.
            et_me_address.setText(myAddressNameList.get(0) + myAddressNameList.get(1) + myAddressNameList.get(2));
        }
        setDefaultAddress();
    }

    /**
     * 设置标题上的保存按钮
     */
    private void setBaseTitleSave() {
        setBaseTitleSettingVisible();
        btn_title_setting
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg_title));
        btn_title_setting.setTextColor(getResources().getColor(R.color.white));
        btn_title_setting.setTextSize(16);
        btn_title_setting.setText("保存");
        btn_title_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    /**
     * 编辑默认地址市/区/镇的信息
     */
    private void setDefaultAddressInfo() {
        // Rebuilds addressList from the saved address in the order city, area, district. That is
        // the same order in which the picker result is read, so submit can use indexes 0 to 2
        // unchanged if the picker is never reopened.
        addressList = new ArrayList<>();
        AddressBean city = new AddressBean();
        city.setAbbreviation(addressInfoBean.Address.City.Abbreviation);
        city.setCode(addressInfoBean.Address.City.Code);
        city.setName(addressInfoBean.Address.City.Name);
        addressList.add(city);
        AddressBean area = new AddressBean();
        area.setAbbreviation(addressInfoBean.Address.Area.Abbreviation);
        area.setCode(addressInfoBean.Address.Area.Code);
        area.setName(addressInfoBean.Address.Area.Name);
        addressList.add(area);
        AddressBean distric = new AddressBean();
        distric.setAbbreviation(addressInfoBean.Address.District.Abbreviation);
        distric.setCode(addressInfoBean.Address.District.Code);
        distric.setName(addressInfoBean.Address.District.Name);
        addressList.add(distric);
        et_me_address.setText(addressList.get(0).getName() + ">" + addressList.get(1).getName() + ">" + addressList.get(2).getName());
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddress() {
        // A default address cannot be made non-default here. When isDefaultAddress is true,
        // choosing "no" checks "yes" again and shows a toast, and checkDefaultAddress stays 1.
        // Only a new or non-default address can switch between 1 and 0.
        rg_me_address_add.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbtn_yes.getId()) {
                    //设置为默认地址 1-默认，0-不默认(传)
                    checkDefaultAddress = 1;
                } else if (checkedId == rbtn_no.getId()) {
                    if (isDefaultAddress) {
                        // Checking "yes" here calls this listener again with the "yes" id, which
                        // only sets checkDefaultAddress to 1.
                        rbtn_yes.setChecked(true);
                        rbtn_no.setChecked(false);
                        ToastUtils.showToastShort(context, "不可更改默认地址状态");
                    } else {
                        checkDefaultAddress = 0;
                    }
                }
            }
        });

    }

    /**
     * 设置省地址
     */

    private void setProvinceInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Sends "0" as parentid; the rows that come back fill the province spinner.
        hashMap.put("parentid", "0");
        NetUtils.postRequest("https://api.mall.example/Address/Address.Get", hashMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                ProgressUtils.createProgress(context);
                ProgressUtils.startDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty body, or one that does not parse into a list, leaves the spinner
                // empty; the progress dialog is closed in every case.
                if (responseInfo.result != null && !responseInfo.result.equals("")) {
                    ArrayList<AddressBean> arrayList = (ArrayList) JSONUtils.jsonToListClass(responseInfo.result, AddressBean.class);
                    if (arrayList != null) {
                        // When editing, the saved province name is passed so that province can be
                        // moved to the top of the list.
                        if (isEdit) {
                            setSpinnerProvinceInfo(arrayList, addressInfoBean.Address.Province.Name);
                        } else {
                            setSpinnerProvinceInfo(arrayList, "");
                        }

                    }
                }
                ProgressUtils.stopDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ProgressUtils.stopDialog();
                ToastUtils.showToastLong(context, "请求失败，请稍后重试");
            }
        });
    }


    /**
     * 配置省级地址Spinner选择
     */
    private void setSpinnerProvinceInfo(final ArrayList<AddressBean> arrayList, String provinceName) {
        // Orders the list so row 0 is the saved province when editing, or a "请选择省份" placeholder
        // otherwise, then binds the names to the spinner. Example: editing with [A, B, C] and name
        // "B" adds no placeholder; at i = 1, B moves to the front, giving [B, A, C] and
        // provinceSelected = B. New mode with "" gives [placeholder, A, B, C], and
        // provinceSelected stays null.
        ArrayList<String> provinceNameList = new ArrayList<>();
        // The placeholder is also added in edit mode when the server list is empty, so the spinner
        // has at least one row.
        if (arrayList.size() <= 0 || provinceName.equals("")) {
            AddressBean firstInfo = new AddressBean();
            firstInfo.setAbbreviation("");
            firstInfo.setCode("");
            firstInfo.setGroup("");
            firstInfo.setName("请选择省份");
            // submit and selectedAddress find the placeholder by its display name, not by these
            // field values.
            firstInfo.setParentid("-1");
            firstInfo.setX(0);
            firstInfo.setY(0);
            arrayList.add(0, firstInfo);
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (provinceName.equals(arrayList.get(i).getName())) {
                AddressBean tempAddress = arrayList.get(i);
                arrayList.remove(i);
                arrayList.add(0, tempAddress);
                provinceSelected = tempAddress;
                // The saved province is also stored in Const.mAddress, the same way a choice made
                // in the listener below is.
                Const.mAddress = tempAddress;
            }
        }
        for (int j = 0; j < arrayList.size(); j++) {
            provinceNameList.add(arrayList.get(j).getName());
        }
        // The name list keeps the positions of arrayList, so the position in the listener indexes
        // arrayList directly.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_cart_spinner_bg, provinceNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_me_address_add.setAdapter(adapter);
        sp_me_address_add.setSelection(0, true);
        sp_me_address_add.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also stores the choice globally in Const.mAddress. Another province clears the
                // chosen area, which belongs to the old one (limited mode keeps its fixed area).
                if (!isLimit && provinceSelected != null && provinceSelected != arrayList.get(position)) {
                    et_me_address.setText("");
                }
                provinceSelected = arrayList.get(position);
                Const.mAddress = provinceSelected;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 显示城市镇级选择地址
     */
    @OnClick(R.id.et_me_address)
    private void selectedAddress(View v) {
        // In limited mode the area is fixed by the intent lists, and the picker is never opened.
        if (isLimit) {
            ToastUtils.showToastShort(context, "不允许更改收货地址");
        } else {
            // The picker opens only after a real province is chosen; the placeholder is recognised
            // by its text.
            if (sp_me_address_add.getSelectedItem() == null || sp_me_address_add.getSelectedItem().toString().equals("请选择省份")) {
                ToastUtils.showToastLong(getApplicationContext(), "请先选择省份");
            } else {
                View ppwView = LayoutInflater.from(context).inflate(R.layout.ppw_piker, null);
                final PopupWindow mPop = new PopupWindow(ppwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPop.setContentView(ppwView);
                mPop.setOutsideTouchable(true);
                mPop.setFocusable(true);
                mPop.setBackgroundDrawable(new PaintDrawable());
                mPop.setAnimationStyle(R.style.NumPopAnimation);
                mPop.showAtLocation(ppwView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                /**
                 * 设置activity背景透明度
                 */
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity to 0.7 alpha while the popup is shown. The dismiss listener
                // sets it back to 1, so every way of closing it (OK, cancel, a touch outside)
                // undoes the dimming.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);

                mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                Button btn_ok = (Button) ppwView.findViewById(R.id.btn_ok);
                Button btn_cancel = (Button) ppwView.findViewById(R.id.btn_cancel);
                final CityPicker citypicker = (CityPicker) ppwView.findViewById(R.id.citypicker);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is read as city, area and district at indexes 0, 1 and 2; it
                        // replaces any list filled in for editing.
                        addressList = citypicker.getSelectedObject();
                        mPop.dismiss();
                        //设置地址信息在编辑框中
                        et_me_address.setText(addressList.get(0).getName() + ">" + addressList.get(1).getName() + ">" + addressList.get(2).getName());
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPop.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 保存地址信息
     */
    private void submit(View v) {
        // Checks run in form order (name, phone, province, area, detail) and stop at the first
        // failure, so each tap shows at most one message. An empty area opens the picker, or in
        // limited mode its refusal toast, instead of focusing a field.
        if (et_me_address_name.getText().toString().trim().equals("")) {
            et_me_address_name.requestFocus();
            ToastUtils.showToastShort(getApplicationContext(), "请输入收货人");
        } else if (et_me_address_phone.getText().toString().trim().equals("")) {
            et_me_address_phone.requestFocus();
            ToastUtils.showToastShort(getApplicationContext(), "请输入手机号");
        } else if (sp_me_address_add.getSelectedItem() == null || sp_me_address_add.getSelectedItem().toString().equals("请选择省份")) {
            ToastUtils.showToastLong(getApplicationContext(), "请选择省份");
        } else if (et_me_address.getText().toString().trim().equals("")) {
            selectedAddress(v);
            ToastUtils.showToastLong(getApplicationContext(), "请选择所在地区");
        } else if (et_me_address_detail.getText().toString().trim().equals("")) {
            et_me_address_detail.requestFocus();
            ToastUtils.showToastShort(getApplicationContext(), "请填写详细地址");
        } else {
            // At this point the spinner's row is not the placeholder and the area text is not
            // empty. Outside limited mode, that text is only ever set together with addressList,
            // which is read below at indexes 0 to 2.
            HashMap<String, Object> hashMap = new HashMap<>();
            locationBean = new LocationBean();
            locationBean.Province = new ZoneAddressBean();
            locationBean.City = new ZoneAddressBean();
            locationBean.Area = new ZoneAddressBean();
            locationBean.District = new ZoneAddressBean();
            locationBean.Province.Abbreviation = provinceSelected.getAbbreviation();
            locationBean.Province.Code = provinceSelected.getCode();
            locationBean.Province.Name = provinceSelected.getName();
            // Limited mode takes city, area and district from the intent lists instead of
            // addressList, so a choice made in the picker never applies there.
            if (isLimit) {
                locationBean.City.Abbreviation = myAddressAbbreviationList.get(0);
                locationBean.City.Code = myAddressCodeList.get(0);
                locationBean.City.Name = myAddressNameList.get(0);
                locationBean.Area.Abbreviation = myAddressAbbreviationList.get(1);
                locationBean.Area.Code = myAddressCodeList.get(1);
                locationBean.Area.Name = myAddressNameList.get(1);
                locationBean.District.Abbreviation = myAddressAbbreviationList.get(2);
                locationBean.District.Code = myAddressCodeList.get(2);
                locationBean.District.Name = myAddressNameList.get(2);
            } else {
                locationBean.City.Abbreviation = addressList.get(0).getAbbreviation();
                locationBean.City.Code = addressList.get(0).getCode();
                locationBean.City.Name = addressList.get(0).getName();
                locationBean.Area.Abbreviation = addressList.get(1).getAbbreviation();
                locationBean.Area.Code = addressList.get(1).getCode();
                locationBean.Area.Name = addressList.get(1).getName();
                locationBean.District.Abbreviation = addressList.get(2).getAbbreviation();
                locationBean.District.Code = addressList.get(2).getCode();
                locationBean.District.Name = addressList.get(2).getName();
            }
            locationBean.locationdetail = et_me_address_detail.getText().toString();
            // Coordinates are sent as 0, 0 and the zip as an empty string.
            locationBean.xy = new LocationXY();
            locationBean.xy.x = 0;
            locationBean.xy.y = 0;
            locationBean.zip = "";
            List<ContactsBean> list = new ArrayList<>();
            ContactsBean contactsBean = new ContactsBean();
            // The phone is sent as a single contact with type 1 and ischecked 0.
            contactsBean.ischecked = 0;
            contactsBean.keystring = et_me_address_phone.getText().toString();
            contactsBean.type = 1;
            list.add(contactsBean);
            hashMap.put("Address", locationBean);
            hashMap.put("Contact_Name", et_me_address_name.getText().toString());
            hashMap.put("Contacts", list);
            hashMap.put("SecureBase", MmqUtils.getBaseSecure("新增地址", "新增地址"));
            // Const.loginInfo must be non-null here, because its id is sent as the owner of the
            // address.
            hashMap.put("UserId", Const.loginInfo.get_id());
            //设置为默认地址 1-默认，0-不默认(传)
            hashMap.put("IsDefault", checkDefaultAddress);

            // Editing and creating differ only in the extra "_id" (the edited contact's ID) and
            // the endpoint. Both success paths make the same default-address update and then
            // finish.
            if (isEdit) {
                hashMap.put("_id", addressInfoBean.Contact_ID);
                NetUtils.postRequest("https://api.mall.example/UserInfo/User.Info.DeliveryAddress.Update", hashMap, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        ProgressUtils.createProgress(context);
                        ProgressUtils.startDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ProgressUtils.stopDialog();
                        ToastUtils.showToastLong(context, "修改地址成功");
                        if (checkDefaultAddress == 1) {
                            //设为默认地址时，更新本地保存的默认地址和
                            //当前首页的filter项区域Code
                            String filterAreaCode = locationBean.District.Code;
                            SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_DEFAULT_ADDR, JSONUtils.objectToJson(locationBean));
                            SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_FILTER_AREA_CODE, filterAreaCode);
                            Const.mDefaultAddress = locationBean;
                            // Listeners for DefaultAddressChanged are told only after the
                            // preferences and Const.mDefaultAddress already hold the new address.
                            EventBus.getDefault().post(new DefaultAddressChanged(true));
                        }
                        // finish runs only on success; on failure the screen stays open with the
                        // form filled in, so the user can try again.
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.showToastLong(context, "请求失败，请稍后重试");
                        ProgressUtils.stopDialog();
                    }
                });
            } else {
                NetUtils.postRequest("https://api.mall.example/UserInfo/User.Info.DeliveryAddress.Set", hashMap, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        ProgressUtils.createProgress(context);
                        ProgressUtils.startDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ProgressUtils.stopDialog();
                        ToastUtils.showToastLong(context, "添加地址成功，请耐心等待审核");
                        if (checkDefaultAddress == 1) {
                            //设为默认地址时，更新本地保存的默认地址和首页filter项区域Code
                            String filterAreaCode = locationBean.District.Code;
                            SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_DEFAULT_ADDR, JSONUtils.objectToJson(locationBean));
                            SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_FILTER_AREA_CODE, filterAreaCode);
                            Const.mDefaultAddress = locationBean;
                            EventBus.getDefault().post(new DefaultAddressChanged(true));
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.showToastLong(context, "请求失败，请稍后重试");
                        ProgressUtils.stopDialog();
                    }
                });
            }
        }
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // Matches only a whole 11-digit string: "1", then one of 3, 4, 5, 7 or 8, then nine more
        // digits. For example, a number starting "12" or one only 10 digits long fails. Null or
        // empty input returns false before the regex runs.
        String telRegex = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
}
