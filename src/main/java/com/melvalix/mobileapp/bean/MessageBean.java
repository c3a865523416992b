/*
 * Serializable page of user messages: paging counters plus a list of entries. Messages starts
 * null, not empty, so readers must check it before iterating.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageBean implements Serializable {

	/**
	 * Fixed at 1L; changing it breaks reading instances written with this value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 当前页
	 */
	public int CurrentPage;

	/**
	 * 总页数
	 */
	public int TotalPage;

	/**
	 * 消息集合
	 */
	public ArrayList<MessageList> Messages = null;

	/**
	 * 总记录数
	 */
	public int TotalRecords;

	/**
	 * Inner class, so serializing an entry also writes its enclosing MessageBean through the
	 * hidden outer reference.
	 */
	public class MessageList implements Serializable {

		private static final long serialVersionUID = 1L;
		
		/**
		 * 用户id
		 */
		public String UID;

		/**
		 * 内容
		 */
		public String content;

		/**
		 * 发送人
		 */
		public String sender;

		/**
		 * 创建时间
		 */
		public String createtime;

		/**
		 * 是否系统消息 1.是 0.否
		 */
		public int IsSystem;

		/**
		 * 是否查看 1.是 0.否
		 */
		public int IsView;

		/**
		 * 消息接受者Id
		 */
		public int ReceiveId;

		/**
		 * 消息接受者
		 */
		public String Receiver;

		/**
		 * 主题
		 */
		public String subject;

	}
}
