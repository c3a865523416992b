/*
 * Shows a custom toast from one Toast and one inflated view kept in static fields, so a new
 * message rewrites the text of the current toast instead of queueing another; the two methods
 * differ only in duration. The view and Toast are made with the context of the first call and
 * reused afterwards.
 */
package com.melvalix.mobileapp.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.mobileapp.R;

public class ToastUtils {

	private static Toast toast;

	private static View view;

	private static TextView tv_msg;

	public static void showToastLong(Context context, String message) {
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.custom_toast, null);
		}
		tv_msg = (TextView) view.findViewById(R.id.toast_message);
		tv_msg.setText(message);
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setDuration(Toast.LENGTH_LONG);
		// Placed at the bottom of the screen, raised 300 px.
		toast.setGravity(Gravity.BOTTOM, 0, 300);
		toast.setView(view);

		toast.show();
	}

	public static void showToastShort(Context context, String message) {
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.custom_toast, null);
		}
		tv_msg = (TextView) view.findViewById(R.id.toast_message);
		tv_msg.setText(message);
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 300);
		toast.setView(view);

		toast.show();
	}

}
