/*
 * Holds app-wide state in public static fields that any class reads or replaces without an
 * instance. This includes the restored login, the current and default addresses set at application
 * start, and fixed timing and paging numbers.
 */
package com.melvalix.mobileapp.global;

import com.melvalix.mobileapp.bean.AddressBean;
import com.melvalix.mobileapp.bean.LocationBean;
import com.melvalix.mobileapp.bean.LoginInfo;

/**
 * 常量类
 * 
 */
public class Const {

	public static boolean isDefaultAddressChanged = false;	// 默认收获地址是否修改，这里为了在结算页面更新
	
	/**
	 * 24 * 3600 = 86400, which is one day if the value is read as seconds; SAVA_TIME_ONE is one
	 * hour on the same scale.
	 */
	public static final int SAVA_TIME = 24 * 3600;   //数据保存时间
	public static final int SAVA_TIME_ONE = 3600;   //数据保存时间
	public static final int PAGE_SIZE = 10;   //一页的个数
	public static final int AUTO_SCOLL_PERIOD = 300;//周期自动滑动页面
	
	public static String cityName="北京市";  //默认城市
	public static String changeTab="tab_no_change";
	
/**
 * 登录
 */
	public static LoginInfo loginInfo;

/**
 * 当前地址
 */
	public static AddressBean  mAddress;
	
/**
 * 默认地址
 */
	public static LocationBean mDefaultAddress;
	
/**
 * App标识符
 */

	public static String APPGUID = "APP_GUID_PLACEHOLDER";

/**
 * Local标识符
 */

	public static String TOKEN = "00000000-0000-0000-0000-000000000000";
	
}
