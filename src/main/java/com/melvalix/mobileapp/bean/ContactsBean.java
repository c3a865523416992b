package com.melvalix.mobileapp.bean;

import java.io.Serializable;

/**
 * 用来表示联系方式
 */
public class ContactsBean implements Serializable{
	private static final long serialVersionUID = 1690667373405497029L;
	/**
	 * Codes run from 1 to 8. An unset 0 matches none of them.
	 */
	public int type;//(1 电话 2 手机 3 传真 4邮箱 5 qq 6 微信号 7旺旺 8 其他)
	public String keystring;
	public int ischecked; //是否选中，（0, 1,可以不用传过来，已经通过别的方式保存好）
}
