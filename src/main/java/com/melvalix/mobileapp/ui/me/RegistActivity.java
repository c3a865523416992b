/*
 * Collects a shop owner's registration form, checks it field by field, and posts it to the
 * register endpoint. On creation it draws a picture captcha through SecurityCode and keeps the
 * lower-cased code in realCode. It also starts loading the province spinner and watches the phone
 * and captcha fields so the SMS button is enabled only when both are valid. getCode stores a
 * generated four-digit code in SMSCodeBean and posts it inside a message; regist later compares
 * the typed SMS code with that stored value. The area field opens a city picker whose three
 * levels, plus the spinner's province, make up the address sent on register.
 */
package com.melvalix.mobileapp.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.bean.LocationBean2;
import com.melvalix.mobileapp.bean.LocationXY;
import com.melvalix.mobileapp.bean.RegistResult;
import com.melvalix.mobileapp.bean.SMSCodeBean;
import com.melvalix.mobileapp.bean.ZoneAddressBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.shoppingcart.CityPicker;
import com.melvalix.mobileapp.ui.view.TimeButton;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.Base64Util;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 注册Activity
 *
 */
public class RegistActivity extends BaseActivity{
    @ViewInject(R.id.et_me_regist_username)
    private EditText et_me_regist_username;
    @ViewInject(R.id.et_me_regist_password)
    private EditText et_me_regist_password;
    @ViewInject(R.id.et_me_regist_password_again)
    private EditText et_me_regist_password_again;
    @ViewInject(R.id.et_me_regist_shopname)
    private EditText et_me_regist_shopname;
    @ViewInject(R.id.et_me_regist_area)
    private EditText et_me_regist_area;
    @ViewInject(R.id.et_me_regist_area_detail)
    private EditText et_me_regist_area_detail;
    @ViewInject(R.id.et_me_regist_phone)
    private EditText et_me_regist_phone;
    @ViewInject(R.id.et_me_regist_security_code)
    private EditText et_me_regist_security_code;
    @ViewInject(R.id.et_me_regist_sms_code)
    private EditText et_me_regist_sms_code;
    @ViewInject(R.id.et_me_regist_business_license)
    private EditText et_me_regist_business_license;
    @ViewInject(R.id.iv_me_regist_security_code)
    private ImageView iv_me_regist_security_code;
    /**
     * Lower-cased captcha code, matched against the trimmed, lower-cased input, so case does not
     * matter. Replaced whenever the captcha is redrawn, in onCreate and getSecurityCode.
     */
    private String realCode;
    @ViewInject(R.id.btn_regist_password_getcode)
    private TimeButton btn_regist_password_getcode;
    @ViewInject(R.id.sp_me_regist_province)
    private Spinner sp_me_regist_province;
    /**
     * The activity itself, used for toasts, the progress dialog, inflating the picker and the
     * spinner adapter.
     */
    private Context context = this;
    /**
     * Set only when the picker's OK button is pressed. regist reads index 0 as city, 1 as area and
     * 2 as district.
     */
    private ArrayList<AddressBean> addressList;
    /**
     * Set by the spinner listener from the list that includes the placeholder at position 0.
     * regist reads its abbreviation, code and name for the province.
     */
    private AddressBean provinceSelected;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject binds the @ViewInject fields and @OnClick methods against this inflated
        // view, so it must run before any field is touched. The view is then placed in the base
        // activity's body.
        View view = inflater.inflate(R.layout.activity_me_regist, null);
        ViewUtils.inject(this, view);
        addBodyView(view);
        setBaseTitle("注册");
        //获取图形验证  
       iv_me_regist_security_code.setImageBitmap(SecurityCode.getInstance()  
                .createBitmap());
                // Read right after createBitmap so the stored code belongs to the image now on
                // screen.
                realCode = SecurityCode.getInstance().getCode().toLowerCase();
       btn_regist_password_getcode.onCreate(savedInstanceState); 
       // The length given to the countdown button is 60 * 1000 = 60000.
       btn_regist_password_getcode.setLenght(60 * 1000); 
       // Asynchronous: the spinner stays empty until the province response arrives.
       setProvinceInfo();
       // Both watchers run the same test after every edit, so a change in either the phone or the
       // captcha field re-evaluates the SMS button. For example, "13812345678" with the right
       // captcha turns it red and enabled; deleting one digit leaves ten digits, fails isMobileNO
       // and turns it grey and disabled.
       et_me_regist_phone.addTextChangedListener(new TextWatcher() {
               
               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {
                   
               }
               
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                   
               }
               
               @SuppressLint("ResourceAsColor")
            @Override
            public void afterTextChanged(Editable s) {
                   if (isMobileNO(et_me_regist_phone.getText().toString().trim())&&et_me_regist_security_code.getText().toString().trim().toLowerCase().equals(realCode)) {              
                       btn_regist_password_getcode.setText("获取验证码");
                       btn_regist_password_getcode.setTextColor(getResources().getColor(R.color.red));
                       btn_regist_password_getcode.setEnabled(true);
                   }else {
                       btn_regist_password_getcode.setText("获取验证码");
                       btn_regist_password_getcode.setTextColor(getResources().getColor(R.color.grey));
                       btn_regist_password_getcode.setEnabled(false);
                   }
               }
        });
       // Mirrors the phone watcher, so typing the captcha last can also enable the button.
       et_me_regist_security_code.addTextChangedListener(new TextWatcher() {
           
           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               
           }
           
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
           }
           
           @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
               if (isMobileNO(et_me_regist_phone.getText().toString().trim())&&et_me_regist_security_code.getText().toString().trim().toLowerCase().equals(realCode)) {                                
                   btn_regist_password_getcode.setText("获取验证码");
                   btn_regist_password_getcode.setTextColor(getResources().getColor(R.color.red));
                   btn_regist_password_getcode.setEnabled(true);
               }else {
                   btn_regist_password_getcode.setText("获取验证码");
                   btn_regist_password_getcode.setTextColor(getResources().getColor(R.color.grey));
                   btn_regist_password_getcode.setEnabled(false);
               }
           }
    });        

    }
    /**
     * The spinner items are the name strings from setSpinnerProvinceInfo, so equals matches the
     * placeholder entry. A null selection, meaning an empty spinner, falls through and still opens
     * the picker.
     */
    @OnClick(R.id.et_me_regist_area)
    private void checkArea(View v){
        if(sp_me_regist_province.getSelectedItem() != null && sp_me_regist_province.getSelectedItem().equals("请选择省份")){
            ToastUtils.showToastShort(context, "请先选择省份");
        }else{
            View ppwView = LayoutInflater.from(context).inflate(R.layout.ppw_piker, null);
            // The popup is created focusable and can be closed by an outside touch. It is anchored
            // at the bottom of the window, full width.
            final PopupWindow mPop = new PopupWindow(ppwView,  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mPop.setContentView(ppwView);
            mPop.setOutsideTouchable(true);
            mPop.setAnimationStyle(R.style.NumPopAnimation);
            mPop.showAtLocation(ppwView, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
            Button btn_ok = (Button) ppwView.findViewById(R.id.btn_ok);
            Button btn_cancel = (Button) ppwView.findViewById(R.id.btn_cancel);
            final CityPicker citypicker = (CityPicker) ppwView.findViewById(R.id.citypicker);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The picker's selection replaces any earlier one, and the field shows it as
                    // "city>area>district" from indices 0, 1 and 2.
                    addressList = citypicker.getSelectedObject();
                    mPop.dismiss();
                    et_me_regist_area.setText(addressList.get(0).getName()+">"+addressList.get(1).getName()+">"+addressList.get(2).getName());
                }
            });
            // Cancel only closes the popup, leaving the previous addressList and area text as they
            // were.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure, which gets focus plus an error
     * mark or a toast. The request is built only when every check passes.
     */
    @OnClick(R.id.btn_regist_regist)
    private void regist(View v) {
        if(et_me_regist_phone.getText().toString().trim().equals("")){
            et_me_regist_phone.requestFocus();
            et_me_regist_phone.setError("请输入手机号");
        }else if(!et_me_regist_security_code.getText().toString().trim().toLowerCase().equals(realCode)){
            et_me_regist_security_code.requestFocus();
            et_me_regist_security_code.setError("验证码不正确");
        }else if (et_me_regist_sms_code.getText().toString().trim().equals("")||!et_me_regist_sms_code.getText().toString().trim().equals(SMSCodeBean.getSMScode()) ) {
            et_me_regist_sms_code.requestFocus();
            et_me_regist_sms_code.setError("短信验证码不正确");
        }else if((et_me_regist_password.getText().toString().trim().equals(""))|| et_me_regist_password.getText().toString().trim().length()<6){
            et_me_regist_password.requestFocus();
            et_me_regist_password.setError("请正确设置密码");
        }else if(!et_me_regist_password_again.getText().toString().trim().equals(et_me_regist_password.getText().toString().trim())){
            et_me_regist_password_again.requestFocus();
            et_me_regist_password_again.setError("确认密码不正确");
        }else if(et_me_regist_username.getText().toString().trim().equals("")){
            et_me_regist_username.requestFocus();
            et_me_regist_username.setError("请输入姓名");
        }else if(sp_me_regist_province.getSelectedItem() == null || sp_me_regist_province.getSelectedItem().equals("请选择省份")){
            ToastUtils.showToastShort(context, "请选择省份");
        }else if(et_me_regist_area.getText().toString().trim().equals("")){
            et_me_regist_area.requestFocus();
            ToastUtils.showToastShort(context, "请选择所在区域");
        }else if(et_me_regist_area_detail.getText().toString().trim().equals("")){
            et_me_regist_area_detail.requestFocus();
            et_me_regist_area_detail.setError("请输入详细地址");
        }else if(et_me_regist_shopname.getText().toString().trim().equals("")){
            et_me_regist_shopname.requestFocus();
            et_me_regist_shopname.setError("请输入店铺名称");
        }else if(et_me_regist_business_license.getText().toString().trim().equals("")){
            et_me_regist_business_license.requestFocus();
            et_me_regist_business_license.setError("请输入营业执照号");
        }else if(et_me_regist_business_license.getText().toString().trim().length()!= 13 && et_me_regist_business_license.getText().toString().trim().length()!= 15 && et_me_regist_business_license.getText().toString().trim().length()!= 18){
            et_me_regist_business_license.requestFocus();
            et_me_regist_business_license.setError("输入的营业执照号错误，请重新输入");
        }else{
            HashMap<String, Object> hashMap = new HashMap<String,Object>();
            // Province comes from the spinner choice and city, area and district from the picker
            // list. Coordinates are set to 0.0 and zip to an empty string.
            final LocationBean2 locationBean2 = new LocationBean2();
            locationBean2.Province = new ZoneAddressBean();
            locationBean2.City = new ZoneAddressBean();
            locationBean2.Area = new ZoneAddressBean();
            locationBean2.District = new ZoneAddressBean();
            locationBean2.Province.Abbreviation = provinceSelected.getAbbreviation();
            locationBean2.Province.Code = provinceSelected.getCode();
            locationBean2.Province.Name = provinceSelected.getName();
            locationBean2.City.Abbreviation = addressList.get(0).getAbbreviation();
            locationBean2.City.Code = addressList.get(0).getCode();
            locationBean2.City.Name = addressList.get(0).getName();
            locationBean2.Area.Abbreviation = addressList.get(1).getAbbreviation();
            locationBean2.Area.Code = addressList.get(1).getCode();
            locationBean2.Area.Name = addressList.get(1).getName();
            locationBean2.District.Abbreviation = addressList.get(2).getAbbreviation();
            locationBean2.District.Code = addressList.get(2).getCode();
            locationBean2.District.Name = addressList.get(2).getName();
            // Sent untrimmed, as typed.
            locationBean2.LocationDetail = et_me_regist_area_detail.getText().toString();
            locationBean2.xy = new LocationXY();
            locationBean2.xy.x=0.0;
            locationBean2.xy.y=0.0;
            locationBean2.zip = "";
            
            hashMap.put("Address",locationBean2);
            hashMap.put("BusinessLicense", et_me_regist_business_license.getText().toString());
            hashMap.put("Comefrom", 6);
            hashMap.put("NationId", "");
            hashMap.put("NationIdImage", "");
            // Read from the confirmation field, which already matched the password after trimming,
            // and passed through Base64Util.encrypt.
            hashMap.put("Password", Base64Util.encrypt(et_me_regist_password_again.getText().toString()));
            hashMap.put("PhoneNum",et_me_regist_phone.getText().toString());
            hashMap.put("Platforms" , 2);
            hashMap.put("RetailName", et_me_regist_shopname.getText().toString());
            hashMap.put("SecureBase", MmqUtils.getBaseSecure("注册", "注册"));
            hashMap.put("UserLevel", 2);            
            hashMap.put("UserName", et_me_regist_username.getText().toString());
            
            NetUtils.postRequest("https://api.shop.example/Secure/User.Register", hashMap, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // Every request in this class shows the shared progress dialog on start and
                    // stops it in both the success and failure callbacks.
                    ProgressUtils.createProgress(context);
                    ProgressUtils.startDialog();
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    ProgressUtils.stopDialog();
                    // A null or empty body counts as failure. Otherwise MessType picks the
                    // outcome: 0 is success, 1 is a phone number already present, 2 is a licence
                    // number already present, and any other value shows the server's ErrorMess.
                    if (responseInfo.result == null|| TextUtils.equals("", responseInfo.result)) {
                        ToastUtils.showToastShort(context, "注册失败，请重试");                        
                    }else {
                        RegistResult registResult= JSONUtils.jsonToBean(responseInfo.result, RegistResult.class);
                        if (registResult.MessType ==0) {
                            // On success the district code is saved under SP_FILTER_AREA_CODE in
                            // the "key" preferences. Confirming the dialog closes the screen.
                            SharedPreferencesUtil.getInstance("key").saveInfo(Key.SP_FILTER_AREA_CODE, locationBean2.District.Code);
                            final MMQDialog.Builder builder = new MMQDialog.Builder(RegistActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("注册成功，请登录！");
                            builder.setRightButton("确定",new DialogInterface.OnClickListener() {
                    
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.show();
                        }else if(registResult.MessType ==1){                
                            // Not cancelable, so the user must choose. "联系客服" starts a direct call
                            // and then closes this screen.
                            final MMQDialog.Builder builder = new MMQDialog.Builder(RegistActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("手机号已经存在，请联系客服！");
                            builder.setLeftButton("取消",null);
                            builder.setRightButton("联系客服",new DialogInterface.OnClickListener() {
                    
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_CALL dials right away instead of opening the dialer.
                                    // Android requires the CALL_PHONE permission for this.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12300000000"));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }else if(registResult.MessType ==2){
                            final MMQDialog.Builder builder = new MMQDialog.Builder(RegistActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("营业执照号已经存在，请联系客服！");
                            builder.setLeftButton("取消",null);
                            builder.setRightButton("联系客服",new DialogInterface.OnClickListener() {
                    
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same call-and-close path as the duplicate-phone case.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12300000000"));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }else {
                            ToastUtils.showToastShort(context, registResult.ErrorMess);
                        }                        
                    }
                }
    
                @Override
                public void onFailure(HttpException error, String msg) {
                    // Logs the failure message, tells the user, and stops the dialog.
                    Log.e("hello", msg);
                    ToastUtils.showToastLong(context, "请求失败，请稍后重试");
                    ProgressUtils.stopDialog();
                }
            });
        }
        
    }
    /**
     * Redraws the captcha, stores its new code and clears the input. Clearing fires the captcha
     * watcher, which re-evaluates the SMS button against the new code.
     */
    @OnClick(R.id.rl_me_regist_security_code)
    private void getSecurityCode(View v) {     
    //获取图形验证  
       iv_me_regist_security_code.setImageBitmap(SecurityCode.getInstance()  
                .createBitmap());  
                realCode = SecurityCode.getInstance().getCode().toLowerCase();  
      et_me_regist_security_code.setText("");        
    }
    /**
     * 获取短信验证码
     * @param v
     */
    @OnClick(R.id.btn_regist_password_getcode)
    private void getCode(View v) {
        // The code is stored in SMSCodeBean before the request is sent, so regist compares against
        // it whatever the send result.
        String randomCode = String.valueOf(getRandomCode());
        SMSCodeBean.setSMScode(randomCode);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Mobile is sent as a one-element list holding the trimmed phone number, which is also
        // inserted into the message text.
        final ArrayList<Object> listPhone = new ArrayList<Object>();
        listPhone.add(et_me_regist_phone.getText().toString().trim());
        hashMap.put("Content", "【示例网】尊敬的客户您好，您手机号码为"+listPhone.get(0)+"的验证码是"+randomCode+"，请妥善保管您的验证码，切勿泄露！");
        // EndTime is the current time plus a fixed offset in milliseconds; StartTime is the
        // current time. Both are formatted by MmqUtils.formateData.
        hashMap.put("EndTime", MmqUtils.formateData(new Date().getTime()+889032704L));
        hashMap.put("MessageBody", "");
        hashMap.put("Mobile", listPhone);
        hashMap.put("SecureBaseData", MmqUtils.getBaseSecure("获取验证码", "获取验证码"));
        hashMap.put("StartTime", MmqUtils.formateData(new Date().getTime()));
        hashMap.put("Title", "安卓短信取验证码验证");        
                
                
        NetUtils.postRequest("https://sms.shop.example/UpgradeSMS/SMS.registerMessage.Set", hashMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                ProgressUtils.createProgress(context);
                ProgressUtils.startDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) { 
                ProgressUtils.stopDialog();
                if (responseInfo.result == null|| TextUtils.equals("", responseInfo.result)) {
                    ToastUtils.showToastShort(context, "获取验证码失败，请重新获取");
                }else {
                   // The body is parsed into a map, and its "Result" entry, cast to Boolean,
                   // decides between the success and failure toasts.
                   HashMap map = (HashMap)JSONUtils.jsonToMap(responseInfo.result);
                    boolean isSuccess = (Boolean) map.get("Result");
                    if (isSuccess) {
                        ToastUtils.showToastShort(context, "获取验证码成功，请注意查收");
                    } else {
                        ToastUtils.showToastShort(context, "获取验证码失败，请重新获取");
                    }
                    
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ProgressUtils.stopDialog();
                ToastUtils.showToastLong(context, "发送失败，请稍后重试");
            }
        });
    }
    
    /**
     * Posts parentid "0" to the address endpoint and parses the reply as a list of AddressBean.
     * Only a non-empty list fills the spinner; a null or empty reply leaves it empty with no
     * message. The dialog is stopped on both paths.
     */
    private void setProvinceInfo() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>(); 
        hashMap.put("parentid", "0");
        NetUtils.postRequest("https://api.shop.example/Address/Address.Get", hashMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                ProgressUtils.createProgress(context);
                ProgressUtils.startDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {   
                if (responseInfo.result != null && !responseInfo.result.equals("")) {                
                    ArrayList<AddressBean> items = (ArrayList)JSONUtils.jsonToListClass(responseInfo.result, AddressBean.class);
                    if (items != null && items.size()>0) {                    
                        setSpinnerProvinceInfo(items);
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
    }
    /**
     * The placeholder is inserted at index 0 of the received list itself, so spinner positions
     * equal list indices. For example, a reply [A, B] becomes [placeholder, A, B], and picking
     * position 2 sets provinceSelected to B.
     */
    private void setSpinnerProvinceInfo(final ArrayList<AddressBean> arrayList) {
        ArrayList<String> list = new ArrayList<String>();
        AddressBean addressItem = new AddressBean();
        addressItem.setAbbreviation("");
        addressItem.setCode("");
        addressItem.setGroup("");
        addressItem.setName("请选择省份");
        addressItem.setParentid("-1");
        addressItem.setX(0.0);
        addressItem.setY(0.0);
        arrayList.add(0, addressItem);
        for (int i = 0; i < arrayList.size(); i++) {
            AddressBean item = arrayList.get(i);
            list.add(item.getName());
        }
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_cart_spinner_bg, list); 
        // Closed spinner items use the app's layout, while the open drop-down uses the platform's
        // standard item layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        // 绑定 Adapter到控件
        sp_me_regist_province.setAdapter(adapter);
        // Starts on the placeholder, so checkArea and regist treat the province as not chosen
        // until the user picks one.
        sp_me_regist_province.setSelection(0, true);
        sp_me_regist_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // The choice is also copied to Const.mAddress, which other code sharing Const can
                // read.
                provinceSelected = arrayList.get(position);
                Const.mAddress = provinceSelected;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
            
        });
    
    }
    
    /**
     * Reads every line and joins them with no separators, so line breaks are lost; a null stream
     * gives "". If an IOException occurs, the trace is printed and the text read so far is
     * returned.
     */
    protected String isToStr(InputStream is){  
        String result;  
        if(is == null){  
            result = "";  
        }else{  
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));  
            String line = null;  
            StringBuilder sb = new StringBuilder();  
            try {  
                while((line = bufferReader.readLine()) != null){  
                    sb.append(line);  
                }  
                bufferReader.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
            result = sb.toString();  
        }  
          
        return result;  
    }

    /**
     * nextInt(10000) yields 0 to 9999, and the loop retries until the number has four digits, so
     * the result is always 1000 to 9999. For example, 537 has three digits and is drawn again,
     * while 4821 is kept.
     */
    private int getRandomCode(){
         SecureRandom mRandom=new SecureRandom(); 
         int code=0;
        do{
            code=mRandom.nextInt(10000);
        }while(String.valueOf(code).length()<4);
           return code;
        }
    /**
     * matches needs the whole string to fit, so the number must be exactly 11 digits.
     * "13812345678" passes, "12812345678" fails on its second digit, and a null or empty input
     * returns false before the regex runs.
     */
    public boolean isMobileNO(String mobiles) {
        String telRegex = "[1][34578]\\d{9}";//"[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7或8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
  
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }
}
