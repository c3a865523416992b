/*
 * Holds the full detail of one product as read by Gson, whose default naming matches each public
 * field to a JSON key of the same spelling. Top-level fields cover title, images, category,
 * properties, sale flags and sizes; nested objects carry the owning shop, sale counts, delivery,
 * events, location, sale mode and the SKU list. Every nested type is a Serializable inner class,
 * and Java serialization of an inner object also writes its enclosing ProductDetail.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//商品详情   转Gson对象
public class ProductDetail implements Serializable{
	/**
	 * The fixed version ids here and on each inner class keep serialized copies readable across
	 * edits; changing one makes earlier copies fail to load.
	 */
	private static final long serialVersionUID = 1L;
	public String Title;
	public String LastUpdated;
	
	public String NoticeTitle;
	/**
	 * Owner, Location, Delivery and the other object fields stay null when the JSON omits them,
	 * while int flags such as IsOnsale stay at 0, so 0 cannot be told apart from an absent value.
	 */
	public Owners Owner;
	public ArrayList<String> ProductImageID;
	public ArrayList<String> APPProductImageId;
	public int CategoryID;
	public String DescriptionID;
	public ArrayList<KeyValue> Property;
	public int ID;
	public int ProductControl;
	public ArrayList<KeyValue> SaleProperty;
	public int IsOnsale;
	public ArrayList<EventDefinitions> EventDefinition;
	public Locations Location;
	public List<KeyValue> KeyProperty;
	public List<String> SupportAreaCode;
	public int IsDelivery;
	public Deliverys Delivery;
	public int IsEventRevision;
	public ArrayList<Integer> FolderID;
	public int IsShowcase;
	public SalePoints SalePoint;
	public float ItemWeight;
	public float ItemSize;
	public int PackageSize;  
	public String Seoword;
	public int HasInvoice;
	public int HasWarranty;
	public int IsViolation;
	
	public SaleModes SaleMode;
	public List<PRO_SKU> Sku;
	public SaleCounts SaleCount;
	public String TemplateID;   //达达模板ID
	public ProductDictionary ProductDictionary;
	
	/**
	 * Declares no fields, so Gson builds an empty object here and drops whatever keys the JSON
	 * holds under it.
	 */
	public class ProductDictionary implements Serializable{
		private static final long serialVersionUID = 1156122699201916928L;
		
	}
	
	public class Owners implements Serializable{
		private static final long serialVersionUID = 8081113724727758009L;
		
		public int ShopID;
		public String ShopName;
		public String ShopBulletin;
		public double Moq;
		public int MoqType;
		public int ShopType;
		public String ShopImageID;
		public double DeliveryFee;
	}
	
	public class SaleCounts implements Serializable{
		private static final long serialVersionUID = 8401581760489781L;
		
		public int Favorate;
		public float SaleAmount;
		public float LockAmount;
		public int GoodRate;
		public int BadRate;
	}
	
	/**
	 * Each SKU keeps several prices side by side (reference, base, market, WXPrice and APPPrice)
	 * plus points fields; the three limit ints read as 0 when missing.
	 */
	public class PRO_SKU implements Serializable{
		private static final long serialVersionUID = -8988611670562114984L;
		
		public String Name;
		public int ID;                   //SKU ID  商品列表中  取的就是这个参数
		public double ReferencePrice;
		public double Price;
		public float Amount;
		public double LockLdb;
		public int ActionUserID;
		public String LastUpdated;
		public List<KeyValue> Property;
		public String Barcode;
		public String OutCode;
		public boolean IsShowLdb;
		public double MarketPrice;
		public double WXPrice;
		public double APPPrice;
		public double LdbOutTotle;   //微信支付积分抵用——商家设置  
		public int LdbUseType;   //积分抵用方式  0 为不抵用  1为优惠券抵用   2为现金抵用
		public double SurplusLdb;   //剩余积分
		public double LdbUse;  //部分抵用积分值——客户端设置的参数
		public double Ldbout;  //积分抵用金额
		public int limitType;
		public int limitupper;
		public int limitlower;
	}
	
	public class Deliverys implements Serializable{
		private static final long serialVersionUID = 7787839594159543711L;
		
		public int deliverypayer;
		public String deliverytemplateID;
	}
	
	public class EventDefinitions implements Serializable{
		private static final long serialVersionUID = 5509064432704682246L;
		
		public int EventID;
		public String EventName;
		public String StartTime;
		public String EndTime;
		public AuctionLimits AuctionLimit;
		public int RelationProductID;
		public int IsUsingDiscountPrice;/*	"IsUsingDiscountPrice":1,//1使用折扣价,0:使用商品价格	*/
		
		/**
		 * All three limits are floats, so fractional values are accepted.
		 */
		public class AuctionLimits implements Serializable{
			private static final long serialVersionUID = -7719785592144527423L;
			
			public float LimitPerUser;
			public float LimitPerUserDaily;
			public float LimitPerOrder;
		}
	}
	
	public class Locations implements Serializable{
		private static final long serialVersionUID = 5486638639508798827L;
		
		public String Province;
		public String City;
		public String Distinct;
		public String Area;
		public LocationXY XY;
	}
	
	public class SaleModes implements Serializable{
		private static final long serialVersionUID = -8893086878167712447L;
		
		public int Mode;
		public float IncrementPrice;
	}
	
	/**
	 * Like ProductDictionary, has no fields, so any JSON content under SalePoint is dropped.
	 */
	public class SalePoints implements Serializable{
		private static final long serialVersionUID = 7035712628802766345L;
		
	}
}
