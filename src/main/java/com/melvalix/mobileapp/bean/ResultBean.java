package com.melvalix.mobileapp.bean;

//关联商品 接口的取 Bool值
public class ResultBean {
	/**
	 * Same shape as OrderNumbersBean.Result, but a separate top-level type.
	 */
	public boolean Result;
	public String ResultMessage;
}
