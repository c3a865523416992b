/*
 * A product's spec text paired with its string ID.
 */
package com.melvalix.mobileapp.bean;

//商品规格参数
public class Product_Info_Description {
  public String SpecialDescription;
  public String ID;
  
}
