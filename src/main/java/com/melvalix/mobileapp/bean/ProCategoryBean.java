/*
 * A category list entry with a numeric id, a name and a sort position.
 */
package com.melvalix.mobileapp.bean;

//商品目录list的 bean
public class ProCategoryBean {
	public int ValueID;
	public String ValueName;
	public int SortOrder;
}
