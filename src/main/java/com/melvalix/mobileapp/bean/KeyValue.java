/*
 * Serializable string pair; the no-argument constructor leaves both fields null, and the
 * two-argument one sets them.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

/**
 * 用来表示key-value的一个实体
 */
public class KeyValue implements Serializable{
	private static final long serialVersionUID = 7834212300886940029L;
	public String Key;//键
	public String Value;//值
	public KeyValue(){};
	public KeyValue(String key, String value){
		this.Key = key;
		this.Value = value;
	}
}
