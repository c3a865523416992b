/*
 * Downloads an installer package from the URL passed in the start intent, shows progress in an
 * ongoing notification, and opens the system install screen when done. onStartCommand sets up the
 * notification channel and builder, then runs download on a new thread. download writes the file
 * to the cache directory and updates the shared builder as bytes arrive. It then either hands the
 * file to install or shows a failure notification, and the service stops itself in every case.
 */
package com.melvalix.mobileapp.updateservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载新版本安装包（通知栏显示进度），下载完成后打开安装界面
 */
public class UpdateService extends Service {

    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "update";
    private NotificationManager notificationManager;
    private Notification.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        // Without a URL there is nothing to download, so the service stops at once.
        if (url == null || url.equals("")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; low importance shows progress without
            // sound.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The progress starts indeterminate until the first percentage is known.
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载新版本").setOngoing(true).setProgress(100, 0, true);
        notificationManager.notify(NOTIFY_ID, builder.build());
        // Network work cannot run on the main thread, where service callbacks arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
        // Not sticky: if the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    private void download(String strUrl) {
        File file = new File(getCacheDir(), "update.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setReadTimeout(5000);
            conn.connect();
            // getContentLength returns -1 when the length is unknown; percent then stays 0 and the
            // bar remains indeterminate.
            int total = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long count = 0;
            int len, lastPercent = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                count += len;
                // count is a long so count * 100 cannot overflow; 5 MB read of 10 MB gives 50.
                int percent = total > 0 ? (int) (count * 100 / total) : 0;
                // Notifying only when the percentage rises limits updates to at most 100.
                if (percent > lastPercent) {
                    lastPercent = percent;
                    builder.setProgress(100, percent, false).setContentText(percent + "%");
                    notificationManager.notify(NOTIFY_ID, builder.build());
                }
            }
            fos.close();
            is.close();
            notificationManager.cancel(NOTIFY_ID);
            install(file);
        } catch (Exception e) {
            e.printStackTrace();
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle("新版本下载失败")
                    .setContentText("").setOngoing(false).setProgress(0, 0, false);
            notificationManager.notify(NOTIFY_ID, builder.build());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            stopSelf();
        }
    }

    /** 打开安装界面 */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a service needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0起不能把 file:// 交给其他应用，经 FileProvider 授权读取
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            // The authority must match a FileProvider declared for this package; the read grant
            // lets the installer open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before N the file URI is passed directly, so the cache file is made readable by all
            // for the installer to open it.
            file.setReadable(true, false);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
