package com.melvalix.mobileapp.bean;

//进行用户注册时 返回的结果  JSON 转换的Bean
public class RegistResult {

	public String ErrorMess;
	public String ObjectMess;
	/**
	 * MessType is an int code carried next to the two message strings; this class does not
	 * interpret it.
	 */
	public int MessType;
}
