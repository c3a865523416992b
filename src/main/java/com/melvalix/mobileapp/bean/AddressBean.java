/*
 * Holds one region entry (a province, city or district) as read from the address service: its
 * name, code, short name, group, parent code and a pair of coordinates. Only the name, code and
 * abbreviation can be read back through getters. The group, parent code and coordinates have
 * setters only.
 */
package com.melvalix.mobileapp.bean;

/**
 * 地区信息（省、市、区县），由 /Address/Address.Get?parentid= 返回
 */
public class AddressBean {

    private String Name;          // 名称
    private String Code;          // 编码
    private String Abbreviation;  // 简称
    private String Group;         // 分组
    private String Parentid;      // 上级编码
    private double X;             // 经度
    private double Y;             // 纬度

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getAbbreviation() {
        return Abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        Abbreviation = abbreviation;
    }

    public void setGroup(String group) {
        Group = group;
    }

    public void setParentid(String parentid) {
        Parentid = parentid;
    }

    public void setX(double x) {
        X = x;
    }

    public void setY(double y) {
        Y = y;
    }
}
