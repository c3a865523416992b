/*
 * Loads the four parts of the home screen and hands each raw reply to IHomeView. Recommended
 * products and hot shops go through NetUtils POST requests, and their callbacks pass
 * responseInfo.result on directly. The two advert slots share getAdData, which runs a plain HTTP
 * GET on a new thread and posts the outcome back through a main-looper Handler. Every request
 * reads the current location from Const.mDefaultAddress, so that must be set before any load
 * method is called.
 */
package com.melvalix.mobileapp.ui.home.presenter.impl;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.HostConst;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.home.view.IHomeView;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 首页数据：请求推荐商品、轮播广告、大优惠广告和热门店铺，在主线程把应答交给 IHomeView
 */
public class HomePresenterImpl {

    /** 广告位：首页轮播 */
    private static final String AD_LOOP = "2001";
    /** 广告位：首页大优惠 */
    private static final String AD_HUGE = "2002";
    /**
     * Shown for every failed request in this presenter, whether it is a network error or an advert
     * reply other than 200.
     */
    private static final String FAIL_MSG = "请求失败，请稍后重试";

    /** 推荐商品的当前页 */
    public int currentPage = 1;
    private IHomeView homeView;
    /**
     * Bound to the main looper, so every Runnable posted from the advert thread runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public HomePresenterImpl(IHomeView homeView) {
        this.homeView = homeView;
    }

    /** 推荐商品（精品推荐频道） */
    public void getRecommendCommodityData() {
        // The body is nested as ChannelId plus ir_SiteProduct_app, which holds Page, SortCondition
        // and QueryCondition as maps.
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> pageJson = new HashMap<>();
        HashMap<String, Object> queryCondition = new HashMap<>();
        HashMap<String, Object> filterDelivery = new HashMap<>();
        HashMap<String, Object> sortCondition = new HashMap<>();
        HashMap<String, Object> ir_SiteProduct_app = new HashMap<>();
        // currentPage is a public field, so the caller changes it before calling again to fetch
        // another page.
        pageJson.put("CurrentPage", currentPage);
        pageJson.put("PageSize", Const.PAGE_SIZE);
        // Delivery filtering uses the district code, while the query area uses a code derived from
        // the city by MmqUtils.getAddressTwoCode.
        filterDelivery.put("FilterAreaCode", Const.mDefaultAddress.District.Code);
        queryCondition.put("AreaCode", MmqUtils.getAddressTwoCode(Const.mDefaultAddress.City));
        queryCondition.put("FilterDelivery", filterDelivery);
        queryCondition.put("Keyword", "");
        queryCondition.put("Product_id", null);
        // Requires Const.loginInfo to be non-null when this runs.
        queryCondition.put("UserControl", Const.loginInfo.getUserControl());
        // Both sort flags are 0, so the server's default order applies.
        sortCondition.put("byPrice", 0);
        sortCondition.put("bySaleAcount", 0);
        ir_SiteProduct_app.put("Page", pageJson);
        ir_SiteProduct_app.put("SortCondition", sortCondition);
        ir_SiteProduct_app.put("QueryCondition", queryCondition);
        params.put("ChannelId", Key.RECOMMEND_CHANNEL_ID);
        params.put("ir_SiteProduct_app", ir_SiteProduct_app);
        NetUtils.postRequest(HostConst.HOME_CHANNEL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                homeView.setRecommendCommodityData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                homeView.showToast(FAIL_MSG);
            }
        });
    }

    /** 轮播广告 */
    public void getLoopData() {
        getAdData(AD_LOOP, true);
    }

    /** 大优惠广告 */
    public void getHugeData() {
        getAdData(AD_HUGE, false);
    }

    /** 热门店铺 */
    public void getHotShopData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> param_irpage = new HashMap<String, Object>();
        // Hot shops always request page 1 with Const.PAGE_SIZE entries.
        param_irpage.put("CurrentPage", 1);
        param_irpage.put("PageSize", Const.PAGE_SIZE);
        // Sends every level of the default address: area, city, district and province codes.
        params.put("AreaCode", Const.mDefaultAddress.Area.Code);
        params.put("CategoryID", 0);
        params.put("CityCode", Const.mDefaultAddress.City.Code);
        params.put("DistinctCode", Const.mDefaultAddress.District.Code);
        params.put("Ispromoted", 0);
        params.put("ProvinceCode", Const.mDefaultAddress.Province.Code);
        params.put("SecureBaseData", MmqUtils.getBaseSecure("获取热门店铺", "获取热门店铺"));
        params.put("ShopName", "");
        params.put("ShopStatus", 1);
        params.put("Type", 1);
        params.put("irPage", param_irpage);
        NetUtils.postRequest(HostConst.HOME_HOT_SHOP, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                homeView.setHotShopData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                homeView.showToast(FAIL_MSG);
            }
        });
    }

    /**
     * 按广告位请求当前城市的广告（同发现页），应答交给轮播或大优惠
     */
    private void getAdData(final String position, final boolean isLoop) {
        // The city code is read on the calling thread before the worker starts, so the worker
        // captures that value and not a later change.
        final String cityCode = MmqUtils.getAddressTwoCode(Const.mDefaultAddress.City);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpURLConnection conn = null;
                try {
                    // HostConst.AD is a format string filled with the slot, the fixed "1" and the
                    // city code, in that order.
                    URL url = new URL(String.format(HostConst.AD, position, "1", cityCode));
                    conn = (HttpURLConnection) url.openConnection();
                    // Only a 5-second read timeout is set. Connecting uses the platform default.
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept-Charset", "utf-8");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.connect();
                    // Any status other than 200 leaves result null, which later becomes the
                    // failure toast.
                    if (conn.getResponseCode() == 200) {
                        result = MmqUtils.isToStr(conn.getInputStream());
                    }
                } catch (Exception e) {
                    // Malformed URLs, I/O errors and timeouts all end here and also leave result
                    // null.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Copied to a final local so the posted Runnable can capture it.
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isLoop decides which view method gets the body: true goes to
                        // setLoopData, false to setHugeData.
                        if (answer == null) {
                            homeView.showToast(FAIL_MSG);
                        } else if (isLoop) {
                            homeView.setLoopData(answer);
                        } else {
                            homeView.setHugeData(answer);
                        }
                    }
                });
            }
        }).start();
    }
}
