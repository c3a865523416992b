/*
 * Shows one shop's page: a list of the shop's products under a header holding the shop icon, name
 * and description taken from the launching Intent, a strip of claimable coupons and an ad
 * carousel. onCreate binds the header first and then starts three independent POST requests whose
 * callbacks each fill their own part of the header or list. Paging state is shared by the list's
 * refresh and load-more listener and loadProList: currentPage, isClearAdapter and hasMore. The ad
 * click handlers read carouselFigureBean as setLoopData left it, and read the index field that
 * hasString sets just before. Tapping a coupon posts a claim and then reloads the coupon list into
 * the same adapter.
 */
package com.melvalix.mobileapp.ui.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bingoogolapple.refreshlayout.widget.ZListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.CarouselFigureBean;
import com.melvalix.mobileapp.bean.CouponListBean;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.home.ShopHugeBenefitActionActivity;
import com.melvalix.mobileapp.ui.view.HorizontalListView;
import com.melvalix.mobileapp.ui.view.LoopViewPager;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类别说明：店铺详情界面
 */
public class ShopInfoActivity extends BaseActivity{
    
    /**
     * Held so the anonymous callbacks below can pass the activity where a Context is needed.
     */
    private Context context = this;
    private String TAG = ShopInfoActivity.class.getSimpleName();
    
    private ImageView iv_category_shop_icon;    //店铺头像
    private TextView tv_category_shop_name;     //店铺名称
    private TextView tv_category_shop_distruction;   //店铺简介
    private LinearLayout ll_category_coupon;      //贴心优惠卷
    private HorizontalListView hlv_category_shop_coupon;
    private LoopViewPager lvp_shopinfo_images;  //轮播图
    
    private View headView;
    
    @ViewInject(R.id.zlv_shopinfo_listview)
    private ZListView zlv_shopinfo_listview;
    private ShopInfoAdapter shopInfoAdapter;
    private ShopInfoCauroselFigureAdapter cauroselFigureAdapter;
    
    private ArrayList<View> dotLists;
    private CouponAdapter couponAdapter;
    
    /**
     * Replaced in onCreate by the "SHOPID" extra, which reads -1 when the extra is absent. It is
     * sent as the shop filter in the coupon, product and carousel requests.
     */
    private int shopID = 0;
    /**
     * Last product page parsed by loadProList; only its Item list and Page.TotalPage are used.
     */
    private ProductList shopProductList;
    
    /**
     * Replaced whole by each non-empty coupon response. CouponAdapter reads this field directly,
     * so a new list plus notifyDataSetChanged is enough to redraw the strip.
     */
    private List<CouponListBean.CouponItem> couponList;
    /**
     * Position of the last match found by hasString. The ad click handlers read index+1 and
     * index+2 right after a hasString call that matched, so nothing may call hasString in between.
     */
    private int index;
    /**
     * Last parsed carousel response, with disabled ads already removed, so the click positions
     * line up with the pages shown.
     */
    private CarouselFigureBean carouselFigureBean;
    /**
     * One-based product page number sent as CurrentPage: reset to 1 on pull-to-refresh, increased
     * by one on each load-more that hasMore allows.
     */
    public int currentPage = 1;
    
