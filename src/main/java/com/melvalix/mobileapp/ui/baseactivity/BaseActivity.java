/*
 * Shared screen frame for the app's activities: onCreate sets one layout with a title bar, a
 * FrameLayout body and a bottom RadioGroup, looks their views up into fields, and registers the
 * activity with ActivityManagerTool, which onDestroy undoes. Subclasses call super.onCreate first,
 * then place their content with addBodyView and switch title-bar pieces on or off with the
 * visibility helpers. The title bar's back button replays a hardware back key, so it reaches the
 * same onKeyDown handling as the device key.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.utils.ActivityManagerTool;

public class BaseActivity extends FragmentActivity {

    /** 定义 布局的头部的顶部，主体内容，底部的实例对象 */
    public RelativeLayout rl_title_top;
    protected FrameLayout rl_contain_body;
    protected RadioGroup rg_menu_bottom;
    protected TextView tv_title_name;
    protected Button btn_title_setting, btn_title_back, btn_title_add_address;
    public EditText edt_title_search;
    public TextView tv_search;
    public TextView tv_qr;
    public LinearLayout rl_title_search;
    public TextView tv_city_select;
    public ImageView iv_city_select;
    public TextView tv_pro_search;
    public TextView tv_pro_search_shop;
    public ImageView iv_title_home_search;

    /** 布局文件的映射器 */
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById runs, or every lookup below returns null.
        setContentView(R.layout.activity_main);
        findViewById();
        inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Paired with removeActivity in onDestroy, so each activity is registered for exactly its
        // lifetime.
        ActivityManagerTool.getInstance().addActivity(BaseActivity.this);
    }

    /**
     * @Title: findViewById
     * @Description: 根据ID 获取控件实例对象
     * @return void 返回类型
     * @throws
     */
    protected void findViewById() {

        // Each cast fixes the widget type expected for an id; a different widget type in the
        // layout throws ClassCastException here.
        this.rl_title_top = ((RelativeLayout) findViewById(R.id.rl_title_top));
        this.rl_contain_body = ((FrameLayout) findViewById(R.id.fl_contain_body));
        this.rg_menu_bottom = ((RadioGroup) findViewById(R.id.rg_menu_bottom));
        this.tv_title_name = ((TextView) findViewById(R.id.tv_title_name));

        this.edt_title_search = ((EditText) findViewById(R.id.edt_title_search));
        this.tv_search = ((TextView) findViewById(R.id.tv_search));

        this.btn_title_setting = ((Button) findViewById(R.id.btn_title_setting));
        this.btn_title_add_address = ((Button) findViewById(R.id.btn_title_add_address));

        this.btn_title_back = ((Button) findViewById(R.id.btn_title_back));
        this.tv_city_select = ((TextView) findViewById(R.id.tv_city_select));
        this.iv_city_select = ((ImageView) findViewById(R.id.iv_city_select));

        this.tv_qr = ((TextView) findViewById(R.id.tv_qr));

        this.tv_pro_search = ((TextView) findViewById(R.id.tv_pro_search));
        this.tv_pro_search_shop = ((TextView) findViewById(R.id.tv_pro_search_shop));
        this.rl_title_search = ((LinearLayout) findViewById(R.id.rl_title_search));

        btn_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation.sendKeyDownUpSync waits for the key to be handled and cannot be
                // called on the main thread, hence the separate thread; the injected KEYCODE_BACK
                // reaches the activity's onKeyDown like a real press.
                new Thread(new Runnable() {
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                }).start();
            }
        });
    }

    /**
     * @Title: addBodyView
     * @Description: 为主体内容添加布局文件
     * @return void 返回类型
     * @throws
     */
    protected void addBodyView(View view) {

        // Views are appended to the body FrameLayout, so a later view draws on top of earlier
        // ones.
        rl_contain_body.addView(view);

    }

    protected void setBaseTitle(String strTitle) {
        tv_title_name.setText(strTitle);
    }

    protected void setBaseTitleTopVisible() {
        rl_title_top.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so hidden title parts give up their space in the layout.
     */
    protected void setBaseTitleTopInVisible() {
        rl_title_top.setVisibility(View.GONE);
    }

    protected void setBaseBottomVisible() {
        rg_menu_bottom.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleSearchVisible() {
        rl_title_search.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleSearchInVisible() {
        rl_title_search.setVisibility(View.GONE);
    }

    protected void setBaseTitleSettingVisible() {
        btn_title_setting.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleSettingInVisible() {
        btn_title_setting.setVisibility(View.GONE);
    }

    protected void setBaseTitleCitySelectVisible() {
        // The city label and its icon always change visibility together.
        iv_city_select.setVisibility(View.VISIBLE);
        tv_city_select.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleCitySelectInVisible() {
        tv_city_select.setVisibility(View.GONE);
        iv_city_select.setVisibility(View.GONE);
    }

    protected void setBaseTitleProSearchVisible() {
        tv_pro_search.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleProSearchShopVisible() {
        tv_pro_search_shop.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleProSearchInVisible() {
        tv_pro_search.setVisibility(View.GONE);
    }

    protected void setBaseTitleQrCodeVisible() {
        tv_qr.setVisibility(View.VISIBLE);
    }

    protected void setBaseTitleQrCodeInVisible() {
        tv_qr.setVisibility(View.GONE);
    }

    protected void setBaseTitleBackInVisible() {
        btn_title_back.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Deregistered before super.onDestroy, mirroring the registration in onCreate.
        ActivityManagerTool.getInstance().removeActivity(BaseActivity.this);
        super.onDestroy();
    }

}
