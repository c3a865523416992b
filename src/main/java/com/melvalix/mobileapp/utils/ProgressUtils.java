/*
 * One loading dialog shared by the whole app. createProgress builds it or returns the existing
 * one, setMessage and startDialog then act on that instance, and stopDialog or the back key
 * dismisses it and clears the reference so the next createProgress builds a new one. setMessage
 * must come after createProgress, since it reads the instance without a null check.
 */
package com.melvalix.mobileapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.mobileapp.R;

/**
 * Class:进度对话框
 */
public class ProgressUtils extends Dialog

{

	/**
	 * One dialog is shared app-wide. createProgress returns it as is, whatever context is passed,
	 * until stopDialog clears it or the activity it was made for is destroyed.
	 */
	private static ProgressUtils progressDialog = null;

	private ProgressUtils(Context context, int theme) {

		super(context, theme);

	}

	public static ProgressUtils createProgress(Context context) {

		// 所属的Activity已销毁（如旋转屏幕）时重新创建
		Context owner = progressDialog == null ? null : ((ContextWrapper) progressDialog.getContext()).getBaseContext();
		if (progressDialog == null || (owner instanceof Activity && ((Activity) owner).isDestroyed())) {

			progressDialog = new ProgressUtils(context,

			R.style.CustomProgressDialog);

			progressDialog.setContentView(R.layout.progress_common_dialog);

			progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		}

		return progressDialog;

	}

	public static void setMessage(String strMessage) {

		TextView tv_dialog_loadingmsg = (TextView) progressDialog.findViewById(
				R.id.tv_dialog_loadingmsg);

		if (tv_dialog_loadingmsg != null) {

			tv_dialog_loadingmsg.setText(strMessage);

		}

	}

	public static void startDialog() {

		if (progressDialog != null) {

			progressDialog.show();

		}

	}

	public static void stopDialog() {

		if (progressDialog != null) {

			progressDialog.dismiss();

			progressDialog = null;

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)

	{

		// Consuming every touch skips Dialog's default handling, so touches outside the dialog do
		// not cancel it.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)

	{

		if (progressDialog == null) {

			return;

		}

		ImageView imageView = (ImageView) progressDialog

		.findViewById(R.id.loadingImageView);

		AnimationDrawable animationDrawable = (AnimationDrawable) imageView

		.getBackground();

		// The loading image's background must be an AnimationDrawable; starting it here waits
		// until the window has focus, when the frame animation can run.
		animationDrawable.start();

	}

	@Override
	public void onBackPressed()

	{

		// Dismissing through stopDialog also clears the shared reference, which the default back
		// handling would leave set.
		stopDialog();

	}

}
