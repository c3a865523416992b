/*
 * Paging counters: page size, record and page totals and the current page.
 */
package com.melvalix.mobileapp.bean;

public class PageBean {

	public int PageSize;
	public int TotalRecord;
	public int TotalPage;
	public int CurrentPage;

}
