/*
 * Has the same set of fields as LocationBean but is a separate type, with the detail field named
 * LocationDetail instead of locationdetail.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

/**
 * 个人信息里的地址信息
 */
public class LocationBean2 implements Serializable {

	private static final long serialVersionUID = -5388197202248573676L;

	public ZoneAddressBean Area;
	public ZoneAddressBean City;
	public LocationXY xy;
	public String zip;
	public String LocationDetail;
	public ZoneAddressBean Province;
	public ZoneAddressBean District;
}
