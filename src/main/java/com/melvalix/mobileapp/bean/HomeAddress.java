/*
 * Holds only the name of one city in the home-page city filter.
 */
package com.melvalix.mobileapp.bean;

/**
 * 首页城市筛选中的城市
 */
public class HomeAddress {

    private String Name;  // 城市名称

    public String getName() {
        return Name;
    }
}
