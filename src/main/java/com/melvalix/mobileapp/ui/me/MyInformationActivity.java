/*
 * Shows the signed-in user's profile (name, phone, province and city/area/district address, detail
 * address, shop name, business license, national ID and ID photo) and lets the user edit and
 * resubmit it. onCreate injects the views and starts initData, which fills the fields and then
 * calls setProvinceInfo to build the province spinner. The title button first switches the screen
 * into edit mode; later presses save. Saving goes through upLoadImageAndData when a new photo is
 * held in tempBitmap, which posts the image and passes the returned image id to uploadData;
 * otherwise uploadData runs directly. A successful save clears the stored login and sends the user
 * back to login.
 */
package com.melvalix.mobileapp.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.melvalix.mobileapp.bean.UserInfoBean;
import com.melvalix.mobileapp.bean.ZoneAddressBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.shoppingcart.CityPicker;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.ImageTools;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class MyInformationActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int SCALE = 3;

	@ViewInject(R.id.et_me_myinfo_username)
	public EditText et_me_myinfo_username;

	@ViewInject(R.id.et_me_myinfo_phone)
	public EditText et_me_myinfo_phone;

	@ViewInject(R.id.et_me_myinfo_area)
	public EditText et_me_myinfo_area;

	@ViewInject(R.id.et_me_myinfo_area_detail)
	public EditText et_me_myinfo_area_detail;

	@ViewInject(R.id.et_me_myinfo_shopname)
	public EditText et_me_myinfo_shopname;

	@ViewInject(R.id.et_me_myinfo_business_license)
	public EditText et_me_myinfo_business_license;

	@ViewInject(R.id.et_me_myinfo_nativeid)
	public EditText et_me_myinfo_nativeid;

	@ViewInject(R.id.iv_me_myinfo_nativeimage)
	public ImageView iv_me_myinfo_nativeimage;
	@ViewInject(R.id.sp_me_myinfo_province)
	public Spinner sp_me_myinfo_province;

	/**
	 * Holds city, area and district at indexes 0, 1 and 2. The area text and uploadData both read
	 * those three positions.
	 */
	private ArrayList<AddressBean> addressList;

	/**
	 * Province bean currently chosen in the spinner, set by setSpinnerProvinceInfo and by the
	 * spinner listener, and read by uploadData.
	 */
	private AddressBean provinceSelected;

	/**
	 * Province name from the loaded profile, or empty when it has none; setSpinnerProvinceInfo
	 * uses it to move that province to the top.
	 */
	private String selectedProvinceName;

	/**
	 * File extension sent with the image upload, set whenever a photo is picked.
	 */
	private String extendName;

	private UserInfoBean userInfo;

	/**
	 * Stays false until the title button is pressed once; after that, the title button and the
	 * back key both lead to saving.
	 */
	private boolean isEditable = false;

	/**
	 * Non-null only after a new photo has been picked; it decides whether a save uploads an image
	 * first.
	 */
	private Bitmap tempBitmap = null;
	private Context context = MyInformationActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.activity_me_my_infomation, null);
		this.addBodyView(view);

		// Injection has to come after inflating the body, because setEditable and initData use the
		// injected fields.
		ViewUtils.inject(MyInformationActivity.this, view);

		this.setBaseTitle();

		// 初始化的时候都是不可编辑状态
		setEditable(false);
		// The request is asynchronous, so the fields stay empty and disabled until the response
		// arrives.
		this.initData();

		// Two-state button: the first press enables editing, and every later press submits.
		// Nothing in this class sets isEditable back to false.
		btn_title_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEditable) {
					if (tempBitmap != null) {
						upLoadImageAndData();
					} else {
						// With no new photo, the profile's existing image id is sent again, or an
						// empty id if the profile never loaded.
						uploadData(userInfo == null ? "" : userInfo.NationIdImage);
					}

				} else {
					btn_title_setting.setText("保存");
					setEditable(true);
					isEditable = true;
				}

			}
		});
	}

	private void setBaseTitle() {
		setBaseTitleSettingVisible();
		btn_title_setting.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.main_bg_title));
		btn_title_setting.setTextColor(getResources()
				.getColor(R.color.white));
		btn_title_setting.setTextSize(16);
		btn_title_setting.setText("编辑");
		this.setBaseTitle("个人信息");
	}

	private void initData() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("ID", Const.loginInfo.get_id());
		map.put("SecureBaseData", MmqUtils.getBaseSecure("获取个人信息", "获取个人信息"));

		NetUtils.postRequest("https://api.shop.example/UserInfo/UserInfo.Get", map,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						ProgressUtils.createProgress(context);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressUtils.stopDialog();
						// A null or empty body is treated the same as a network failure.
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							userInfo = JSONUtils.jsonToBean(
									responseInfo.result, UserInfoBean.class);

							et_me_myinfo_username.setText(userInfo.UserName);
							et_me_myinfo_phone.setText(userInfo.PhoneNum);

							// The name is stored before setProvinceInfo runs, so the spinner built
							// from the later response can preselect it.
							if (userInfo.Address.Province.Name != null) {
								selectedProvinceName = userInfo.Address.Province.Name;
							} else {
								selectedProvinceName = "";
							}

							setProvinceInfo();

							if (userInfo.Address.City.Name != null) {
								// Shows the address as "City>Area>District", the same format
								// checkArea writes after a pick.
								et_me_myinfo_area.setText(userInfo.Address.City.Name+ ">"
										+ userInfo.Address.Area.Name + ">"+ userInfo.Address.District.Name);
							} else {
								et_me_myinfo_area.setHint("请选择所在区域");
							}

							if (userInfo.Address.LocationDetail != null) {
								et_me_myinfo_area_detail
										.setText(userInfo.Address.LocationDetail);
							} else {
								et_me_myinfo_area_detail.setHint("请填写详细地址");
							}
							if (userInfo.RetailName != null) {
								et_me_myinfo_shopname
										.setText(userInfo.RetailName);
							}

							if (userInfo.BusinessLicense != null) {
								et_me_myinfo_business_license
										.setText(userInfo.BusinessLicense);
							}

							if (userInfo.NationId != null
									&& !userInfo.NationId.equals("")) {
								et_me_myinfo_nativeid.setText(userInfo.NationId);
							}
							if (userInfo.NationIdImage != null
									&& !userInfo.NationIdImage.equals("")) {
								MmqUtils.displayImageById(MyInformationActivity.this, 
										userInfo.NationIdImage,
										iv_me_myinfo_nativeimage);
							}

							// Seeds addressList from the profile, so a save made without opening
							// the picker resends the current city, area and district.
							addressList = new ArrayList<AddressBean>();
							AddressBean cityBean = new AddressBean();
							cityBean.setAbbreviation(userInfo.Address.City.Abbreviation);
							cityBean.setCode(userInfo.Address.City.Code);
							cityBean.setName(userInfo.Address.City.Name);
							addressList.add(cityBean);

							AddressBean areaBean = new AddressBean();
							areaBean.setAbbreviation(userInfo.Address.Area.Abbreviation);
							areaBean.setCode(userInfo.Address.Area.Code);
							areaBean.setName(userInfo.Address.Area.Name);
							addressList.add(areaBean);

							AddressBean districtBean = new AddressBean();
							districtBean.setAbbreviation(userInfo.Address.District.Abbreviation);
							districtBean.setCode(userInfo.Address.District.Code);
							districtBean.setName(userInfo.Address.District.Name);
							addressList.add(districtBean);
						} else {
							ToastUtils.showToastLong(context, "获取信息失败，请稍后重试");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToastLong(context, "获取信息失败，请稍后重试");
						ProgressUtils.stopDialog();

					}
				});
	}

	/**
	 * 选择区域
	 */
	@OnClick(R.id.et_me_myinfo_area)
	private void checkArea(View v) {

		// Ignored unless the screen is in edit mode.
		if (isEditable) {

			// "请选择省份" is the placeholder row that setSpinnerProvinceInfo inserts, so choosing it
			// counts as having no province.
			if (sp_me_myinfo_province.getSelectedItem() == null || sp_me_myinfo_province.getSelectedItem().equals("请选择省份")) {
				ToastUtils.showToastShort(context, "请先选择省份");
			} else {

				View ppwView = LayoutInflater.from(context).inflate(R.layout.ppw_piker, null);
				// The popup is created focusable and touchable outside, so tapping outside or
				// pressing back dismisses it.
				final PopupWindow mPop = new PopupWindow(ppwView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
				mPop.setContentView(ppwView);
				mPop.setOutsideTouchable(true);

				mPop.setAnimationStyle(R.style.NumPopAnimation);
				mPop.showAtLocation(ppwView, Gravity.BOTTOM	| Gravity.RIGHT, 0, 0);

				Button btn_ok = (Button) ppwView.findViewById(R.id.btn_ok);
				Button btn_cancel = (Button) ppwView.findViewById(R.id.btn_cancel);
				final CityPicker citypicker = (CityPicker) ppwView.findViewById(R.id.citypicker);

				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (addressList != null) {
							addressList.clear();
						}
						// The picker's list replaces addressList. It is read at indexes 0 to 2, so
						// the picker must return at least three levels.
						addressList = citypicker.getSelectedObject();
						mPop.dismiss();
						et_me_myinfo_area.setText(addressList.get(0).getName() + ">" + addressList.get(1).getName()
								+ ">" + addressList.get(2).getName());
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
	
	
    @OnClick(R.id.iv_me_myinfo_nativeimage)    
    private void selectPic(View v) {
    	
    	// The image view only receives clicks while setEditable(true) has made it clickable.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle("图片来源");  
    	builder.setNegativeButton("取消", null);  
    	builder.setItems(new String[] { "拍照", "相册" },new   DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					//自定义保存路径
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to image.jpg at the root of external
					// storage, and onActivityResult reads that same path back.
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"image.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				case 1:
					// 相册选图
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					break;
				default:
					break;
				
				}
				
			}  
        });  
    	
    	builder.create().show();
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery result leaves tempBitmap and the shown image unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case TAKE_PICTURE:
				Bitmap bitmap = null;
				// Camera shots are always uploaded with a .jpg extension.
				extendName=".jpg";
				try {
					bitmap = ImageTools.compressImage(Environment.getExternalStorageDirectory()+"/image.jpg", 1600);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The reduced bitmap is both displayed and kept for the next save, which will then
				// upload it instead of reusing the old image id.
				tempBitmap = ImageTools.imageZoom(bitmap,1024);
				iv_me_myinfo_nativeimage.setImageBitmap(tempBitmap);

				break;
			
			
				
			case CHOOSE_PICTURE:
				getContentResolver();
				Uri originalUri = data.getData();
				
				String[] proj = { MediaStore.Images.Media.DATA };
				
				@SuppressWarnings("deprecation")
				Cursor actualimagecursor = managedQuery(originalUri,proj,null,null,null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				// When no path can be resolved, the user is told and the earlier picked image, if
				// any, stays in place.
				if (img_path == null) {
					ToastUtils.showToastShort(context, "无法读取该图片");
					break;
				}
				// Takes everything from the last dot, so "/sdcard/a.png" gives ".png"; a path with
				// no dot falls back to ".jpg".
				extendName=img_path.lastIndexOf(".") >= 0 ? img_path.substring(img_path.lastIndexOf("."),img_path.length()) : ".jpg";
				
				Bitmap bitmap2 = null;
				try {
					bitmap2 = ImageTools.compressImage(img_path, 1600);
				} catch (IOException e) {
					e.printStackTrace();
				}

				tempBitmap = ImageTools.imageZoom(bitmap2,1024);
				iv_me_myinfo_nativeimage.setImageBitmap(tempBitmap);

				break;

			default:
				break;
			}
		}
	}
	
    private void upLoadImageAndData() {
    	
    	// Image upload authenticates with the login id and token, and carries the bitmap as a
    	// base64 string.
    	HashMap<String, String> map = new HashMap<String,String>();
    	map.put("UserId", String.valueOf(Const.loginInfo.get_id()));
    	map.put("Token", Const.loginInfo.getToken());
    	map.put("ClientIP", NetUtils.getIpAddress());
    	map.put("ExtendName", extendName);
    	map.put("Buff", ImageTools.bitmapTobase64Bytes(tempBitmap));
    	
    	NetUtils.postRequest("https://image.shop.example/image/UploadImageByte",
				map, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						ProgressUtils.createProgress(context);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressUtils.stopDialog();
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							
							// The server replies with the new image id as the whole body; "0" or
							// an empty body means the upload failed, and the profile is then not
							// saved.
							if(responseInfo.result.equals("0")){
								ToastUtils.showToastShort(context, "上传图片失败");
							}else{
								
								uploadData(responseInfo.result);
							}
							
						} else {
							ToastUtils.showToastShort(context, "上传图片失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToastShort(context, "上传图片失败");
						ProgressUtils.stopDialog();
					}
				});
    	
    	
    }
    
    private void uploadData(String imageid) {

    	// Checks run in order and only the first failing one is reported; the profile is posted
    	// only when all of them pass.
    	if(et_me_myinfo_username.getText().toString().trim().equals("")){
    		
    		et_me_myinfo_username.requestFocus();
			et_me_myinfo_username.setError("请输入姓名");

			
    	}else if(sp_me_myinfo_province.getSelectedItem() == null || sp_me_myinfo_province.getSelectedItem().equals("请选择省份")){
    		ToastUtils.showToastShort(context, "请选择省份");
    	}else if(et_me_myinfo_area.getText().toString().trim().equals("")){
    		et_me_myinfo_area.requestFocus();
			ToastUtils.showToastShort(context, "请选择所在区域");
			
    	}else if(et_me_myinfo_area_detail.getText().toString().trim().equals("")){
    		
    		et_me_myinfo_area_detail.requestFocus();
			et_me_myinfo_area_detail.setError("请输入详细地址");
			

    	}else if(et_me_myinfo_shopname.getText().toString().trim().equals("")){
    		
    		et_me_myinfo_shopname.requestFocus();
			et_me_myinfo_shopname.setError("请输入店铺名称");

		}else if(et_me_myinfo_business_license.getText().toString().trim().equals("")){
			
			et_me_myinfo_business_license.requestFocus();
			et_me_myinfo_business_license.setError("请输入营业执照号");

		}else if(et_me_myinfo_business_license.getText().toString().trim().length() != 13 
				&& et_me_myinfo_business_license.getText().toString().trim().length() != 15
				&& et_me_myinfo_business_license.getText().toString().trim().length() != 18){
			
			et_me_myinfo_business_license.requestFocus();
			et_me_myinfo_business_license.setError("输入的营业执照号错误，请重新输入");

		}else if(et_me_myinfo_nativeid.getText().toString().trim().length() != 15 
				&& et_me_myinfo_nativeid.getText().toString().trim().length() != 18){
			
			et_me_myinfo_nativeid.requestFocus();
			et_me_myinfo_nativeid.setError("输入的身份证号错误，请重新输入");

		}else{

		
		HashMap<String ,Object> map = new HashMap<String ,Object>();
		
		LocationBean2 addAddress = new LocationBean2();
		addAddress.Province = new ZoneAddressBean();
		addAddress.City = new ZoneAddressBean();
		addAddress.Area = new ZoneAddressBean();
		addAddress.District = new ZoneAddressBean();


		// Province comes from the spinner's bean, and city, area and district come from
		// addressList positions 0, 1 and 2.
		addAddress.Province.Abbreviation = provinceSelected.getAbbreviation();
		addAddress.Province.Code = provinceSelected.getCode();
		addAddress.Province.Name = provinceSelected.getName();

		addAddress.City.Abbreviation = addressList.get(0).getAbbreviation();
		addAddress.City.Code = addressList.get(0).getCode();
		addAddress.City.Name = addressList.get(0).getName();

		addAddress.Area.Abbreviation = addressList.get(1).getAbbreviation();
		addAddress.Area.Code = addressList.get(1).getCode();
		addAddress.Area.Name = addressList.get(1).getName();

		addAddress.District.Abbreviation = addressList.get(2).getAbbreviation();
		addAddress.District.Code = addressList.get(2).getCode();
		addAddress.District.Name = addressList.get(2).getName();

		// Sent untrimmed, although the validation above checked the trimmed text.
		addAddress.LocationDetail = et_me_myinfo_area_detail.getText().toString();

		// Coordinates are sent as 0,0 with an empty zip.
		addAddress.xy = new LocationXY();
		addAddress.xy.x = 0;
		addAddress.xy.y = 0;
		addAddress.zip = "";
		
		map.put("Address", addAddress);
    	map.put("BusinessLicense", et_me_myinfo_business_license.getText().toString());
    	// Fields this screen does not edit are sent as fixed values: empty face image id and
    	// nickname, and sex 0.
    	map.put("FaceImageId", "");
    	map.put("Name", et_me_myinfo_username.getText().toString());
    	map.put("NationId", et_me_myinfo_nativeid.getText().toString());
    	map.put("NationIdImage", imageid);
    	map.put("Nickname", "");
    	map.put("PhoneNum", et_me_myinfo_phone.getText().toString());
    	map.put("RetailName", et_me_myinfo_shopname.getText().toString());
    	map.put("SecureBase", MmqUtils.getBaseSecure("保存个人信息", "保存个人信息"));
    	map.put("Sex", 0);
    	map.put("UserId", Const.loginInfo.get_id());
    	
    	
    	NetUtils.postRequest("https://api.shop.example/UserInfo/UserInfo.Set", map,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						ProgressUtils.createProgress(context);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

                         ProgressUtils.stopDialog();
                         
						if (responseInfo.result != null
								&& !TextUtils.equals("", responseInfo.result)) {

							HashMap<String, Object> jsonToMap = (HashMap<String, Object>) JSONUtils.jsonToMap(responseInfo.result);

							// Success is read from the boolean "Result" in the JSON reply.
							boolean result = (Boolean) jsonToMap.get("Result");

							if (result) {

								
								MMQDialog.Builder builder =new MMQDialog.Builder(MyInformationActivity.this);
								builder.setTitle("提示");
								builder.setMessage("保存成功，请耐心等待审核！");
								builder.setRightButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										// Confirming the dialog marks the profile for rechecking,
										// wipes the saved login both on disk and in Const, and
										// opens login before closing this screen.
										MeFragment.isCheckUserInfo =true;
										

										SharedPreferencesUtil.getInstance(
												"login_info").saveInfo(	"loginInfo", "");
										Const.loginInfo = null;

										MmqUtils.toLogin(MyInformationActivity.this, "2");
										MyInformationActivity.this.finish();
									}
								});
								builder.show();
								
							} else {

								ToastUtils.showToastShort(context, "保存失败，请重试");

							}
						} else {
							ToastUtils.showToastShort(context, "保存失败，请重试");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("hello", msg);
						ToastUtils.showToastLong(context, "请求失败，请稍后重试");
						ProgressUtils.stopDialog();

					}
				});
		}


	}

	private void setProvinceInfo() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// A parentid of "0" asks for the top-level address list used to fill the province spinner.
		map.put("parentid", "0");
		NetUtils.postRequest("https://api.shop.example/Address/Address.Get", map,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						ProgressUtils.createProgress(MyInformationActivity.this);
						ProgressUtils.startDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							ArrayList<AddressBean> provinceArrayList = (ArrayList<AddressBean>) JSONUtils.jsonToListClass(responseInfo.result, AddressBean.class);

							if (provinceArrayList != null) {

								setSpinnerProvinceInfo(
										provinceArrayList,
										selectedProvinceName);
							}
						}
						// The progress dialog is closed only after the spinner has been built, and
						// also when the body is empty or unparsable.
						ProgressUtils.stopDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressUtils.stopDialog();
						ToastUtils.showToastLong(context, "请求失败，请稍后重试");

					}
				});
	}
	
	private void setSpinnerProvinceInfo(final ArrayList<AddressBean> arrayList,
			String provinceName) {

		ArrayList<String> provinceList = new ArrayList<String>();

		// Inserts a "请选择省份" placeholder at the front when the list is empty or the profile has no
		// province.
		if (arrayList.size() <= 0 || provinceName.equals("")) {
			AddressBean first = new AddressBean();
			first.setAbbreviation("");
			first.setCode("");
			first.setGroup("");
			first.setName("请选择省份");
			first.setParentid("-1");
			first.setX(0);
			first.setY(0);
			arrayList.add(0, first);
		}

		// Moves the matching province to the front and selects it. For example, [A, B, C] with
		// name "B" becomes [B, A, C]. Removing at j and inserting at 0 only shifts earlier items,
		// so the later indexes are still visited.
		for (int j = 0; j < arrayList.size(); j++) {
			if (provinceName.equals(arrayList.get(j).getName())) {

				AddressBean tempAddressBean = arrayList.get(j);
				arrayList.remove(j);
				arrayList.add(0, tempAddressBean);

				provinceSelected = tempAddressBean;
				Const.mAddress = tempAddressBean;
			}
		}

		// Names are collected after the reordering, so each spinner position equals the same index
		// in arrayList, which the listener relies on.
		for (int i = 0; i < arrayList.size(); i++) {

			provinceList.add(arrayList.get(i).getName());
		}

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
				R.layout.item_cart_spinner_bg, provinceList);

		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_me_myinfo_province.setAdapter(spinnerAdapter);

		// Shows position 0, which is either the placeholder or the profile's province.
		sp_me_myinfo_province.setSelection(0, true);

		sp_me_myinfo_province
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int provinceIndex, long id) {

						provinceSelected = arrayList.get(provinceIndex);
						// Const.mAddress is kept in step with the spinner choice for code outside
						// this class.
						Const.mAddress = provinceSelected;
					}
				});
	}

	/**
	 * Joins the lines without separators, so "a\nb" becomes "ab"; a null stream gives "".
	 */
	protected String isToStr(InputStream is) {

		if (is == null) {
			return "";
		}

		BufferedReader bufferReader = new BufferedReader(
				new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String lines;

		try {
			while ((lines = bufferReader.readLine()) != null) {
				sb.append(lines);

			}
			bufferReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event of a press is handled; repeats fall through to default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			if (isEditable) {

				MMQDialog.Builder builder =new MMQDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("保存后将进行信息审核，是否保存更改的数据？");
				
				// "保存" runs the same save path as the title button. The screen then closes only
				// after a successful save is confirmed.
				builder.setLeftButton("保存", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (tempBitmap != null) {
							upLoadImageAndData();
						} else {
							uploadData(userInfo == null ? "" : userInfo.NationIdImage);
						}
						
					}
				});			
				
				builder.setRightButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        
						// "取消" discards unsaved edits by closing the screen.
						MyInformationActivity.this.finish();
						
					}
				});
				builder.show();
				// 由对话框决定保存或退出
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The parameter hides the field, so this only switches the views; callers set isEditable
	 * themselves. Phone and area are not toggled here, and area changes are guarded by isEditable
	 * in checkArea.
	 */
	public void setEditable(boolean isEditable) {

		et_me_myinfo_username.setEnabled(isEditable);
		sp_me_myinfo_province.setEnabled(isEditable);
		et_me_myinfo_area_detail.setEnabled(isEditable);
		et_me_myinfo_shopname.setEnabled(isEditable);
		et_me_myinfo_business_license.setEnabled(isEditable);
		et_me_myinfo_nativeid.setEnabled(isEditable);
		iv_me_myinfo_nativeimage.setClickable(isEditable);
	}
}
