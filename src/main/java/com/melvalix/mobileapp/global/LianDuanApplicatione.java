/*
 * Runs once at process start and prepares the global state that the rest of the app reads from
 * Const and StaticFeild. Order matters: the crash handler goes in first so any later failure
 * reaches it, and the static application field is set before initData reads it. The saved login is
 * restored before reqDefaultAddr, which runs only with a login. initCity precedes reqDefaultAddr
 * because the network callback writes into fields of the object initCity stores in
 * Const.mDefaultAddress. The request is asynchronous, so onCreate returns with the initCity
 * defaults in place.
 */
package com.melvalix.mobileapp.global;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.bean.AddressInfoBean;
import com.melvalix.mobileapp.bean.LocationBean;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.bean.ZoneAddressBean;
import com.melvalix.mobileapp.ui.discovery.MessageService;
import com.melvalix.mobileapp.utils.FileCache;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.StaticFeild;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用程序入口
 */
public class LianDuanApplicatione extends Application {

	
	/**
	 * Set in onCreate, so it stays null until the framework creates the application; initData
	 * reaches the package manager, resources and system services through it.
	 */
	public static LianDuanApplicatione application;
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		LianDuanUnCatchExceptionHandler.getInstance().init(this);
		initData();
	
		
		// Reads the JSON saved under "loginInfo" in the "login_info" store; an empty value leaves
		// Const.loginInfo as it was.
		String strLoginInfo = SharedPreferencesUtil.getInstance("login_info").getValueByKey("loginInfo", "").toString();
		if (strLoginInfo != null && !strLoginInfo.equals("")) {
			Const.loginInfo = JSONUtils.jsonToBean(strLoginInfo, LoginInfo.class);
		}
		
		initCity();
		reqDefaultAddr();
		
		initImageLoader(this);
		MmqUtils.startOneService(this, MessageService.class);
	}

	/**
	 * 获取系统常量，保存到Static的变量中
	 */
	private void initData() {
		StaticFeild.packageName = application.getPackageName();
		// 获取手机显示屏相关信息
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		// Width and height are pixel sizes of the default display taken once here. density
		// converts dp to pixels, and scaledDensity also applies the user's font size setting.
		windowManager.getDefaultDisplay().getMetrics(dm);
		StaticFeild.width = dm.widthPixels; // 宽
		StaticFeild.height = dm.heightPixels; // 高
		StaticFeild.density = dm.density;
		StaticFeild.fontScale = application.getResources().getDisplayMetrics().scaledDensity; // 字体缩放倍数
		// ---------------------------------------------------------------------
		// 获取程序包信息
		try {
			// If looking up the app's own package throws, only the stack trace is printed, and
			// this method leaves versionName and versionCode unset.
			PackageInfo packageInfo = application.getPackageManager().getPackageInfo(StaticFeild.packageName, 0);
			StaticFeild.versionName = packageInfo.versionName;
			StaticFeild.versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取存储的默认的城市信息
	 */
	private void initCity(){
		LocationBean city = null;  //初始化地址
		String sp_default_addr = (String) SharedPreferencesUtil.getInstance(Key.KEY).getValueByKey(Key.SP_DEFAULT_ADDR, "");
		if(sp_default_addr!=null && !TextUtils.isEmpty(sp_default_addr)){
			city = JSONUtils.jsonToBean(sp_default_addr, LocationBean.class);
		}
		// Falls back when nothing is stored, the JSON gave null, or City or District is missing.
		// Province and Area are not checked here.
		if(city==null	|| city.City==null	|| city.District==null){
			city = new LocationBean();
			city.Province = new ZoneAddressBean();
			city.City = new ZoneAddressBean();
			city.Area = new ZoneAddressBean();
			city.District = new ZoneAddressBean();
			
			city.Province.Code = "11";	//设置默认城市为北京市
			city.City.Code="1101";
			city.City.Name="北京市";
			city.Area.Code="110103";
			city.District.Code = "110103000008";
		}
		Const.mDefaultAddress = city;
		// Rebuilt on every start, it carries only the province code, e.g. "11" in the fallback
		// case.
		Const.mAddress = new AddressBean();
		Const.mAddress.setCode(city.Province.Code);
	}
	
	/**
	 * 默认的服务地址信息
	 * 
	 */
	private void reqDefaultAddr() {
		// Without a restored login no request is sent, and mDefaultAddress keeps what initCity
		// set.
		if (Const.loginInfo != null) {
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("ID", Const.loginInfo.get_id());
			maps.put("SecureBaseData", MmqUtils.getBaseSecure("获取我的地址列表", "获取我的地址列表"));
			NetUtils.postRequest(HostConst.GET_MY_ADDRESS, maps, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						ArrayList<AddressInfoBean> list = (ArrayList<AddressInfoBean>) JSONUtils.jsonToListClass(responseInfo.result, AddressInfoBean.class);
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								// The first entry with IsDefault == 1 wins. Its Address is saved
								// as JSON under SP_DEFAULT_ADDR for initCity to read next start,
								// and its District code under SP_FILTER_AREA_CODE. It then
								// replaces Const.mDefaultAddress, and the loop stops.
								if (list.get(i).IsDefault == 1) {
									SharedPreferencesUtil.getInstance(Key.KEY).saveInfo(Key.SP_DEFAULT_ADDR, JSONUtils.objectToJson(list.get(i).Address));
									SharedPreferencesUtil.getInstance(Key.KEY).saveInfo(Key.SP_FILTER_AREA_CODE, list.get(i).Address.District.Code);
									// 设置默认地址
									Const.mDefaultAddress = list.get(i).Address;
									break;
								} else {
									// Runs for each non-default entry before a default one,
									// setting City.Code to "11" and clearing District.Code on the
									// current object. For [not default, default], the first pass
									// edits the object and the second replaces it, so the edits
									// vanish. With no default at all they remain, in memory only,
									// since nothing is saved here.
									Const.mDefaultAddress.City.Code = "11";
									Const.mDefaultAddress.District.Code = "";
								}
							}

						} else {
							// An empty or unparsed list gets the same in-memory edits as a list
							// with no default entry.
							Const.mDefaultAddress.City.Code = "11";
							Const.mDefaultAddress.District.Code = "";
						}
					}
				}

				// Failures are ignored, leaving the address from initCity in place.
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}
	}
	
	/**
	 * 
	 * @param context
	 *            配置imageLoader
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY is 5, so loader threads run at priority 3. LIFO makes the most recently
		// requested image load first.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Disk cache files are named by the MD5 hash of the image URI.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		DisplayImageOptions.Builder imageOptionBuilder = new DisplayImageOptions.Builder();
		imageOptionBuilder.cacheInMemory(true);
		imageOptionBuilder.cacheOnDisk(true);
		// These options become the defaults for every display call that passes no options of its
		// own; resetViewBeforeLoading clears the target view while its image is fetched.
		imageOptionBuilder.resetViewBeforeLoading(true);
		imageOptionBuilder.displayer(new SimpleBitmapDisplayer());
		config.defaultDisplayImageOptions(imageOptionBuilder.build());
		// Initialize ImageLoader with configuration.
		String path = FileCache.getInstance().getCacheDirPath(
				FileCache.FileEnum.IMAGE);
		// UnlimitedDiscCache puts no size cap on this folder from FileCache, so cached images pile
		// up there without automatic eviction.
		config.diskCache(new UnlimitedDiscCache(new File(path)));
		ImageLoader.getInstance().init(config.build());
	}

}
