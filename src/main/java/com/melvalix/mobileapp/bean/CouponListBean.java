package com.melvalix.mobileapp.bean;

import java.util.List;

/**
 * 优惠券
 * 
 */
public class CouponListBean {
	public List<CouponItem> Item;
	/**
	 * Page is this bean's own inner class, not PageBean. Its total field is TotalRecord.
	 */
	public Page page;

	public class CouponItem {
		public String _ID; // ID
		public String Title; // 标题
		public String CreateTime; // 创建时间
		public int ShopId; // 店员Id
		public String ShopName; // 店员名称
		public int Surplus; // 剩余数量
		// 优惠卷状态 0-预审，1-待开始，2-领取中，3-兑换中，4-已过期，5-人工失效，6-待审核，7-等待领券
		public int Status; // 状态
		public String EndTime; // 领券结束时间
		public String Creater; // 创建人名称
		public String CouponStyle; // 优惠券样式
		public double CouponCondition; // 满减条件
		public double FaceValue; // 优惠券面值
		public int Couponper; // 领券上限
		public int CouponType; // 优惠券类型
		public int CouponTotal; // 优惠券总量
		public int UseType; // 抵扣类型
		public int CreaterId; // 创建人id
		/**
		 * Kept apart from Status, and nothing here ties the two together.
		 */
		public boolean Disabled; // 优惠券状态,如果为true表示优惠券失效
		public List<Integer> ProductLimit; // 用于显示商品限制
		public String StartTime; // 生效时间

	}

	public class Page {
		public int TotalRecord; // 总记录数
		public int CurrentPage; // 当前页
		public int PageSize; // 页数大小
		public int TotalPage; // 总页数
	}
}
