/*
 * One region entry with name, code and abbreviation, Serializable under a fixed version id.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

//存储地址信息数据的Bean
public class ZoneAddressBean implements Serializable {

	private static final long serialVersionUID = 4779080812405478371L;
	
	public String Name;
	public String Code;
	public String Abbreviation;
}
