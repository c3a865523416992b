/*
 * Serializable coordinate pair; the no-argument constructor yields 0,0, and the other sets x and
 * y.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

public class LocationXY implements Serializable{
	private static final long serialVersionUID = 3662023319830963945L;
	public double x; // 经度
	public double y; // 纬度
	public LocationXY(){};
	public LocationXY(double x , double y){
		this.x = x;
		this.y = y;
	}
}
