package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

/**
 * L币
 */
public class LDBBean {

	public int CurrentPage; //页数
	public int TotleRecords; // 总数
	public int TotalPage; //总页数
	public int PageSize; //分页大小
	/**
	 * The paging fields sit directly on this bean rather than in a PageBean. Note the TotleRecords
	 * spelling.
	 */
	public ArrayList<LDBShopUserBills> LDBShopUserBillList;//积分信息列表
	
	public class LDBShopUserBills{
		public String LDBBillId; //流水号
		/**
		 * LDB and RMB come as separate in/out pairs. LDBBalance arrives as a value and is not
		 * computed here.
		 */
		public double LDBIn; //积分收入，
		public double LDBOut;
		public double RMBIn;
		public double RMBOut;
		public double LDBBalance; //积分余额
		public int ActionUserId; //操作用户ID
		public String ActionUserName ; //操作用户名称
		public String CreateTime;//创建时间
		public String Remark; //备注
		public int OwnerType; //拥有者类型
		public int OwnerId; //消费者ID
		public String OwnerName; //拥有者名称
		public int OperationType; //操作类型
		public String OperationTypeName; //操作类型名称
		public String OrderNo; //订单号
		public int OrderType; //订单类型
	}
}
