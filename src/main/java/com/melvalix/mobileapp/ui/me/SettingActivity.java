/*
 * Settings screen that shows the app version and the image cache size, and handles clear cache,
 * about us and logout taps. Views and click handlers are bound by xUtils injection on the inflated
 * body. The cache size is computed recursively over the image cache directory, both on create and
 * again after clearing.
 */
package com.melvalix.mobileapp.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;
import com.melvalix.mobileapp.ui.discovery.DiscoveryActivity;
import com.melvalix.mobileapp.utils.FileCache;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.StaticFeild;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.io.File;

/**
 * 设置：版本信息、清除缓存、关于我们、退出登录
 */
public class SettingActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in onCreate. It is null before that call.
     */
    @ViewInject(R.id.tv_about_version_info)
    private TextView tv_about_version_info;
    @ViewInject(R.id.tv_clear_cache_info)
    private TextView tv_clear_cache_info;

    private File cacheDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layoutView = inflater.inflate(R.layout.activity_me_setting, null);
        // Injection must run before the texts are set below and before any click, because the
        // handlers are bound by it.
        ViewUtils.inject(this, layoutView);
        addBodyView(layoutView);
        setBaseTitle("设置");

        // cacheDir is resolved once here and reused by clearCache.
        cacheDir = new File(FileCache.getInstance().getCacheDirPath(FileCache.FileEnum.IMAGE));
        tv_about_version_info.setText(StaticFeild.versionName);
        tv_clear_cache_info.setText(MmqUtils.getFormatSize(getFileSize(cacheDir)));
    }

    @OnClick(R.id.rl_clear_cache)
    private void clearCache(View v) {
        // Deletes the contents, then measures again. Files that failed to delete still count in
        // the new size.
        deleteDirFiles(cacheDir);
        tv_clear_cache_info.setText(MmqUtils.getFormatSize(getFileSize(cacheDir)));
        ToastUtils.showToastShort(this, "缓存已清除");
    }

    @OnClick(R.id.rl_about_us)
    private void aboutUs(View v) {
        Intent intent = new Intent(this, DiscoveryActivity.class);
        // DiscoveryActivity reads come_from and ID to decide which page to show.
        intent.putExtra("come_from", "关于我们");
        intent.putExtra("ID", "1");
        startActivity(intent);
    }

    @OnClick(R.id.btn_setting_exit)
    private void exit(View v) {
        // The saved login is overwritten with an empty string, and the in-memory copy is nulled,
        // before MeFragment is told to check user info again and the login screen opens.
        SharedPreferencesUtil.getInstance("login_info").saveInfo("loginInfo", "");// 清空保存登陆信息
        Const.loginInfo = null;
        MeFragment.isCheckUserInfo = true;
        MmqUtils.toLogin(this);
        finish();
    }

    /** 文件或目录的大小（字节） */
    private long getFileSize(File file) {
        // listFiles returns null for a plain file, or when the directory cannot be listed. A file
        // then counts by its own length.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        // A directory's size is the sum over its children. For example, two 1024-byte files plus
        // an empty subfolder give 2048.
        long size = 0;
        for (File f : files) {
            size += getFileSize(f);
        }
        return size;
    }

    /** 删除目录下的所有文件（保留目录本身） */
    private void deleteDirFiles(File dir) {
        // Called on a plain file, this returns at once, and the caller deletes the file.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The children are emptied first, because File.delete cannot remove a directory that
            // still has entries.
            deleteDirFiles(f);
            f.delete();
        }
    }
}
