/*
 * Builds every server endpoint address as a string constant by joining a base host, a service path
 * segment such as "/Cart", and an action name. For example, HOME_CHANNEL is APP_API, then
 * "/Channel", then "/Channel.Info.Get". All parts are static final string literals, so each
 * endpoint is a compile-time constant that the compiler copies into every class reading it, and
 * changing a host means rebuilding those classes too. The SMS code, version info and WXPay test
 * endpoints carry a full host literal of their own. AD is a pattern with three %s slots to be
 * filled before use. APP_ADDR_IMAGE ends with a slash, unlike the API hosts.
 */
package com.melvalix.mobileapp.global;

/**
 * Host路径配置
 * 
 */
public class HostConst {

	/** 基础路径 */
	private static final String APP_API = "https://apiapp.shop.example";
	/**
	 * Base hosts split by service area: APP_LDB_API serves coupons, rebates and bills;
	 * APP_USER_API serves shops and shop ads; APP_ADDR_MSG serves messages; APP_ADDR_SUPPORT
	 * serves the deliverable-address list. The remaining composed endpoints use APP_API.
	 */
	private static final String APP_LDB_API = "https://apildb.shop.example";
	private static final String APP_USER_API = "https://apiuser.shop.example";
	private static final String APP_ADDR_MSG = "https://apimessage.shop.example";
	private static final String APP_ADDR_SUPPORT = "https://apisupport.shop.example";
	/** 图片路径 */
	public static final String APP_ADDR_IMAGE = "http://image.shop.example/";

	/**
	 * Segments are private and only compose the public endpoints below. Each starts with a slash
	 * and has none at the end, since every action name adds its own leading slash.
	 */
	private static final String PRODUCT = "/Product";
	private static final String CART = "/Cart";
	private static final String TRADE = "/Trade";
	private static final String USERCOUPON = "/Usercoupon";
	private static final String USERINFO = "/UserInfo";
	private static final String ADDRESS = "/Address";
	private static final String BILL = "/Bill";
	/**
	 * CATEGORY_MESSAGE_GET is APP_API plus this segment alone, with no action name after it,
	 * unlike every other composed endpoint.
	 */
	private static final String HELPER = "/Helper";
	private static final String DESCRIPTION = "/Description";
	private static final String CHANNEL = "/Channel";
	private static final String PRODUCT_EVENT="/ProductEvent";
	private static final String WXPAY = "/WXPay";
	private static final String SECURE = "/Secure";
	private static final String SHOP = "/Shop";
	private static final String MSG = "/Message";
	
	/** 首页商品 **/
	public static final String HOME_CHANNEL = APP_API+CHANNEL +"/Channel.Info.Get";
	/** 首页优惠 **/
	public static final String COUPONS_LIST_GET = APP_LDB_API +"/Coupon/Coupons.List.Published.Get";
	/** 首页品牌 **/
	public static final String HOME_HOT_SHOP = APP_USER_API+SHOP +"/Shop.List.GetBySort";//热销品牌
	/**
	 * Same host and segment as HOME_HOT_SHOP; only the action name differs.
	 */
	public static final String HOME_MORE_SHOP = APP_USER_API+SHOP +"/Shop.List.GetBySortMore";//更多品牌
	/** 首页轮播图 **/
	public static final String CAROUSELFIGURE_GET = APP_USER_API +"/ShopAD/ShopAD.Info.GetShopADList";
	/** 首页广告 **/
	public static final String AD = "http://ad.shop.example/app-%s-%s-%s";//广告
	
	/** 注册 **/
	public static final String USER_REGIST = APP_API+ SECURE +"/User.Register";//注册
	/** 获取验证码 **/
	public static final String GET_SMS_CODE = "https://apisms.shop.example/UpgradeSMS/SMS.registerMessage.Set";//验证码获取
	/** 登录 **/
	public static final String USER_LOGIN = APP_API+ SECURE +"/User.Login";//登录
	/** 修改密码 **/
	public static final String CHANGE_PASSWORD = APP_API+ SECURE +"/User.ChangePassword";
	/** 找回密码 **/
	public static final String FORGOT_PASSWORD = APP_API+ SECURE +"/User.ResetPassword";//获取密码
	
	/** 商品分类  首页左侧 **/
	public static final String CATEGORY_GET = APP_API+ PRODUCT +"/Product.Keyproperty.Category.Get";//首页获取分类

	/** 修改默认地址  **/
	public static final String SET_DEFAULT_ADDRESS = APP_API + USERINFO +"/User.Info.DeliveryAddress.Default.Set";//修改默认地址
	
