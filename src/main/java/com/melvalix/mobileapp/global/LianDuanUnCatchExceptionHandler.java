/*
 * Catches exceptions that no other code handles, on any thread, once init has been called from the
 * application. init keeps the previously installed default handler and puts this singleton in its
 * place. On a crash it shows a short toast, logs the error, and shows a custom-layout toast from a
 * new thread. It then passes the error to the previous handler and closes activities, or, with no
 * previous handler, closes activities and kills the process itself.
 */
package com.melvalix.mobileapp.global;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.utils.ActivityManagerTool;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

/**
 * @introduce UnCatchException 异常处理类
 */
public class LianDuanUnCatchExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/* 单例模式 */
	private static LianDuanUnCatchExceptionHandler INSTANCE = new LianDuanUnCatchExceptionHandler();
	private LianDuanUnCatchExceptionHandler(){}
	public static LianDuanUnCatchExceptionHandler getInstance() {return INSTANCE;}
	
	/* 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	
	// 自定义的Toast
	private View view;
	private TextView tv_msg;
	private Toast toast;
	private Context mContext;
	
	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context){
		mContext = context;
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ToastUtils.showToastShort(mContext, "程序惊现异常，即将退出。");
		// handleException always returns true, so the branch depends only on whether init saved a
		// previous handler.
		if(handleException(ex) && defaultUncaughtExceptionHandler != null){// 有系统默认的异常处理器时交给它处理，然后退出程序
			defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
			ActivityManagerTool.getInstance().exitSystem();
		}else{// 没有默认处理器时自行退出并杀死进程
			ActivityManagerTool.getInstance().exitSystem();
			android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
		}
		
	}

	
	/**
	 * 异常的处理方法：记录日志并显示提示
	 * @param ex
	 * @return 始终返回 true
	 */
	private boolean handleException(final Throwable ex) {
		if (ex != null) {
			LogUtil.e("UNCAUGHTEXCEPTION", "以下异常信息导致程序崩溃:\n" + ex);
			// A Toast needs a thread with a Looper, so this new thread prepares one and then loops
			// forever so the toast can show while the crashing thread moves on.
			new Thread() {
				public void run() {
					Looper.prepare();
					
					view = LayoutInflater.from(mContext).inflate(R.layout.custom_toast, null);
					tv_msg = (TextView) view.findViewById(R.id.toast_message);
					tv_msg.setText("程序惊现异常，即将退出。。。");
					toast = new Toast(mContext);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 300);
					toast.setView(view);
					toast.show();
					
					Looper.loop();
				}
			}.start();
		}
		
		return true;
	}

}
