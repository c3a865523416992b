/*
 * Wraps an OrderDetailBean with its status log entries and a block of request metadata as one
 * object; unlike OrderDetailBean, none of these types implement Serializable.
 */
package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

public class OrderItemDetailBean {

	public OrderDetailBean OrderDetail;

	public ArrayList<LogBean> Log;

	public SecureDataBean SecureData;

	public class LogBean {
		public String ActionTime;

		public String InfoSource;
		public int OrderSDtatus;

		public String ActionUser;

	}

	public class SecureDataBean {
		public String ActionUserDescription;

		public String UserAction;
		public String ActionUserID;
		public String FromClientIp;
		public String AppGuid;
		public String Token;
	}

}
