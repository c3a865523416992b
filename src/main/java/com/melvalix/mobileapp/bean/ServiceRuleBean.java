/*
 * One service rule entry: a type, a title and a mobile body text.
 */
package com.melvalix.mobileapp.bean;

//服务规则数据 Bean
public class ServiceRuleBean {  
	public String Type;
	public String Title;
	public String Message_Mobile_Body;
}
