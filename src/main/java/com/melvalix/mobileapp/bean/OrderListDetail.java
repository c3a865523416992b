/*
 * One page of an order list: the orders on it plus the current page, page count and record total.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListDetail implements Serializable{

	public static final long serialVersionUID = 1L;

	public int CurrentPage;
	public ArrayList<OrderDetailBean> OrderList;
	public int TotalPage;
	public int TotalRecords;


}
