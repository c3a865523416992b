/*
 * Callbacks the home screen implements. The presenter passes each reply as raw JSON text, and the
 * view converts it into the bean named on each method.
 */
package com.melvalix.mobileapp.ui.home.view;

/**
 * 首页视图：HomePresenterImpl 把请求到的数据（应答原文）交给这里显示
 */
public interface IHomeView {

    /** 拨打电话 */
    void showDailDialog(String num);

    /**
     * Used by the presenter to report a failed request.
     */
    void showToast(String msg);

    /** 轮播广告（AdvertBean） */
    void setLoopData(String json);

    /** 大优惠广告（AdvertBean） */
    void setHugeData(String json);

    /** 热门店铺（HotShopBean） */
    void setHotShopData(String json);

    /** 推荐商品（ChannelInfoBean） */
    void setRecommendCommodityData(String json);
}
