/*
 * Collects shared string keys for Intent extras and stored preferences. It also holds numeric
 * codes for channels, product categories, payment methods, order and payment states and limit
 * modes. Several String keys are public static but not final, so any class can reassign them and
 * every later reader sees the new value. Some numbers repeat within or across groups:
 * WAITINGDELIVERY and WAITINGPAYING are both 10, and DELIVERIEDWAITINGCONFIRM and PAYED are both
 * 20.
 */
package com.melvalix.mobileapp.global;

public class Key {

	public static final String COME_FROM = "come_from";							//从哪个Activity来的
	public static String KEYWORD = "keyword";								//用于搜索
	public static String KEY_PROPERTY_VALUE = "key_property_value";
	public static final String CATEGORY_ID = "category_id";									//商品分类
	public static final String FIRST_APP = "first_app";							// 版本更新第一次正式访问
	public static final String FIRST_USE_APP = "first_use_app";					// 是否是第一次
	public static final String PRODUCT="product";  	//传递商品的bean集合
	/**
	 * Also passed as the store name to SharedPreferencesUtil.getInstance by the application class
	 * when it saves and reads SP_DEFAULT_ADDR and SP_FILTER_AREA_CODE.
	 */
	public static final String KEY="key";  	//存储值的唯一键
	public static String SP_CATEGORY="sp_category";  	// 商品分类
	public static final String ORDER_PAY_TYPE="order_pay_type";  	// 订单支付方式
	public static String SP_LIQUOR = "sp_liquor"; 			// 常温白酒
	public static String SP_REDWINE = "sp_redwine";			// 常温红酒
	public static final String SP_FOREIGNWINE = "sp_foreign";		// 常温洋酒
	public static String SP_BEER = "sp_beer";					// 常温啤酒
	public static String SP_BEVERAGE = "sp_beverage";			// 常温饮料
	public static String SP_FOOD = "sp_food"; 				// 干货零食
	public static String SP_YELLOW_WINE = "sp_yellow_wine";   // 黄酒
	public static String SP_HOME_CITY = "home_city"; 			// 默认城市
	public static String SP_HOME_SELECT_CITY = "home_select_city";
	/**
	 * Holds the default delivery address as JSON. It is written when the server's address list has
	 * a default entry and parsed back into a LocationBean by initCity at the next start.
	 */
	public static String SP_DEFAULT_ADDR = "default_addr";
	/**
	 * Holds only the District code of that same default address, saved right after it.
	 */
	public static String SP_FILTER_AREA_CODE = "filter_area_code";
	public static final String CHANNEL = "channel";					// 频道
	public static final String CHANNEL_ID = "channel_id";
	public static String DISCOVERY_MESSAGE = "discovery_message";
	public static final String ORDER_TYPE = "order_type";
	public static final String ORDER_SHOW_ID = "order_show_id";  	// 订单id
	public static final String SEARCH = "search";
	
	/**
	 * RESULT_OK_CODE 100 is unrelated to the order status CONFIRMRECEIPT, which also equals 100.
	 */
	public static final int REQUESTCODE = 110;
	public static final int RESULT_OK_CODE = 100;
	
	// 获取频道名称
	public static final String HOTSALE_CHANNEL_ID = "561e1014f58eb619ac1bc0ab";			// 酒水热销
	public static final String TEST_CHANNEL_ID = "55a481c9f58eb71c2427fa56";				// 测试
	public static final String NEW_CHANNEL_ID = "561e1033f58eb619ac1bc0ae";					// 酒水上新
	public static final String RECOMMEND_CHANNEL_ID = "561e1487f58eb619ac1bc0b4";			// 精品推荐
	public static final String MORE_CHANNEL_ID = "562734D0F58EB61AF4FC907B";				// 更多精彩
	
	// 常温白酒 红酒 洋酒 啤酒 饮料 干货零食
	public static final int LIQUORSTOCK = 3;	// 常温白酒
	public static final int REDWINE = 5;		// 常温红酒
	public static final int FOREIGNWINE = 6;	// 常温洋酒
	public static final int BEER = 4;			// 常温啤酒
	public static final int BEVERAGE = 7;		// 常温饮料
	public static final int FOOD = 22;			// 干货零食
	public static final int YELLOWWINE = 41;	// 黄酒
	
	
	/*
	 * 支付方式标识
	 * 
	1	货到付款	    现金
	2	货到刷卡	     POS机
	3	支付宝	内部支付宝账号
	4	网银  	内部网银账号 
	5	微信支付
	 * */
	public static final int CASH = 1; //现金
	/**
	 * Same numbers as the payment method constants in PayCodeMeans, so values from either class
	 * compare equal.
	 */
	public static final int POS = 2; // POS机
	public static final int ALIPAY = 3;// 支付宝
	public static final int WEBBANK = 4; // 网银
	public static final int WX = 5;//微信支付
	
	/*
	 * 订单状态
	 * */
	public static final int WAITINGDELIVERY = 10;          //等待付款
	/**
	 * Same value as PAYED, so a status of 20 matches both names, and the two cannot be separate
	 * case labels in one switch.
	 */
	public static final int DELIVERIEDWAITINGCONFIRM = 20; // 已支付待发货
	public static final int BUYERCLOSED = 51; // 买家已关闭
	public static final int PAYED = 20; // 已支付
	public static final int PAYEDFAIL = 21; // 支付失败
	public static final int DELIVERIEDCONFIRMED = 40; //买家已确认
	public static final int CONFIRMRECEIPT = 100; //配送完成
	public static final int SELLERCLOSED = 50; //卖家已关闭
	public static final int SYSTEMCLOSED = 52; //系统关闭
	public static final int DELIVERYFAILED = 41; //配送失败
	
	/*
	 * 支付方式状态
	 * 
	  1	在线支付
	  2	货到付款	    
	  */
	public static final int CASHONLINE = 1;      //在线支付
	/**
	 * Same numbers as CashOnline and CashOnDelivery in PayCodeMeans.
	 */
	public static final int CASHONDELIVERY = 2;  // 货到付款
	
	/*
	 * 会员类型
	 * 0	所有会员
	 * 1	买酒下单送活动
	 * 2	到店填单送活动
	 * */
	public static final int ALL = 0;      //所有会员
	public static final int BUYER = 1;    //买酒下单送活动
	public static final int SHOP = 2;    //到店填单送活动
	
	/*
	 * 支付订单状态
	 * 0 所有
	 * 10未支付
	 * 20已支付
	 * 21支付失败
	 *
	 * */
	public static final int ALLPAYSTATUS = 0;
	/**
	 * Equal to WAITINGDELIVERY, so 10 marks an unpaid order in both the order status and payment
	 * status lists.
	 */
	public static final int WAITINGPAYING = 10;
	
	
	/*
	 * 生效模式
	 * 限制方式
0	不限制
1	一次订单
2	历史订单
3	每日总单
	 * */
	public static final int LIMITPERUNLIMITED = 0; //不限制
	public static final int LIMITPERORDER = 1;   //一次订单
	public static final int LIMITPERUSER = 2; //历史订单
	public static final int LIMITPERUSERDAILY = 3; //每日总单
	
	
}
