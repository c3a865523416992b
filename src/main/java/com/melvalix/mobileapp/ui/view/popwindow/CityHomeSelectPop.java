/*
 * Shows a drop-down popup that lists home addresses by name and reports the tapped one to a
 * listener. The constructor inflates the layout, sizes the window and makes it focusable and
 * closable by an outside touch. It then wires a list adapter that starts with no data;
 * setAddressList later hands the list to that adapter. A tap on a row passes its HomeAddress to
 * the listener, if one is set, and closes the popup; a click on the content view itself also
 * closes it.
 */
package com.melvalix.mobileapp.ui.view.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.HomeAddress;
import com.melvalix.mobileapp.ui.base.SimpleAdapter;
import com.melvalix.mobileapp.ui.interfaces.OnSelectedListener;

import java.util.ArrayList;

public class CityHomeSelectPop extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Context mContext;
    private View contentView;

    private ListView cityListView;
    private CityAdapter<HomeAddress> cityAdapter;

    private ArrayList<HomeAddress> addressList;

    private OnSelectedListener<HomeAddress> clickItemListener;

    public CityHomeSelectPop(Context context) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_city_filter_home, null);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        setContentView(contentView);
        // The width is half the screen width plus 50 pixels; a 1080-pixel-wide screen gives 590.
        setWidth(screenWidth / 2 + 50);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);   //设置PopupWindow的View的高度

        setFocusable(true);       //设置PopWindow可聚焦
        setOutsideTouchable(true);   //设置PopupWindow可点击外部关闭弹框
        update();

        // A fully transparent color, so only the layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.Animation_home_city_preview);

        initData();
    }

    private void initData() {
        // addressList is still null here, so rows appear only after setAddressList passes a list
        // to the adapter.
        cityAdapter = new CityAdapter<HomeAddress>(mContext, addressList);
        cityListView = (ListView) contentView.findViewById(R.id.lv_home_city_list);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);

        contentView.setOnClickListener(this);
    }

    /**
     * Works as a toggle: when hidden it shows below parent with no offset, and when already
     * showing it dismisses.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    public void setClickItemListener(OnSelectedListener<HomeAddress> clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    public CityHomeSelectPop setAddressList(ArrayList<HomeAddress> addressList) {
        this.addressList = addressList;
        // cityAdapter already exists from the constructor; the method returns this for chaining.
        cityAdapter.setDataList(this.addressList);
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly to the adapter's data, since no list headers are added here.
        HomeAddress selectedAddress = (HomeAddress) cityAdapter.getItem(position);
        if (clickItemListener != null) {
            clickItemListener.selectedValue(selectedAddress);
        }
        // The popup closes after notifying, even when no listener is set.
        dismiss();
    }

    /**
     * T does not type the items; getView casts every entry to HomeAddress.
     */
    private class CityAdapter<T> extends SimpleAdapter {

        public CityAdapter(Context context, ArrayList<T> dataList) {
            super(context, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HomeAddress mAddress = (HomeAddress) mDataList.get(position);

            // Reuses a recycled row when the list offers one and inflates a new row only when
            // there is none.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_city, parent, false);
            }

            String cityName = mAddress.getName();
            TextView itemTev = (TextView) convertView.findViewById(R.id.city_name);
            itemTev.setText(cityName);

            return convertView;
        }
    }
}
