/*
 * Home screen with five bottom tabs: each RadioGroup selection swaps in the matching fragment
 * under a fixed tag and sets which title-bar parts show. The cart tab sends users who are not
 * logged in to LoginActivity instead. On creation it also reads a filter code, asks the server for
 * the latest version and offers an update dialog, and listens for connectivity broadcasts so it
 * can open NoNettActivity when the network drops. Other screens request a tab switch through
 * Const.changeTab, which onResume applies once, and two back presses within two seconds close
 * every activity and end the process.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.UpdateBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.category.CategoryFragment;
import com.melvalix.mobileapp.ui.discovery.DiscoveryFragment;
import com.melvalix.mobileapp.ui.home.HomeFragment;
import com.melvalix.mobileapp.ui.me.LoginActivity;
import com.melvalix.mobileapp.ui.me.MeFragment;
import com.melvalix.mobileapp.ui.me.SettingActivity;
import com.melvalix.mobileapp.ui.shoppingcart.ShoppingcartFragment;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.ToastUtils;
import com.melvalix.mobileapp.utils.UpdateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String HOME_TAG = "home";
    public static final String CATEGORY_TAG = "category";
    public static final String DISCOVERY_TAG = "discovery";
    public static final String SHOPPINGCART_TAG = "shoppingcart";
    public static final String ME_TAG = "me";
    public static final String TAB_NO_CHANGE = "tab_no_change";
    /**
     * Taken from the launching intent, falling back to the default address's district code or an
     * empty string, so it is never null once onCreate has run.
     */
    public String mainFilterCode = "";

    /**
     * Tag of the fragment currently shown; change() hides the fragment under this tag before
     * showing the next one.
     */
    private String mLastFragmentTag;
    /**
     * Last tab actually shown, re-checked when the cart tab is refused for lack of login.
     */
    private int checkedTabId = 0;// 默认选中状态
    public Context context = MainActivity.this;
    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long exitTime = 0;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseTitleBackInVisible();
        setBaseBottomVisible();
        // initView shows the home fragment; checkedTabId is set to the home button right after, so
        // the cart guard has a tab to fall back to.
        initView();
        checkedTabId = R.id.rbtn_home;
        Intent intent = getIntent();
        if (intent != null) {
            mainFilterCode = intent.getStringExtra("MAINFILTERCODE");
        }
        // A missing extra yields null; the default address's district code is used then, or an
        // empty string when no default address is set.
        if (mainFilterCode == null) {
            if (Const.mDefaultAddress != null) {
                mainFilterCode = Const.mDefaultAddress.District.Code;
            } else {
                mainFilterCode = "";
            }
        }
        // Version check: AppType 2 and the secure base data are posted, and a progress dialog
        // covers the request until success or failure.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("AppType", 2);
        map.put("SecureBaseData", MmqUtils.getBaseSecure("检测版本", "检测版本"));
        NetUtils.postRequest("https://api.example/VersionInfo/Last.VersionInfo.Get", map, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                ProgressUtils.createProgress(context);
                ProgressUtils.startDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressUtils.stopDialog();
                // Null or empty bodies are ignored; otherwise the reply is parsed, and only IsTrue
                // == 1 leads to a version compare.
                if (responseInfo.result != null && !responseInfo.result.equals("")) {
                    final UpdateBean updateBean = JSONUtils.jsonToBean(responseInfo.result, UpdateBean.class);
                    if (updateBean.IsTrue == 1) {
                        try {
                            // The installed version code is compared with BuildVersion parsed as
                            // an integer: installed 12 against "13" shows the dialog, while a
                            // non-numeric BuildVersion throws and the catch below drops the
                            // prompt.
                            if (MmqUtils.getAPPVersionCodeFromAPP(context) < Integer.parseInt(updateBean.ObjectMess.BuildVersion)) {
                                MMQDialog.Builder builder = new MMQDialog.Builder(context);
                                builder.setTitle("发现新版本");
                                builder.setMessage("最新版本：" + updateBean.ObjectMess.Version + "\n" + "新版本大小：" + updateBean.ObjectMess.Size
                                        + "M\n\n更新内容\n" + updateBean.ObjectMess.Desc);
                                builder.setLeftButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            UpdateUtils.download(context, updateBean.ObjectMess.Url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                builder.show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ProgressUtils.stopDialog();
            }
        });

        // 测试友盟统计SDK是否集成成功
        MobclickAgent.setDebugMode(true);
        // Automatic activity duration tracking is off; onResume and onPause report to
        // MobclickAgent directly.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);// 获取在线参数
        // The receiver stays registered for the activity's lifetime and is unregistered in
        // onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, mFilter);
    }

    /**
     * @Title: initView
     * @Description: 初始化布局
     * @return void 返回类型
     * @throws
     */
    private void initView() {
        // Set before the first change, so every later tab switch goes through onCheckedChanged.
        rg_menu_bottom.setOnCheckedChangeListener(this);
        if (findViewById(R.id.fl_contain_body) != null) {
            // TAB_NO_CHANGE matches no fragment, so the first change() finds no last fragment and
            // simply adds the home fragment.
            mLastFragmentTag = TAB_NO_CHANGE;
            change(HomeFragment.getInstance(HOME_TAG), HOME_TAG);
            setBaseTitleTopVisible();
            setBaseTitleProSearchVisible();
            setBaseTitleQrCodeVisible();
        }
        btn_title_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch records the tab, swaps the fragment, then shows or hides title-bar parts,
        // because the shared title bar keeps whatever the previous tab left visible.
        switch (checkedId) {
        case R.id.rbtn_home:
            checkedTabId = R.id.rbtn_home;
            change(HomeFragment.getInstance(HOME_TAG), HOME_TAG);
            setBaseTitleTopVisible();
            setBaseTitleProSearchVisible();
            setBaseTitleQrCodeVisible();

            setBaseTitleSearchInVisible();
            setBaseTitleSettingInVisible();
            break;
        case R.id.rbtn_category:
            checkedTabId = R.id.rbtn_category;
            setBaseTitle("");
            change(CategoryFragment.getInstance(CATEGORY_TAG), CATEGORY_TAG);
            setBaseTitleTopVisible();
            setBaseTitleProSearchVisible();

            setBaseTitleSearchInVisible();
            setBaseTitleSettingInVisible();
            setBaseTitleQrCodeInVisible();
            break;
        case R.id.rbtn_discovery:
            checkedTabId = R.id.rbtn_discovery;
            setBaseTitle("发现");
            change(DiscoveryFragment.getInstance(DISCOVERY_TAG), DISCOVERY_TAG);
            setBaseTitleTopVisible();
            setBaseTitleSearchInVisible();
            setBaseTitleSettingInVisible();
            setBaseTitleProSearchInVisible();
            setBaseTitleQrCodeInVisible();
            break;
        case R.id.rbtn_shoppingcart:
            // Without login the previous tab is checked again. That re-enters this method for that
            // tab, where change() does nothing because the tag is unchanged, and LoginActivity
            // opens with isFrom set to ShoppingCart.
            if (Const.loginInfo == null) {
                rg_menu_bottom.check(checkedTabId);
                // 跳转到登录页面
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isFrom", "ShoppingCart");
                startActivity(intent);
            } else {
                checkedTabId = R.id.rbtn_shoppingcart;
                setBaseTitle("购物车");
                change(ShoppingcartFragment.getInstance(SHOPPINGCART_TAG), SHOPPINGCART_TAG);
                // Runs on every selection of the cart tab, after change() has executed the
                // transaction that attaches the fragment.
                ShoppingcartFragment.getInstance(SHOPPINGCART_TAG).onFirstRefresh();
                setBaseTitleTopVisible();
                setBaseTitleSearchInVisible();
                setBaseTitleSettingInVisible();
                setBaseTitleProSearchInVisible();
                setBaseTitleQrCodeInVisible();
            }
            break;
        case R.id.rbtn_me:
            checkedTabId = R.id.rbtn_me;
            setBaseTitle("我的");
            change(MeFragment.getInstance(ME_TAG), ME_TAG);
            setBaseTitleTopVisible();
            setBaseTitleSearchInVisible();
            setBaseTitleSettingVisible();
            setBaseTitleProSearchInVisible();
            setBaseTitleQrCodeInVisible();
            break;
        default:
            break;
        }
    }

    /**
     * @Title: change
     * @Description: 替换切屏的选项
     * @param @param nowFragment
     * @param @param nowTag 标签
     * @return void 返回类型
     * @throws
     */
    private void change(Fragment nowFragment, String nowTag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Tags come from the class constants, so a repeat tap on the current tab skips all
        // fragment work.
        if (mLastFragmentTag != nowTag) {
            Fragment lastFragment = fragmentManager.findFragmentByTag(mLastFragmentTag);
            // Fragments are hidden rather than removed, so each tab keeps its views and state when
            // the user comes back to it.
            if (lastFragment != null) {

                if (nowFragment.isAdded()) {
                    fragmentManager.beginTransaction().hide(lastFragment).show(nowFragment).commit();
                } else {
                    fragmentManager.beginTransaction().hide(lastFragment).add(R.id.fl_contain_body, nowFragment, nowTag).commit();
                }
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_contain_body, nowFragment, nowTag).commit();
            }
            // Runs the commit now, so isAdded() and findFragmentByTag() see this fragment on the
            // next switch.
            fragmentManager.executePendingTransactions();
            mLastFragmentTag = nowTag;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Const.changeTab is static state set by other screens; it is reset after use so the
        // switch happens only once.
        if (!TextUtils.equals(Const.changeTab, TAB_NO_CHANGE)) {
            change(Const.changeTab);
            Const.changeTab = TAB_NO_CHANGE;
        }

        MobclickAgent.onResume(this);
    }

    public void change(String changeTab) {
        // Checking a radio button fires onCheckedChanged, so the category and cart tags switch
        // tabs exactly as a tap would, including the cart login check.
        if (changeTab.equals(MainActivity.HOME_TAG)) {

        } else if (changeTab.equals(MainActivity.CATEGORY_TAG)) {
            rg_menu_bottom.check(R.id.rbtn_category);
        } else if (changeTab.equals(MainActivity.DISCOVERY_TAG)) {
        } else if (changeTab.equals(MainActivity.SHOPPINGCART_TAG)) {
            rg_menu_bottom.check(R.id.rbtn_shoppingcart);
        } else if (changeTab.equals(MainActivity.ME_TAG)) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Exit takes two presses within 2000 ms. A press at 10000 ms shows the toast and a
            // press at 11500 ms finishes all activities and exits. Since exitTime starts at 0, the
            // first press only ever shows the toast.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showToastShort(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                MmqUtils.finishAllActivity();
                System.exit(0);
            }
            // The back press is consumed either way, so default back handling never finishes this
            // activity.
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 
     * @Title: onPause
     * @Description: 页面hide，umeng统计记录
     * 
     * @return void 返回类型
     * @throws
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() { // 检测网络变化
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); // 获取系统的连接服务
                netInfo = mConnectivityManager.getActiveNetworkInfo(); // 获取网络的连接情况
                // With no active network, or one that is not available, the offline screen is
                // started on top of this one.
                if (netInfo == null || !netInfo.isAvailable()) {
                    Intent netIntent = new Intent(context, NoNettActivity.class);
                    MainActivity.this.startActivity(netIntent);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
    }

}
