/*
 * Integer codes for the kinds of contact detail a user record can carry, numbered 1 to 6.
 */
package com.melvalix.mobileapp.global;

public class UserInfoAbout {
	/*
	 *    1	手机
		2	电子邮箱
		3	固定电话
		4	QQ
		5  区号
		6	分机号码
	 * */

	public static final int MOBILE = 1;
	public static final int EMAIL = 2;
	public static final int LANDLINE = 3;
	public static final int QQ = 4;
	public static final int AREANUMBER = 5;
	public static final int EXTENSIONNUMBER = 6;
	
	
	
}
