/*
 * One page of product list results: Item holds the products and Page the paging counters. Each
 * item nests its owner, category, delivery, SKUs and events.
 */
package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

public class ProductList {

	public ArrayList<ItemBean> Item;
	public PageBean Page;
	
	/**
	 * Many numeric-looking values here, such as ItemWeight, HasInvoice and IsEventRevision, are
	 * Strings while ID is a long, so callers must parse them before doing arithmetic.
	 */
	public class ItemBean{
		public String ItemWeight;
		public String NoticeTitle;
		public float PackageSize;
		public String Title;
		public String APPProductImage;
		public ArrayList<String> SupportArea;
		public OwnerBean Owner;
		public String HasWarranty;
		public long ID;
		public String IsEventRevision;
		public String ProductImage;
		public String HasInvoice;
		public ArrayList<SKUBean> SKU;
		public String ItemSize;
		public CategoryBean Category;
		public Delivery Delivery;
		public ArrayList<ProductEventBean> ProductEvent;
	}
	public class ProductEventBean{
		public String EndTime;
		public String RelationProductID;
		public String EventID;
		public String CanAddToCart;
		public AuctionLimitBean AuctionLimit;
		public String EventName;
		public String StartTime;
	}
	public class CategoryBean{
		public String ID;
		public String Name;
	}
	public class AuctionLimitBean{
		public String LimitPerUser;
		public String LimitPerUserDaily;
		public String LimitPerOrder;
	}
	public class SaleMode{
		public String Mode;
		public String IncrementPrice;
	}
	/**
	 * Unlike the top-level SKUBean, SkuID and Amount are Strings here, while the prices stay
	 * doubles.
	 */
	public class SKUBean{
		public String Amount;
		public String SkuID;
		public String SkuName;
		public double ReferencePrice;
		public double Ldbout;
		public double SurplusLdb;
		public double Price;
		public double WXPrice;
		public double APPPrice;
		public boolean IsShowLdb;
	}
	public class OwnerBean{
		public String Name;
		public String ShopID;
	}
	
}
