/*
 * Shows the activity-push web page whose URL the host DiscoveryActivity received, and turns link
 * taps in the page into app navigation. Product links open the product detail screen and search
 * links open a product list, while every other link is swallowed.
 */
package com.melvalix.mobileapp.ui.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 功能：活动推送界面
 */
public class PushActivityFragment extends Fragment {

	private WebView wv_service_rule;
	private WebSettings webSetting;
	private View view;
	private String TAG = PushActivityFragment.class.getSimpleName();
	private DiscoveryActivity mDiscoveryActivity;

	/**
	 * Called when a fragment is first attached to its context. {@link
	 * #onCreate(Bundle)} will be called after this.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be DiscoveryActivity; any other host throws
		// ClassCastException.
		mDiscoveryActivity = (DiscoveryActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_push_activity, null);
		wv_service_rule = (WebView) view.findViewById(R.id.wv_service_rule);
		loadData();
		return view;
	}

	private void loadData() {
		// The URL is read from the host when the view is created, so the host must already have
		// read its extras, which DiscoveryActivity does in onCreate before adding this fragment.
		wv_service_rule.loadUrl(mDiscoveryActivity.getUrlStr());
		webSetting = wv_service_rule.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setDomStorageEnabled(true);
		// 加载需要显示的网页
		wv_service_rule.requestFocus();
		wv_service_rule.getSettings().setUseWideViewPort(true);
		wv_service_rule.getSettings().setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true); // 支持缩放
		webSetting.setBuiltInZoomControls(true); // 出现放大缩小按钮
		wv_service_rule.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override // 拦截url实现跳转
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String urlStr;
				try {
					urlStr = URLDecoder.decode(url, "UTF-8");
					LogUtil.i(TAG, urlStr);
					String str[] = urlStr.split("/");
					// mmq://mmq/products/detail/46d4ba0f-9bd0-42b1-bcb7-21e577c093b52`
					if (str.length > 3 && str[3].equals("products")) {
						MmqUtils.toProductDetail(getActivity(), str[str.length - 1]);
					} else if (str.length > 5 && str[3].equals("searchs")) {
						MmqUtils.toProList(getActivity(), "product", str[5], str[4]);
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}

				// Returning true for every URL stops the WebView from navigating on its own, so
				// links other than products and searchs do nothing.
				return true;
			}

		});
	}
}