	/** 获取商品购物车列表 **/
	public static final String GET_FIRST_CART_INFO = APP_API + CART +"/Cart.Items.List.Get";//购物车列表
	/** 购物车单个商品减1和移除 **/
	public static final String GET_MORE_CART_INFO = APP_API + CART +"/Cart.Items.List.Dispose";
	/** 直接购买商品 **/
	public static final String PRO_BUY_NOW = APP_API + CART +"/Cart.Buy.Now.Get";
	/**
	 移除商品*/
	public static final String REMOVE_ITEM_PRODUCT = APP_API + CART +"/CartItems.Del";
	/**
	 加入购物车*/
	public static final String PRODUCT_ADD_TO_CART = APP_API + CART +"/Cart.Items.List.Set";
	/** 根据标签获取指定的商品 **/
	public static final String PRODUCT_LIST = APP_API + PRODUCT +"/Product.Site.List.Get";
	/** 获取商品基本信息 **/
	public static final String PRODUCT_INFO = APP_API + PRODUCT +"/Product.Item.Get";//商品信息
	/** 商品活动 */
	public static final String PRODUCT_EVENT_INFO = APP_API + PRODUCT_EVENT +"/ProductEvent.Product.EventItem.Get"; 
	/**
	 获取商品描述信息*/
	public static final String PRODUCT_DESC_INFO = APP_API + DESCRIPTION +"/Description.Item.Get";
	
	/** 获取我的订单**/
	public static final String UER_ORDER_GET = APP_API + TRADE +"/Orders.User.Get";//我的订单
	/**取消订单**/
	public static final String ORDER_CANCLE = APP_API + TRADE +"/Order.Status.Delivery.Set";//取消订单
	/** 支付验证  **/
	public static final String GET_PAY_CDKEY = APP_API + TRADE +"/Order.Payed.Valid";
	/** 设置订单支付状态 **/
	public static final String CHANGE_PAY_CDKEY_STATE = APP_API + TRADE +"/Order.Payed.Status.Set";
	//获取微信支付所需接口
	public static final String GET_WXPAY_CDKEY = APP_API + WXPAY + "/Pay/WXPayment";
	/**
	 * Uses its own host literal instead of APP_API, so changing APP_API does not move this
	 * endpoint; GET_WXPAY_CDKEY just above is the APP_API counterpart.
	 */
	public static final String GET_WXPAY_CDKEY_TEST = "https://apitest.shop.example" + WXPAY + "/Pay/WXPaymentTest";
	/** 获取订单详情  **/
	public static final String ORDER_ITEM_GET = APP_API + TRADE +"/Order.Item.Get";
	/** 再次购买  **/
	public static final String ORDER_BUYAGAIN = APP_API + TRADE +"/Order.BuyAgain";
	
	/** 获取收货地址具体信息  **/
	public static final String GET_ADDRESS_INFO = APP_API + ADDRESS +"/Address.Get";//根据地址区域获取详细信息
	/** 获取用户地址列表  **/
	public static final String GET_MY_ADDRESS = APP_API + USERINFO +"/User.Info.DeliveryAddress.Get";//我的地址
	/** 修改地址  **/
	public static final String EDIT_MY_ADDRESS = APP_API + USERINFO +"/User.Info.DeliveryAddress.Update";//修改地址
	/** 删除地址  **/
	public static final String DELETE_MY_ADDRESS = APP_API + USERINFO +"/User.Info.DeliveryAddress.Del";//删除地址
	/** 新增地址  **/
	public static final String ADD_NEW_ADDRESS = APP_API + USERINFO +"/User.Info.DeliveryAddress.Set";//新增地址
	/** 过滤地址  **/
	public static final String GET_FILTER_ADDRESS = APP_API + USERINFO +"/User.Contact.DeliveryAddress.Get";//过滤地址
	/** 获取可配送填充地址  **/
	public static final String SUPPORT_ADDRESS_LIST = APP_ADDR_SUPPORT + ADDRESS +"/Support.Address.List.Get";//获取可配送填充地址
	
	/** 领取优惠券**/
	public static final String COUPONS_USER_SET = APP_LDB_API + "/UserCoupon/UserCoupon.Set"; 
	/** 用户优惠券列表  **/
	public static final String GET_USER_COUPON = APP_LDB_API + USERCOUPON +"/UserCouponList.Get";//优惠券
	/** 获取提醒信息 */
	public static final String GET_ALERT_MESS = APP_LDB_API + "/Rebate/Rebate.Mess.Get";
	/** 获取用户账单列表 */
	public static final String GET_USER_LDB = APP_LDB_API + BILL +"/Bill.GetShopUserBillList";
	
	/** 提交订单**/
	public static final String SUBMIT_ORDERS = APP_API + TRADE +"/Order.List.Set";//提交订单
	/** 获取用户信息 **/
	public static final String GET_MY_INFOMATION = APP_API + USERINFO +"/UserInfo.Get";
	/** 保存用户信息 **/
	public static final String SAVE_MY_INFOMATION = APP_API + USERINFO +"/UserInfo.Set";
	/** 提交反馈意见**/
	public static final String SUBMIT_MY_SUGGEST = APP_API + "/Feedback/Feedback.Item.Set";//提交意见
	
	/** 获取消息 **/
	public static final String DISCOVERY_MESSAGE_GET = APP_API + HELPER +"/Helper.Info.Get";
	/** 获取分类提示信息**/
	public static final String CATEGORY_MESSAGE_GET = APP_API + HELPER;
	
	/** 版本更新 **/
	public static final String VERSIONINFO_GET = "https://apihelper.shop.example/VersionInfo/Last.VersionInfo.Get";
	
	/** 消息推送 **/
	public static final String Message_Get = APP_ADDR_MSG+MSG +"/Message.Get";

}
