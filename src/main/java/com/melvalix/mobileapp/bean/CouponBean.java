package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

/**
 * 优惠券
 */
public class CouponBean {

	public int CurrentPage;//页数
	/**
	 * Spelled TotleRecords here and in LDBBean, but TotalRecord in CouponListBean.Page.
	 */
	public int TotleRecords; //记录数
	public int TotalPage;//总页数
	public int PageSize;//每页数量
	public ArrayList<CouponsBean> UserCouponList;//优惠券列表
	
	public class CouponsBean{
		public String UserCouponId; //用户优惠券id
		public String CouponNo;//编号
		public String CouponType;//优惠券
		public String CouponCondition; //使用条件
		/**
		 * Status is a String, so compare it with "1", not 1. CouponListInfo keeps the codes as an
		 * int.
		 */
		public String Status;//状态 1 可用；2 已用；3 已过期; 4 等待使用
		public String StartTime;//开始时间
		public String EndTime;//结束时间
		public String UseTime;//使用时间
		public String ClaimTime;//领取时间
		public String ShopId;//店铺id
		public double FaceValue; //面值
		public String OwnerId; // 所属者的id
		public String Owner;//所属者名称
		public String ShopName;//商店名称
		public String OrderShowId;//订单id
		public int UseType;//0表示网页优惠券，1表示盟秘信优惠券
	}
}
