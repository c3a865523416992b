/*
 * Serializable structured location: coordinates, four administrative zone levels, a free-text
 * detail line and a postal code.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

/**
 * 位置信息
 */
public class LocationBean implements Serializable{
	private static final long serialVersionUID = -1708481848631658608L;
	public LocationXY xy; // 经纬度
	public ZoneAddressBean Province;
	public ZoneAddressBean City;
	public ZoneAddressBean District;
	public ZoneAddressBean Area;
	public String locationdetail; // 详细地址
	public String zip; // 邮编
}
