/*
 * Models a purchase-cart payload: a list of per-shop orders plus account-wide first-order fees,
 * the L-coin wallet and the review level. Each shop order carries its shop info, totals, a product
 * list and coupon info; each product links to its SKU, its event discount and its gift data, and
 * gifts hold further product lists. Each nested type implements Serializable with its own
 * serialVersionUID. Every nested type except StayEvent is an inner class and needs an enclosing
 * CartShopListData instance.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 采购车
 */
public class CartShopListData implements Serializable{

	/**
	 * The stream version is fixed; changing it makes instances serialized under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1562681556602844003L;
	public List<CartShopData> OrderList;
	/**
	 * A value of 0, the int default, matches neither of the two listed codes.
	 */
	public int IsOrderFirst;// 1，可以首单；2,不可以首单
	public double UserOrderFirstFee;// 首单费
	public double UserOrderFirstFeeOnline;// 线上支付首单费
	public double UserLDBWallert;//用户L币
	public boolean IsShowLDB;//是否显示L币信息
	public int UserControl;//审核级别：0,不审核；1，商家审，2，管理员审核

	/**
	 * Serializing a CartShopData also writes its enclosing CartShopListData, because an inner
	 * class keeps a hidden reference to its outer instance.
	 */
	public class CartShopData implements Serializable {
		private static final long serialVersionUID = 6991161653348491097L;
		public ShopInfo shopInfo;
		/**
		 * Selection uses 1 and 2, not 0 and 1, so a default-constructed value of 0 matches neither
		 * state.
		 */
		public int Checked;// 1,选中;2,不选中
		public int orderBuyAmount;
		public double orderTotal;
		public double orderFreight;// 商店总运费
		public double orderFavorable;// 商店总优惠
		public double orderTotalLDB;// 商店总L币
		public double orderTotalUseLDB;// 商店总支付时L币
		public double orderGiftLDB;// 商店总赠送L币
		public double orderAdjustLDB;// 商店总调整时L币
		public double orderFirstFee;
		public double orderFirstFeeOnline;
		public List<ProductInfo> listProductInfo;
		public CouponInfo CouponInfo; //优惠券
	}

	public class ShopInfo implements Serializable {
		private static final long serialVersionUID = 2294890416235210083L;
		public String shopName;
		public int shopId;
		public int eventId;//商店事件ID
		public int MoqType;// 起订类型(1,最小起订额 2，最小起订量）
		public double Moq;// 最小起订额|最小起订量
		public double DeliveryFee;// 起送
		public List<StayEvent> StayEvent;//商店事件名称
		public ProductEventInfo shopEventInfo;// 店铺赠品信息
	}

	/**
	 * Static, unlike its siblings, so it can be created and serialized without an outer
	 * CartShopListData; ShopInfo and ProductInfo both hold lists of it.
	 */
	public static class StayEvent implements Serializable{
		private static final long serialVersionUID = 8164733201156131289L;
		public String EventName;//事件名称
		public int EventID;// 事件ID
		public String StartTime;// 开始时间
		public String EndTime;// 结束时间
		public int RelationProductID;// 相关ProductId
		public AuctionRule AuctionRule;//拍卖
		public AuctionLimit AuctionLimit;//拍卖限制
		public int IsUsingDiscountPrice;//是否使用拍卖折扣
	}
	
	/***
	 * 拍卖规则
	 *
	 */
	public class AuctionRule implements Serializable{
		private static final long serialVersionUID = 3517516274307374006L;
		public int CanAddtoCart;//是否强制设置
		public int PaymentTimeoutMinute;//支付超时
	}
	
	/**
	 * 拍卖限制
	 *
	 */
	public class AuctionLimit implements Serializable{
		private static final long serialVersionUID = 168262670935449134L;
		public double LimitPerUser;//每人限购数
		public double LimitPerOrder;//每单限购数
		public double LimitPerUserDaily;//每人每天限购数
	}

	public class ProductInfo implements Serializable {
		private static final long serialVersionUID = 3045227949463423710L;
		public int productId;
		public int CategoryId;// 商品首页分类
		public double favorablePrice;// sku优惠价格
		public double freightPrice;// sku最小运费
		public double TotalLDB;// 商品总L币
		public double TotalUseLDB;// 商品总支付时L币
		public String productName;// 商品标题
		public int buyAmount;// 购买量
		public double Total;// 商品总计
		public ProductEventInfo productEventInfo;// 商品事件优惠
		public SkuInfo skuInfo;// 商品SKU
		public String imageGuid;// 商品缩略图
		public LogisticsInfo logisticsInfo;// 商品物流信息
		public int State;// 商品状态（默认0 正常，1下架，2删除）
		public int Checked;// 商品是否选中标记
		public int IsChange; // 商品是否更改了数量
		public List<StayEvent> StayEvent;
	}

	public class SkuInfo implements Serializable {
		private static final long serialVersionUID = -7742215438795582362L;
		public int skuId;
		public double unitPrice;// 单价
		public String skuTitle;// sku标题
		public int Inventory;// 库存
		public int Limitupper;// 每单限购
		public int Limitlower;// 至少起订
		public int Limittype;// 是否限购
		public double SurplusLdb;// 剩余库存L币
		public double LdbUse;// 积分比率
		public int LdbUseType;// 最大可得积分类型
		public double Ldbout;// 退货积分，0全部退货，-1不退
		public boolean IsShowLdb;// 是否显示积分
	}
	
	public class LogisticsInfo implements Serializable {

		private static final long serialVersionUID = -6984722111761250394L;
		
	}
	
	public class ProductEventInfo implements Serializable {
		private static final long serialVersionUID = 3412772082358358475L;
		public int eventId;
		public double discountRate;// 折扣价
		public int _type;// 0普通优惠，1满赠2优惠券 
		public GiftEntity giftEntity;
		public double giftLDB;// 赠送积分
		public double discountPrice;//拍卖折扣价格
		public int canChoose;//是否是拍卖二击一赠产品，1能 0不能
		public GiftVirtual giftVirtual;//拍卖赠虚拟卡
	}
	
	public class GiftVirtual implements Serializable{
		private static final long serialVersionUID = -5896917815665289038L;
		public String Title;//拍卖赠虚拟卡name
		public int Amount;//拍卖赠虚拟卡数
	}

	public class GiftEntity implements Serializable {

		private static final long serialVersionUID = 3890602986551982950L;
		/**
		 * The nesting is recursive: ProductInfo points to ProductEventInfo, which points here, and
		 * this holds more ProductInfo, so gift products can carry gifts of their own.
		 */
		public List<ProductInfo> listProductInfo;
	}

	public class CouponInfo implements Serializable{
		
		private static final long serialVersionUID = 5604301551203015570L;
		/**
		 * Reuses the top-level CouponListInfo instead of a nested type.
		 */
		public List<CouponListInfo> listCouponInfo;
		public String usercouponId;
	}


}
