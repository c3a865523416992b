/*
 * Checks for and starts app updates. checkUpdate issues a GET on a new background thread and, only
 * on status 200, reads the body with MmqUtils.isToStr and sends it as a String in msg.obj to the
 * caller's handler. Any other status or an exception sends nothing. download hands the URL to
 * UpdateService on API 9 and later, or to any app that can view it on older systems.
 */
package com.melvalix.mobileapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.melvalix.mobileapp.updateservice.UpdateService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 */
public class UpdateUtils {

    /**检查更新，结果通过Handler发送(what=0)**/
    public static void checkUpdate(final Handler mHandler) {

        // Each call starts its own thread; the message is handled on the handler's looper thread,
        // so UI work belongs in the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // 定义接口路径
                    String strUrl = "https://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN";

                    // URL地址
                    URL url = new URL(strUrl);
                    //打开http连接
                    conn = (HttpURLConnection) url.openConnection();
                    //设置读取超时
                    conn.setReadTimeout(5000);
                    //设置请求方式
                    conn.setRequestMethod("GET");
                    //设置编码
                    conn.setRequestProperty("Accept-Charset", "utf-8");
                    //发送请求
                    conn.connect();
                    //相应请求
                    if (conn.getResponseCode() == 200) {
                        //连接成功一个输入流
                        InputStream inputStream = conn.getInputStream();
                        //定义字符串
                        String responseText = MmqUtils.isToStr(inputStream);
                        //生产一个消息
                        Message msg = mHandler.obtainMessage();
                        //设置消息的类型
                        msg.what = 0;
                        //消息的数值
                        msg.obj = responseText;
                        //发送消息
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // Failures are only printed; no message is sent.
                    e.printStackTrace();
                } finally {
                    //关闭资源
                    conn.disconnect();

                }


            }
        }).start();


    }


    public static void download(Context context, String strUrl) throws Exception {
        // GINGERBREAD is API 9; the service receives the address in its "url" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent service = new Intent(context, UpdateService.class);
            service.putExtra("url",strUrl);
            context.startService(service);
        } else {
            // Older systems open the URL with whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            context.startActivity(intent);
        }
    }


}
