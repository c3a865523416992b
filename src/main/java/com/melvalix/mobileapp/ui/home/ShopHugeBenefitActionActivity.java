/*
 * Routes an advert link to a native screen or shows it in a WebView. The URL extra is URL-decoded
 * and split on '/', and hasString then searches the pieces for path segments, storing the matched
 * position in the shared index field. A 'products' segment opens product detail for the last
 * segment, and a 'searchs' segment followed by at least two more opens a product list; any other
 * link is loaded in the WebView. Links followed inside the page go through the same routing in
 * shouldOverrideUrlLoading. Because every hasString call overwrites index, the 'searchs' check
 * must be the last call made before index is read.
 */
package com.melvalix.mobileapp.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ShopHugeBenefitActionActivity extends BaseActivity{
    private  String url;
    private Intent intent;
    private WebView webView;
    private WebSettings webSetting;
    private String TAG=ShopHugeBenefitActionActivity.class.getSimpleName();

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_two_action);
		initView();
		intent = getIntent();
		url=intent.getStringExtra("URL");
        // When the extra is missing or empty, nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url) && !url.isEmpty()) {
			try {        	
			  String urlStr=URLDecoder.decode(url, "UTF-8");
			  LogUtil.e(TAG, urlStr);
			  // For example, a decoded "x/searchs/abc/12" gives ["x","searchs","abc","12"]. That
			  // sets index to 1, and since 1+2=3 is below 4, toProList receives "12" and then
			  // "abc".
			  String[] strs=urlStr.split("/");
			  if (hasString(strs, "products")) {        	
				MmqUtils.toProductDetail(getApplicationContext(), strs[strs.length-1]);
				if (hasString(strs, "message")) {
					hasString(strs, "error?aspxerrorpath=");
				 }
				finish();
			  }else if (hasString(strs, "searchs") && index+2<strs.length) {
				  MmqUtils.toProList(this, "product", strs[index+2],strs[index+1]);
				  finish();
			  }else {
				  loadUrl(url);
			   }
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			loadUrl(url);
			e.printStackTrace();
		}
        }
        
		webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);// 参数设置JS启用
		webSetting.setSupportZoom(true);
		webSetting.setDomStorageEnabled(true);
		webView.requestFocus();// 获取焦点
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		// 设置缩放
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
        // 向页面 JS 注册名为 handler 的接口对象
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Handler(), "handler");
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				
			}
			// Returning true stops the WebView from loading the link itself; only URLs that match
			// neither route fall through to the default handling.
			@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {        	
						  String urlStr=URLDecoder.decode(url, "UTF-8");
						  LogUtil.e(TAG, urlStr);
						  String[] strs=urlStr.split("/");
						  if (hasString(strs, "products")) {                    	
							MmqUtils.toProductDetail(getApplicationContext(), strs[strs.length-1]);
							if (hasString(strs, "message")) {
								// The page finishes here only when the path also has both a
								// 'message' segment and an 'error?aspxerrorpath=' segment.
								if (hasString(strs, "error?aspxerrorpath=")) { 										
								  finish();	
								}
							 }
						  }else if(hasString(strs, "searchs") && index+2<strs.length)
						  {
							  MmqUtils.toProList(ShopHugeBenefitActionActivity.this, "product", strs[index+2],strs[index+1]);
						  }
						  else {
							  return super.shouldOverrideUrlLoading(view, url);
						   }
						} catch (UnsupportedEncodingException | IllegalArgumentException e) {
							e.printStackTrace();
						}
                        return true;
                    }
		});
	}

    private void initView() {
		webView = (WebView) findViewById(R.id.wv_two_action);
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}
	
	class Handler {
		@JavascriptInterface
		public void show(String data) {
			System.out.println("aaaa");
		}
	}
	
	/**
	 * strings 中是否包含 string (暂且不考虑特殊字符,也不考虑集合内容)
	 */
	private int index;
	/**
	 * Compares each String element with the target, checking length before equals, and stores the
	 * position of the first match in index; elements that are not Strings are skipped. When
	 * nothing matches it returns false and leaves index holding the previous match.
	 */
	private <T> boolean hasString(T [] strings,String string) {
		
		int strLength=string.length();
		for (int i=0;i<strings.length;i++) {
			if (strings[i] instanceof String && ((String)strings[i]).length()==strLength) {
				if (((String)strings[i]).equals(string)) {
					index=i;
					return true;
				}
			}
		}
		return false;
	}
}
