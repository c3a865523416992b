/*
 * Describes one event tied to a product and SKU, with an EventRule that may hold a limit, a gift
 * package list and a discount. Each rule part missing from the data stays null and each missing
 * int reads as 0, so callers must null-check Limit, Gift and Discount separately before use.
 */
package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

public class ProductEventInfo {

	public int ID;
	public int ProductID;
	public int ShopID;
	public int EventType;

	public int EventLevel;
	public String Name;
	public String StartDate;
	public String EndDate;

	public int EventMode;
	public String LastUpdated;

	public String Desc;
	public int RultType;
	public int SkuID;
	public int SourceproductID;

	public int SourceSkuID;
	public EventRuleInfo EventRule;
	public int LevelRange;

	public class EventRuleInfo {
		public int DeliveryPayed;
		public LimitInfo Limit;
		public GiftInfo Gift;
		public DiscountInfo Discount;
	}

	public class LimitInfo {
		public double LimitCount;
		public double LimitPrice;
	}

	public class GiftInfo {

		public double LimitAmount;
		public String GiftDescription;
		public ArrayList<GiftPackageInfo> GiftPackage;

	}

	public class GiftPackageInfo {
		public int SkuID;
		public double Amount;
		public double Price;
	}

	public class DiscountInfo {

		public double DiscountRage;
		public double DidcountPrice;
		public int CanLoop;
	}
}
