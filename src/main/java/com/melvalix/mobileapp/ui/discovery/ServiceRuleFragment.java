/*
 * Shows a rule text fetched from the server inside a DiscoveryActivity. onAttach keeps the host
 * activity, and onCreateView inflates the layout, sets the title from that activity and starts
 * loadData. loadData's success callback passes the raw response to processData, which fills the
 * RichText or shows a toast. Because onCreateView reads the activity field, it depends on onAttach
 * having run first.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ServiceRuleBean;
import com.melvalix.mobileapp.ui.view.RichText;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.HashMap;

/**
 * Description:服务守则
 */
public class ServiceRuleFragment extends Fragment {
    private String TAG = ServiceRuleFragment.class.getSimpleName();
    private RichText tv_service_rule;
    private DiscoveryActivity mDiscoveryActivity;
    private View view;
    private TextView tv_title;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a DiscoveryActivity; the field is
        // later read for the title and the request parameters.
        mDiscoveryActivity = (DiscoveryActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied from the
        // container.
        view = inflater.inflate(R.layout.fragment_service_rule, null);
        tv_service_rule = (RichText) view.findViewById(R.id.tv_service_rule);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The title comes from the host activity, so the same fragment serves whichever entry
        // opened it.
        tv_title.setText(mDiscoveryActivity.getCome_from());
        loadData();
        return view;
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // DescType is always 3, while Type comes from the activity's id and chooses which text is
        // returned.
        params.put("DescType", 3);
        params.put("Type", mDiscoveryActivity.getId());
        NetUtils.postRequest("https://api.shop.example/Helper/Helper.Info.Get", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e(TAG, responseInfo.result);
                processData(responseInfo.result);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.e(TAG, msg);
            }
        });
    }

    protected void processData(String result) {
        ServiceRuleBean serviceRuleBean = JSONUtils.jsonToBean(result, ServiceRuleBean.class);
        // A null bean, a null body or an empty body all lead to the same "not found" toast.
        if (serviceRuleBean != null && serviceRuleBean.Message_Mobile_Body != null && !serviceRuleBean.Message_Mobile_Body.equals("")) {
            tv_service_rule.setText(serviceRuleBean.Message_Mobile_Body);
        } else {
            ToastUtils.showToastShort(getActivity(), "未查到相关信息");
        }
    }
}