    /**
     * Container for both the pager and the single-image view; hidden when no enabled ad remains.
     */
    private FrameLayout fl_scrollview;
    /**
     * Shown instead of the pager when exactly one enabled ad remains; its click handler always
     * routes the first ad.
     */
    private ImageView img_shop_view_pager;
    private LinearLayout ll_group_indicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseTitleProSearchShopVisible();
        // The body must be injected before initListViewAndHead, because @ViewInject binds
        // zlv_shopinfo_listview, which that method configures at once.
        View view = inflater.inflate(R.layout.activity_category_shop_info, null);
        ViewUtils.inject(this, view);
        addBodyView(view);
        Intent intent = getIntent();
        shopID = intent.getIntExtra("SHOPID", -1);
        // Must run before the three requests: it finds the header views that initCoupon and
        // initCarouselFigure attach listeners to synchronously, and that their callbacks later
        // fill.
        initListViewAndHead(intent);
        initCoupon();
        initShopProducts();
        initCarouselFigure();//获取轮播图
    }

    /**
     * 方法说明:获取轮播图Api
     */
    private void initCarouselFigure() {
        // Asks for up to 10 ads (TopNumber) at ad position 1 for this shop; the response goes to
        // setLoopData.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("ADPosition", 1);
        hashMap.put("SecureBaseData",MmqUtils.getBaseSecure("获取数据", "获取店铺轮播图数据"));
        hashMap.put("ShopID", shopID); 
        hashMap.put("TopNumber", 10);
        NetUtils.postRequest("https://apiuser.store.example/ShopAD/ShopAD.Info.GetShopADList", hashMap, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
              
                // A null body only shows a failure toast, which leaves the carousel views in their
                // layout state.
                if (responseInfo.result == null){
                    ToastUtils.showToastShort(context, "请求失败");
                }else {
                    setLoopData(responseInfo.result);
                }
            }
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showToastLong(context, "请求失败");
                
            }
        });
        
        //设置轮播图Item单击监听事件
        lvp_shopinfo_images.setPagerClickCallBack(new LoopViewPager.PagerClickCallBack() {
            
            @Override
            public void pagerClick(int postion) {
                // Routes by ADUrlType: 2 sets the home tab to "category" and closes every activity
                // but home; 3 opens product detail with ADUrl as the id; 4 opens a product list
                // with ADUrl. Any other type is handled by splitting ADUrl.
                if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrlType == 2){
                    Const.changeTab = "category";
                    MmqUtils.finishAllButHome();
                }else if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrlType == 3){
                    MmqUtils.toProductDetail(context, carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrl);
                }else if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrlType == 4){
                    MmqUtils.toProList(context, "product", "0", carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrl);
                }
                else{
                    // Path routing. For "a/products/123" the last segment "123" is the product id.
                    // For "a/searchs/5/7" hasString sets index to 1, the guard 1+2<4 holds, and
                    // strs[3]="7" and strs[2]="5" are passed to toProList. Anything else opens the
                    // activity page with the full URL.
                    String [] strs = carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrl.split("/");
                    if(hasString(strs,"products")) {
                        //商品详情
                        MmqUtils.toProductDetail(context, strs[strs.length-1]);
                    } else if(hasString(strs,"searchs") && index+2<strs.length) {
                        //商品类别
                        MmqUtils.toProList(context, "product", strs[index+2], strs[index+1]);
                    }else{//其他打开活动页面
                        // CLEAR_TOP reuses an existing ShopHugeBenefitActionActivity in the back
                        // stack and removes the activities above it; the page to load goes in the
                        // "URL" extra.
                        Intent intent_common = new Intent();  
                        intent_common.setClass(context, ShopHugeBenefitActionActivity.class);
                        intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent_common.putExtra("URL", carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(postion).ADUrl);
                        startActivity(intent_common);
                    }
                }
            }
        });
        // Same routing as the pager callback, fixed to the first ad, because this image is shown
        // only when setLoopData leaves a single ad.
        img_shop_view_pager.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrlType == 2){
                    Const.changeTab = "category";
                    MmqUtils.finishAllButHome();
                }else if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrlType == 3){
                    MmqUtils.toProductDetail(context, carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrl);
                }else if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrlType == 4){
                    MmqUtils.toProList(context, "product", "0", carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrl);
                }
                else{
                    String [] strs = carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrl.split("/");
                    if(hasString(strs,"products")) {
                        //商品详情
                        MmqUtils.toProductDetail(context, strs[strs.length-1]);
                    } else if(hasString(strs,"searchs") && index+2<strs.length) {
                        //商品类别
                        MmqUtils.toProList(context, "product", strs[index+2], strs[index+1]);
                    }else{//其他打开活动页面
                    Intent intent_common = new Intent();  
                    intent_common.setClass(context, ShopHugeBenefitActionActivity.class);
                    intent_common.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent_common.putExtra("URL", carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ADUrl);
                    startActivity(intent_common);
                    }
                }
            }
        });
    
    }
    /**
     * Linear scan for the first element that is a String equal to one. The length check is only a
     * cheap filter before equals. On a match it stores the position in the index field as a side
     * effect; with no match, an empty array included, it returns false and leaves index unchanged.
     */
    private <T> boolean hasString(T[] arr, String one) {
        int lengthReferenceOne = one.length();
        boolean existInArray = false;
        for(int i = 0; i < arr.length; i++) {
            T str = arr[i];
            if (str instanceof String){
              if(((String)str).length() == lengthReferenceOne){
                  if( ((String) str).equals(one)){
                      existInArray = true;
                      index = i;
                      break;
                  }
              }}
        }
        return existInArray;
    }

    /**
     * 方法说明:初始化ListView和头View
     * 
     * @param intent 带有店铺信息的Intent
     */
    private void initListViewAndHead(Intent intent) {
        // The header is inflated on its own and added to the list with addHeaderView, so all of
        // its child views are looked up inside headView.
        headView = inflater.inflate(R.layout.activity_category_shop_info_header, null);
        
        iv_category_shop_icon = (ImageView) headView.findViewById(R.id.iv_category_shop_icon);
        tv_category_shop_name = (TextView) headView.findViewById(R.id.tv_category_shop_name);
        tv_category_shop_distruction = (TextView) headView.findViewById(R.id.tv_category_shop_distruction);
        ll_category_coupon = (LinearLayout) headView.findViewById(R.id.ll_category_coupon);
        hlv_category_shop_coupon = (HorizontalListView) headView.findViewById(R.id.hlv_category_shop_coupon);
        lvp_shopinfo_images = (LoopViewPager) headView.findViewById(R.id.lvp_shopinfo_images);
        
        fl_scrollview = (FrameLayout) headView.findViewById(R.id.fl_scrollview);
        img_shop_view_pager = (ImageView) headView.findViewById(R.id.img_shop_view_pager);
        ll_group_indicator = (LinearLayout) headView.findViewById(R.id.ll_group_indicator);
        
        
        // Only shopID 0 uses the bundled drawable; any other value, including -1 from a missing
        // extra, loads the image id from "SHOPIMAGE".
        if(shopID == 0){
            iv_category_shop_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.lianduan));
        }else {
            //头像 
            MmqUtils.displayImageById(context, intent.getStringExtra("SHOPIMAGE"), iv_category_shop_icon);
        }
        tv_category_shop_name.setText(intent.getStringExtra("SHOPNAME"));//店铺名字
        tv_category_shop_distruction.setText(intent.getStringExtra("SHOPDESC"));//店铺描述
        
        zlv_shopinfo_listview.setDivider(null);
        // Starts with no items. Because the adapter exists from here on, loadProList takes its
        // append branch and never replaces the adapter.
        shopInfoAdapter = new ShopInfoAdapter(context,null);
        zlv_shopinfo_listview.setAdapter(shopInfoAdapter);
        zlv_shopinfo_listview.addHeaderView(headView);
        
        //刷新和加载更多回调接口
        zlv_shopinfo_listview.setXListViewListener(new ZListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and sets isClearAdapter so the next non-empty
                // response clears old rows before appending. stopRefresh runs at once and does not
                // wait for the response.
                currentPage=1;
                isClearAdapter = true;
                initShopProducts();
                zlv_shopinfo_listview.stopRefresh();
            }
            
            @Override
            public void onLoadMore() {
                // hasMore comes from the last loadProList; it starts false, so a load-more before
                // the first response only shows the "no more data" toast.
                if(hasMore){
                    currentPage++;
                    initShopProducts();
                    zlv_shopinfo_listview.stopLoadMore();
                }else{
                    ToastUtils.showToastShort(context, "没有更多数据");
                    zlv_shopinfo_listview.setFooterDividersEnabled(false);
                    zlv_shopinfo_listview.stopLoadMore();
                }
                
            }
        });
        zlv_shopinfo_listview.setPullLoadEnable(true);
        //搜寻本店商品
        tv_pro_search_shop.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the product list in search mode limited to this shop through the shopID
                // and isShopSearch extras.
                Intent intent = new Intent(context,ProductListActivity.class);
                intent.putExtra("come_from", "search");
                intent.putExtra("shopID", shopID);
                intent.putExtra("isShopSearch", true);
                startActivity(intent);
            }
        });
    }
    
    public void setLoopData(String result) {
        // Drops ads whose IsEnable is 0, iterating from the end so each removal only shifts
        // entries already visited. For example, with three ads and the middle one disabled, i=2 is
        // kept, i=1 is removed and i=0 is kept.
        carouselFigureBean = JSONUtils.jsonToBean(result, CarouselFigureBean.class);

        if (
        carouselFigureBean != null 
        &&
        carouselFigureBean.ShopADInfoList != null 
        &&
        carouselFigureBean.ShopADInfoList.size() > 0
        &&
        carouselFigureBean.ShopADInfoList.get(0) != null
        &&
        carouselFigureBean.ShopADInfoList.get(0).ShopADlist != null
        &&
        carouselFigureBean.ShopADInfoList.get(0).ShopADlist.size() > 0) {
            for(int i = carouselFigureBean.ShopADInfoList.get(0).ShopADlist.size()-1;i>=0;i--){
                if(carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(i).IsEnable==0){//0 不启用
                    carouselFigureBean.ShopADInfoList.get(0).ShopADlist.remove(i); 
                }
            }
        }
        // Picks one of three layouts by the number of enabled ads: none hides the carousel and its
        // container, exactly one shows the plain image, more shows the pager with dots. Three ads
        // with two disabled therefore end in the single-image branch.
        if (carouselFigureBean==null||carouselFigureBean.ShopADInfoList == null||carouselFigureBean.ShopADInfoList.size() == 0||
                carouselFigureBean.ShopADInfoList.get(0).ShopADlist == null||
                carouselFigureBean.ShopADInfoList.get(0).ShopADlist.size() == 0) {
            //没有数据时隐藏轮播图
            lvp_shopinfo_images.setVisibility(View.GONE);
            ll_group_indicator.setVisibility(View.GONE);
            fl_scrollview.setVisibility(View.GONE);
            img_shop_view_pager.setImageBitmap(BitmapFactory
                    .decodeResource(getResources(),R.drawable.home_viewpage_load_fail));

        } else if(carouselFigureBean != null && carouselFigureBean.ShopADInfoList.size() != 0
                && carouselFigureBean.ShopADInfoList.get(0).ShopADlist != null
                && carouselFigureBean.ShopADInfoList.get(0).ShopADlist.size() == 1){//只有一张图时直接显示图片
            fl_scrollview.setVisibility(View.VISIBLE);
            lvp_shopinfo_images.setVisibility(View.GONE);
            ll_group_indicator.setVisibility(View.GONE);
            img_shop_view_pager.setVisibility(View.VISIBLE);
            img_shop_view_pager.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            
            MmqUtils.displayImageById(context, carouselFigureBean.ShopADInfoList.get(0).ShopADlist.get(0).ImageID, img_shop_view_pager);
        }else {
            fl_scrollview.setVisibility(View.VISIBLE);
            lvp_shopinfo_images.setVisibility(View.VISIBLE);
            ll_group_indicator.setVisibility(View.VISIBLE);
            img_shop_view_pager.setVisibility(View.GONE);
            //填充轮播图点
            addLoopDot(carouselFigureBean.ShopADInfoList.get(0).ShopADlist);
            // 填充轮播图数据
            cauroselFigureAdapter = new ShopInfoCauroselFigureAdapter(context,carouselFigureBean.ShopADInfoList.get(0).ShopADlist);
            lvp_shopinfo_images.setAdapter(cauroselFigureAdapter);
            lvp_shopinfo_images.setDotList(dotLists);
        }
        

    }

    
    /**
     * 方法说明:轮播图数据小点
     */
    private void addLoopDot(List<CarouselFigureBean.ShopAD> data) {
        // A new list and removeAllViews keep repeated calls from piling up dots. Each dot is a 10
        // by 10 pixel view with 5 pixel side margins; only the first starts focused.
        dotLists = new ArrayList<View>();
        ll_group_indicator.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = 10;
            params.height = 10;
            params.setMargins(5, 0, 5, 0);
            view.setLayoutParams(params);

            if (i == 0) {
                view.setBackgroundResource(R.drawable.dot_focus);
            } else {
                view.setBackgroundResource(R.drawable.dot_normal);
            }
            dotLists.add(view);
            ll_group_indicator.addView(view);
        }
    }
    
    /**
     * 方法说明:贴心优惠卷
     */
    private void initCoupon() {
        // Asks for the first 20 published coupons of this shop with Status 20 and UseType 0,
        // leaving the time and title filters as empty strings.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        HashMap<String, Object> pageMap = new HashMap<String, Object>();
        pageMap.put("CurrentPage", 1);
        pageMap.put("PageSize", 20);
        hashMap.put("Page", pageMap);
        HashMap<String, Object> queryConditionMap = new HashMap<String, Object>();
        queryConditionMap.put("EndTime", "");
        queryConditionMap.put("FaceValue", 0);
        queryConditionMap.put("ShopId", shopID);//店铺id
        queryConditionMap.put("StartTime", "");
        queryConditionMap.put("Status", 20);
        queryConditionMap.put("Title", "");
        queryConditionMap.put("UseType", 0);
        hashMap.put("QueryCondition", queryConditionMap);
        hashMap.put("SecureBaseData" , MmqUtils.getBaseSecure("获取购物券列表", "获取购物券列表"));
        
        NetUtils.postRequest("https://apidb.store.example/Coupon/Coupons.List.Published.Get", hashMap, new RequestCallBack<String>() {
            public void onStart() {
                ProgressUtils.createProgress(ShopInfoActivity.this);
                ProgressUtils.startDialog();
            };

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressUtils.stopDialog();
                // An empty body or an empty Item list changes nothing. The strip is made visible
                // only when at least one coupon arrives.
                if(responseInfo.result==null||responseInfo.result.equals("")){
                }else{
                    CouponListBean bean = JSONUtils.jsonToBean(responseInfo.result, CouponListBean.class);
                    if(bean!=null&&bean.Item!=null&&bean.Item.size()>0){
                        couponList = bean.Item;
                        // The adapter is created only here. refreshCoupon relies on it already
                        // existing and only notifies it.
                        couponAdapter = new CouponAdapter();
                        hlv_category_shop_coupon.setAdapter(couponAdapter);
                        ll_category_coupon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showToastLong(context, "请求失败，请稍后重试");
                ProgressUtils.stopDialog();
            }
        });
        
        // Set before any coupon arrives. position indexes couponList directly, since the
        // horizontal list has no header.
        hlv_category_shop_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Disabled coupons ignore the tap. Others ask for confirmation, and only the right
                // button posts the claim built from the tapped coupon plus the logged-in user's
                // name and id.
                if(!couponList.get(position).Disabled){
                MMQDialog.Builder builder = new MMQDialog.Builder(ShopInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确认领取购物券吗？");
                builder.setLeftButton("取消",null);
                builder.setRightButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("CouponCondition", couponList.get(position).CouponCondition);
                        map.put("CouponNo", couponList.get(position)._ID);
                        map.put("CouponType", couponList.get(position).CouponType);
                        map.put("EndTime", couponList.get(position).EndTime);
                        map.put("FaceValue", couponList.get(position).FaceValue);
                        map.put("Owner", Const.loginInfo.getUserName());
                        map.put("OwnerId", Const.loginInfo.get_id());
                        map.put("SecureData", MmqUtils.getBaseSecure("领取购物券", "领取购物券"));
                        map.put("ShopId", couponList.get(position).ShopId);
                        map.put("ShopName", couponList.get(position).ShopName);
                        map.put("UseType", couponList.get(position).UseType);
                        map.put("StartTime", couponList.get(position).StartTime);
                        NetUtils.postRequest("https://apidb.store.example/UserCoupon/UserCoupon.Set", map, new RequestCallBack<String>() {
                            
                            public void onStart() {
                                ProgressUtils.createProgress(ShopInfoActivity.this);
                                ProgressUtils.startDialog();
                            };
                            
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.e("hello", String.valueOf(responseInfo.result));
                                ProgressUtils.stopDialog();
                                if(responseInfo.result==null||responseInfo.result.equals("")){
                                }else{
                                    HashMap<String, Object> resultMap = (HashMap<String, Object>) JSONUtils.jsonToMap(responseInfo.result);
                                    // Counts as success only when the parsed map's Result is
                                    // Boolean.TRUE. False, a missing key or any other type shows
                                    // the "sold out or already claimed" toast instead.
                                    if(resultMap != null && Boolean.TRUE.equals(resultMap.get("Result"))){
                                        ToastUtils.showToastLong(context, "领取成功");
                                        // Reloads the list so the claimed coupon can redraw with
                                        // its Disabled look.
                                        refreshCoupon();
                                    }else{
                                        ToastUtils.showToastLong(context, "已抢光或已领取");
                                    }
                                }
                            }
                            
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                ToastUtils.showToastLong(context, "领取失败");
                                ProgressUtils.stopDialog();
                            }
                        });
                    }
                });
                builder.show();
                
            }
        }});
    
    }
    
    /**
     * Same query as initCoupon but without UseType. It swaps couponList and notifies the existing
     * couponAdapter; an empty response keeps the old list on screen.
     */
    private void refreshCoupon() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        HashMap<String, Object> pageMap = new HashMap<String, Object>();
        pageMap.put("CurrentPage", 1);
        pageMap.put("PageSize", 20);
        hashMap.put("Page", pageMap);
        HashMap<String, Object> queryConditionMap = new HashMap<String, Object>();
        queryConditionMap.put("EndTime", "");
        queryConditionMap.put("FaceValue", 0);
        queryConditionMap.put("ShopId", shopID);//店铺id
        queryConditionMap.put("StartTime", "");
        queryConditionMap.put("Status", 20);
        queryConditionMap.put("Title", "");
        hashMap.put("QueryCondition", queryConditionMap);
        hashMap.put("SecureBaseData" , MmqUtils.getBaseSecure("获取购物券列表", "获取购物券列表"));
        
        NetUtils.postRequest("https://apidb.store.example/Coupon/Coupons.List.Published.Get", hashMap, new RequestCallBack<String>() {
            public void onStart() {
                ProgressUtils.createProgress(ShopInfoActivity.this);
                ProgressUtils.startDialog();
            };

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressUtils.stopDialog();
                if(responseInfo.result==null||responseInfo.result.equals("")){
                }else{
                    CouponListBean bean = JSONUtils.jsonToBean(responseInfo.result, CouponListBean.class);
                    if(bean!=null&&bean.Item!=null&&bean.Item.size()>0){
                        couponList = bean.Item;
                        couponAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showToastLong(context, "请求失败，请稍后重试");
                ProgressUtils.stopDialog();
            }
        });
        
    }


    /**
     * Sort values sent as bySaleAcount and byPrice; nothing in this class changes them.
     */
    private int orderBySaleAcount = 2;
    private int orderByPrice = 0;
    
    /**
     * 方法说明:商家商品
     */
    private void initShopProducts() {
        // Builds the nested body of Page, QueryCondition and SortCondition. The district and city
        // codes come from Const.mDefaultAddress and UserControl from Const.loginInfo, so both must
        // be set before this activity starts.
        HashMap<String,Object> object = new HashMap<String, Object>();
        HashMap<String,Object> objectPage = new HashMap<String, Object>();
        HashMap<String,Object> objectQueryCondition = new HashMap<String, Object>();
        HashMap<String,Object> objectSortCondition = new HashMap<String, Object>();
        HashMap<String,Object> objectFilterDelivery = new HashMap<String, Object>();
        HashMap<String,Object> objectXY = new HashMap<String, Object>();
        
        objectPage.put("CurrentPage", currentPage);      //当前页
        objectPage.put("PageSize", Const.PAGE_SIZE);     //一页总数
        
        objectXY.put("x", 0);
        objectXY.put("y", 0);
        objectFilterDelivery.put("Distance", 0);
        objectFilterDelivery.put("FilterAreaCode", Const.mDefaultAddress.District.Code);
        objectFilterDelivery.put("XY", objectXY);
        objectQueryCondition.put("KeyProperty", null);
        objectQueryCondition.put("AreaCode", MmqUtils.getAddressTwoCode(Const.mDefaultAddress.City));     //城市编码
        objectQueryCondition.put("CategoryID", 0);  //商品类别ID
        objectQueryCondition.put("FilterDelivery", objectFilterDelivery);
        objectQueryCondition.put("Keyword", "");    //搜索商品名称过滤
        objectQueryCondition.put("SaleMode", null);  //商品出售方式
        objectQueryCondition.put("ShopFolderID", null);     //店铺分类ID
        objectQueryCondition.put("ShopID", shopID);         //店铺ID
        objectQueryCondition.put("ShopType", "1");         //店铺类别
        objectQueryCondition.put("UserControl", Const.loginInfo.getUserControl());
        
        objectSortCondition.put("byPrice", orderByPrice);         //按价格排序
        objectSortCondition.put("bySaleAcount", orderBySaleAcount);//按销量排序
        
        object.put("Page", objectPage);
        object.put("QueryCondition", objectQueryCondition);
        object.put("SortCondition", objectSortCondition);
        NetUtils.postRequest("https://apiapp.store.example/Product/Product.Site.List.Get", object, new RequestCallBack<String>(){

            @Override
            public void onStart() {
                super.onStart();
                ProgressUtils.createProgress(ShopInfoActivity.this);
                ProgressUtils.startDialog();
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null or empty body is skipped, while the progress dialog is stopped on every
                // success.
                if(!TextUtils.isEmpty(responseInfo.result)){
                    loadProList(responseInfo.result,"product");
                }
                ProgressUtils.stopDialog();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ProgressUtils.stopDialog();
                ToastUtils.showToastShort(context, "加载数据失败，请稍后重试");
            }
        });
        
    }
    
    /**
     * Whether another page exists, set from the last non-empty response and read by onLoadMore.
     */
    private boolean hasMore = false;
    
    protected void loadProList(String result, String come_from) {
        // An empty page shows a toast and leaves the rows, hasMore and any pending clear
        // untouched. Otherwise rows are appended after the clear a refresh asked for. With
        // TotalPage 3, page 2 gives hasMore true and shows the footer, and page 3 gives false and
        // hides it.
        shopProductList =  JSONUtils.jsonToBean(result, ProductList.class);
        if (shopProductList == null || shopProductList.Item == null
                || shopProductList.Item.size() == 0) {
            ToastUtils.showToastShort(this,"没有查到相关数据");
        }else {
            if(shopInfoAdapter!=null&&isClearAdapter){
                isClearAdapter=false;
                shopInfoAdapter.clear();
            }
            if (shopInfoAdapter == null) {
                shopInfoAdapter = new ShopInfoAdapter(context,shopProductList.Item);
                zlv_shopinfo_listview.setAdapter(shopInfoAdapter);
                hasMore = currentPage<shopProductList.Page.TotalPage?true:false;
            }else{
                shopInfoAdapter.addProList(shopProductList.Item);
                hasMore = currentPage>=shopProductList.Page.TotalPage?false:true;
                if(!hasMore){
                    zlv_shopinfo_listview.getFooterView().hide();
                }else{
                    zlv_shopinfo_listview.getFooterView().show();
                }
            }
        }
        
    }
    /**
     * Set by onRefresh and consumed by the first later non-empty response. If the refresh response
     * is empty, the flag stays set and the next non-empty load clears the rows.
     */
    private boolean isClearAdapter = false;
    /**
     * 方法说明:截取日期  格式化时间
     * 
     * @param data 日期字符串
     */
    private String getMonthAndDate(String data) {
        // Expects at least 10 characters with the month at positions 5 to 6 and the day at 8 to 9.
        // One leading zero is stripped, so month "03" and day "07" become "3月7日". Null or empty
        // input returns "".
        if (data != null && !data.equals("")) {
            String month = data.substring(5, 7);
            if (month.startsWith("0")) {
                month = month.substring(1, 2);
            }
            String day = data.substring(8, 10);
            if (day.startsWith("0")) {
                day = day.substring(1, 2);
            }
            return (month + "月" + day + "日");
        }
        return "";
    
    }
    
    /**
     * Reads the couponList field on every call, so the count follows whatever list the last coupon
     * response stored.
     */
    public class CouponAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call; convertView is always replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_coupon, null);
            LinearLayout ll_category_coupon = (LinearLayout) convertView.findViewById(R.id.ll_category_coupon);
            TextView tv_category_coupon_money = (TextView) convertView.findViewById(R.id.tv_category_coupon_money);
            TextView tv_category_coupon_distruction = (TextView) convertView.findViewById(R.id.tv_category_coupon_distruction);
            
            // "%.0f" drops the decimals with half-up rounding, so 12.0 shows "12" and 4.5 shows
            // "5". The condition line wraps CouponCondition the same way.
            tv_category_coupon_money.setText(String.format("%.0f", couponList.get(position).FaceValue));
            tv_category_coupon_distruction.setText("满"+String.format("%.0f", couponList.get(position).CouponCondition)+"使用");
            // The background is the gray variant when Disabled is set, and within each group
            // UseType 1, 2 or any other value picks one of three drawables.
            if(couponList.get(position).Disabled){
                if(couponList.get(position).UseType==1){
                    ll_category_coupon.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_shop_coupon_online_gray));
                }else if(couponList.get(position).UseType==2){
                    ll_category_coupon.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_shop_coupon_delivery_gray));
                }else{
                    ll_category_coupon.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_shop_coupon_gray));
                }
            }else{
                if(couponList.get(position).UseType==1){
                    ll_category_coupon.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_shop_coupon_online));
                }else if(couponList.get(position).UseType==2){
                    ll_category_coupon.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_shop_coupon_delivery));
                }else{
                    ll_category_coupon.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_shop_coupon));
                }
            }
            return convertView;
        }
        class ViewHolder{
            TextView tv_category_coupon_money;
            TextView tv_category_coupon_distruction;
        }
    }
}
