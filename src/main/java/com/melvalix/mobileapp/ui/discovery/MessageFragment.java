/*
 * Shows the newest messages in a plain list. When the view is created, the fragment posts one
 * request for the first page. On success it parses the reply into MessageBean and fills the
 * ListView through an inner adapter. An empty reply, or a failed request, only shows a short toast
 * and leaves the list as it was.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.MessageBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.HostConst;
import com.melvalix.mobileapp.ui.base.SimpleAdapter;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：最新信息（消息列表）
 */
public class MessageFragment extends Fragment {
    private String TAG = MessageFragment.class.getSimpleName();
    private ListView lv_message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so root layout parameters from the XML are not
        // applied against a container.
        View view = inflater.inflate(R.layout.fragment_message, null);
        lv_message = (ListView) view.findViewById(R.id.lv_message);
        // The request starts as soon as the view exists. lv_message is assigned first, because the
        // success callback writes to it.
        loadData();
        return view;
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Always asks for page 1. No later pages are loaded here, so at most Const.PAGE_SIZE
        // messages appear.
        params.put("CurrentPage", 1);
        params.put("IsSystem", 0);
        params.put("PageSize", Const.PAGE_SIZE);
        params.put("SecureBaseData", MmqUtils.getBaseSecure("获取消息", "获取消息"));
        params.put("UID", "");
        NetUtils.postRequest(HostConst.Message_Get, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.i(TAG, responseInfo.result);
                MessageBean bean = JSONUtils.jsonToBean(responseInfo.result, MessageBean.class);
                // A reply that fails to parse, has no Messages list, or has an empty one all count
                // as "no messages" and show the same toast.
                if (bean != null && bean.Messages != null && bean.Messages.size() > 0) {
                    // Each successful reply sets a fresh adapter, replacing any list shown before.
                    lv_message.setAdapter(new MessageAdapter(getActivity(), bean.Messages));
                } else {
                    ToastUtils.showToastShort(getActivity(), "暂无最新信息");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
            }
        });
    }

    /**
     * Binds one MessageList entry per row, showing its subject, content and creation time as plain
     * text.
     */
    class MessageAdapter extends SimpleAdapter<MessageBean.MessageList> {

        public MessageAdapter(Context context, ArrayList<MessageBean.MessageList> dataList) {
            super(context, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the ListView has no recycled view to offer. A reused
            // view simply has its three texts overwritten.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message, parent, false);
            }
            MessageBean.MessageList message = mDataList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_message_subject)).setText(message.subject);
            ((TextView) convertView.findViewById(R.id.tv_message_content)).setText(message.content);
            ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(message.createtime);
            return convertView;
        }
    }
}
