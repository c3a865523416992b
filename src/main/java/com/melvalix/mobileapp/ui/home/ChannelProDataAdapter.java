/*
 * Backs a product list on the channel screen with ChannelInfoItem entries. Each row shows the
 * image, title and first-SKU price, opens the product detail when tapped, and posts an add-to-cart
 * request from its button. addProList appends further items and clear empties the list, and each
 * then calls notifyDataSetChanged so the list redraws. Rows are recycled through a ViewHolder
 * stored in the convertView tag, and every row reads SKU.get(0), so each item needs at least one
 * SKU.
 */
package com.melvalix.mobileapp.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ChannelInfoBean;
import com.melvalix.mobileapp.bean.ProductList;
import com.melvalix.mobileapp.bean.ResultBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:频道界面商品列表适配器
 */
public class ChannelProDataAdapter extends BaseAdapter {
    List<ProductList.ItemBean> mProItemList = new ArrayList<>();
    public Context mContext;
    /**
     * The constructor stores the caller's list itself, so addProList and clear also change the
     * caller's list; it may be null.
     */
    ArrayList<ChannelInfoBean.ChannelInfoItem> mProList;

    public ChannelProDataAdapter(Context context, ArrayList<ChannelInfoBean.ChannelInfoItem> proitem) {
        this.mContext = context;
        this.mProList = proitem;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mProList == null ? 0 : mProList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (mProList != null && mProList.size() > position) {
            return mProList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views are cached in a holder; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_product_home, null);
            holder.ll_part = (LinearLayout) convertView.findViewById(R.id.ll_part);
            holder.productIconImv = (ImageView) convertView.findViewById(R.id.product_icon);
            holder.productTitleTev = (TextView) convertView.findViewById(R.id.product_title);
            holder.priceBoxTev = (TextView) convertView.findViewById(R.id.price_box_promotional);
            holder.tv_pro_add_shopcart = (TextView) convertView.findViewById(R.id.tv_pro_add_shopcart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MmqUtils.displayImageById(mContext, mProList.get(position).APPProductImageId, holder.productIconImv);
        holder.productTitleTev.setText(mProList.get(position).Title);
        // The price is the first SKU's APPPrice, formatted and inserted into the price_box string
        // resource.
        holder.priceBoxTev.setText(mContext.getString(R.string.price_box, MmqUtils.getFormatPrice(mProList.get(position).SKU.get(0).APPPrice)));
        // Listeners are set again on every bind so that a recycled row acts on its current item;
        // they capture the final position parameter.
        holder.ll_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MmqUtils.toProductDetail(mContext, mProList.get(position).ProductID + "");
            }
        });
        holder.tv_pro_add_shopcart.setOnClickListener(new View.OnClickListener() {	// 加入购物车
            @Override
            public void onClick(View v) {
                int buyNum = 1; // 单次购买的数量
                // Example: with Limitlower 5 the request sends 5, and with Limitlower 0 it sends
                // the default of 1.
                if (mProList.get(position).SKU.get(0).Limitlower > 0) {		// 起购数量
                    buyNum = mProList.get(position).SKU.get(0).Limitlower;
                }
                // Stock is judged only by the first SKU's Amount being above zero; otherwise the
                // out-of-stock toast is shown and no request is sent.
                if (mProList.get(position).SKU.get(0).Amount > 0) { 	// 有货
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("Amount", buyNum);
                    map.put("ProductID", mProList.get(position).ProductID);
                    map.put("SKUID", mProList.get(position).SKU.get(0).SkuID);
                    map.put("SecureBaseData", MmqUtils.getBaseSecure("加入购物车", "加入购物车"));
                    // Const.loginInfo must already be set when the button is tapped, because its
                    // id is read here.
                    map.put("UserID", Const.loginInfo.get_id());
                    NetUtils.postRequest("https://api.shop.example/Cart/Cart.Items.List.Set", map, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showToastShort(mContext, "网络出错，请稍后再试");
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // An empty response body produces no toast at all.
                            if (!responseInfo.result.isEmpty()) {
                                ResultBean resultBean = JSONUtils.jsonToBean(responseInfo.result, ResultBean.class);
                                // A null bean shows the plain failure toast, and Result false
                                // appends the server's ResultMessage on a new line.
                                if (resultBean == null) {
                                    ToastUtils.showToastShort(mContext, "加入购物车失败");
                                } else if (resultBean.Result) {
                                    ToastUtils.showToastShort(mContext, "商品成功添加到购物车!");
                                } else {
                                    ToastUtils.showToastShort(mContext, "加入购物车失败\n"
                                            + resultBean.ResultMessage);
                                }
                            }
                        }
                    });
                } else {
                    ToastUtils.showToastShort(mContext, "库存不足");
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView productIconImv;
        TextView productTitleTev;
        LinearLayout ll_part;
        TextView priceBoxTev;
        TextView tv_pro_add_shopcart;

    }

    /**
     * When no list is held yet, the passed list is adopted; the cast throws unless it is an
     * ArrayList. Otherwise the items are appended.
     */
    public void addProList(List<ChannelInfoBean.ChannelInfoItem> productList) {
        if (mProList == null) {
            mProList = (ArrayList<ChannelInfoBean.ChannelInfoItem>) productList;
        } else {
            mProList.addAll(productList);
        }

        notifyDataSetChanged();
    }

    /**
     * The list is emptied in place, so the caller's list empties too; with a null list, only the
     * redraw happens.
     */
    public void clear() {
        if (mProList != null) {
            mProList.clear();
        }
        notifyDataSetChanged();
    }
}
