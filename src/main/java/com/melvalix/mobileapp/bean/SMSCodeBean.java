/*
 * Keeps one SMS code in a static field shared across the whole process; each set replaces it, and
 * it is null until first set.
 */
package com.melvalix.mobileapp.bean;

//发送验证码的客户端  并返回给服务器
public class SMSCodeBean {
			private static String SMScode;

		
			public static String getSMScode() {
				return SMScode;
			}

			public static void setSMScode(String sMScode) {
				SMScode = sMScode;
			}
}
