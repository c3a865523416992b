/*
 * Holds one order as parsed data: buyer and shop identity, status codes, money totals and fee
 * changes, and nested lists of ordered SKUs, gifts, combined bundles, memos and adjustments. Gifts
 * and SKUs extend CombineItemBean, so they carry the same product, SKU, price and amount fields as
 * bundle members. Every nested type is a non-static inner class, so creating one in code needs an
 * enclosing OrderDetailBean instance.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or renaming a field makes earlier serialized copies fail to load.
 */
public class OrderDetailBean implements Serializable {

	public List<Gift> gift;

	public ArrayList<AdjustFeeBean> AdjustFeeDetail;
	public String ContactName;
	public String CreateTime;
	public List<MemoBean> Memo;
	public String Operator;
	public int OrderFlowStatus;
	public int OrderID;
	public int OrderSource;
	public String OrderTotalID;
	public String OrderUseLDB;
	public List<OrderSKUBean> SKU;
	public String ShopName;
	public int UserID;
	public String UserName;
	public double AdjustFee;
	public int IsTurnOrder;
	public int OrderCashStatus;
	public String paymenttimeout;
	public String deliverytimeout;
	public String confirmtimeout;
	public double TotalPrice;
	public double AdjustLDB;
	public int IsStrikeChanged;
	public int IsDeliveryFeeChanged;

	public double CodFee;
	public double DeliveryFee;
	public float SubsidyFee;
	public int PayMode;
	public String LogTime;
	public int PayMathod;

	public int ShopId;
	public int OperatorId;

	public double SKULDB;
	public double StrikePrice;
	public double GiftLDB;
	public List<ContactsBean> ContactWay;
	public LocationBean location;
	public List<CombineBean> Combine;
	public String TradeCode;

	public String OrderShowID;

	public class MemoBean implements Serializable {
		public String CreatedTime;
		public int MemoSource;
		public String ActionUser;
		public String Memo;

	}

	public class Gift extends CombineItemBean {

		public String GiftDescription;
		public int GiftSource;
		public double TotalPrice;

	}

	public class CombineBean implements Serializable {
		public float Deliveryfee;
		public double Amount;
		public double CombinePrice;
		public double TotalPrice;
		public List<CombineItem> CombineItemList;

	}

	/**
	 * Sits one level inside CombineBean, whose CombineItemList holds these, and each of these
	 * holds its own list of plain item beans.
	 */
	public class CombineItem implements Serializable {
		public float Amount;
		public double TotalPrice;
		public double CombinePrice;
		public double DeliveryFee;
		public List<CombineItemBean> CombineItemList;

	}

	/**
	 * Inherits amount, price, product and SKU ids from CombineItemBean; SkuAdjust lists fee
	 * changes for this SKU alone, apart from the order-wide AdjustFeeDetail.
	 */
	public class OrderSKUBean extends CombineItemBean {

		public int PushMessType;

		public double ReferencePrice;
		public ArrayList<AdjustFeeBean> SkuAdjust;
		public double TotalPrice;

		public double Ldbtotal;
		public double Ldbout;
		public int CategoryId;
		public double Deliveryfee;

	}

	public class CombineItemBean implements Serializable {
		public float Amount;
		public String Image;
		public int ProductId;
		public String ProductName;
		public String SkuName;
		public int SkuID;
		public double Price;
		public int TradeRevisionId;
	}

	public class AdjustFeeBean implements Serializable {
		public double adjustfee;
		public float adjusttype;
	}

}
