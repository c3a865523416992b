/*
 * Static helpers shared across the app's screens: coloured text spans, closing tracked activities,
 * loading product images through Universal Image Loader, building the request security map from
 * the current login, turning order, payment and pay-mode codes into Chinese labels, number, size
 * and time formatting, sizing a ListView to its rows, and starting screens with their extras. Most
 * helpers keep no state. isFastRequset keeps the time of the last accepted call in lastClickTime,
 * and getBaseSecure reads Const.loginInfo each time it runs. The image helpers get their URL from
 * getPictureUrl and their options from getProductIconOpt.
 */
package com.melvalix.mobileapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ZoneAddressBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.category.ProductInfoActivity;
import com.melvalix.mobileapp.ui.category.ProductListActivity;
import com.melvalix.mobileapp.ui.discovery.MessageService;
import com.melvalix.mobileapp.ui.me.LoginActivity;
import com.melvalix.mobileapp.ui.me.UserOrderItemInfoActivity;
import com.melvalix.mobileapp.ui.me.UserOrdersActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date patterns in this class are built without a Locale, which lint flags; the annotation
 * silences that warning for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class MmqUtils {

	/**
	 * Millisecond time of the last call isFastRequset let through; it starts at 0, so the first
	 * call is never treated as fast.
	 */
	private static long lastClickTime;

	/**
	 * 获取指定颜色的字符串（从index到末尾着色）
	 * 
	 * @param text
	 * @param index
	 * @param color
	 * @return
	 */
	public static CharSequence getColorString(String text, int index, int color) {
		// The span runs from index to the end of the text, so index must lie between 0 and the
		// text length; for ("Total 12", 6) only "12" is coloured.
		SpannableString coloredText = new SpannableString(text);
		coloredText.setSpan(new ForegroundColorSpan(color), index,
				coloredText.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return coloredText;

	}

	/**
	 * 获取红色的字符串（从index到末尾着色）
	 * 
	 * @param str
	 * @param index
	 * @return
	 */
	public static CharSequence getColorString(String str, int index) {
		// Fixed dark red, RGB 200, 0, 0.
		return getColorString(str, index, Color.rgb(200, 0, 0));
	}

	/**
	 * Finishes every activity in the ActivityManagerTool list, skipping null entries and those
	 * already finishing so finish is not called twice.
	 */
	public static void finishAllActivity() {

		List<Activity> activitieList = ActivityManagerTool.getInstance()
				.getActivityList();

		for (Activity activity : activitieList) {

			if (activity != null && !activity.isFinishing()) {

				activity.finish();

			}

		}

	}

	/**
	 * 关闭除首页（MainActivity）外的所有页面
	 */
	public static void finishAllButHome() {

		List<Activity> activitieList = ActivityManagerTool.getInstance()
				.getActivityList();

		for (Activity activity : activitieList) {
			// MainActivity instances are left running; every other live activity is finished.
			if (activity instanceof MainActivity) {
			}else{
			if (activity != null && !activity.isFinishing()) {
				activity.finish(); 
				} 
			}

		}

	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 * @param picid
	 * @param imageView
	 */
	public static void displayImageById(Context context, String picid,
			ImageView imageView) {

		// An empty or null picid gives a null URL, which the loader shows with the empty-URI
		// placeholder from getProductIconOpt.
		ImageLoader.getInstance().displayImage(getPictureUrl(picid),
				imageView, getProductIconOpt());
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void displayImageByUrl(Context context, String url,
			ImageView imageView) {

		ImageLoader.getInstance().displayImage(url, imageView,
				getProductIconOpt());
	}

	public static String getPictureUrl(String picid) {

		// Null or empty ids map to null rather than to a URL that ends in a slash.
		return TextUtils.isEmpty(picid) ? null : "http://image.example/"
				+ picid;
	}

	/**
	 * @Description 产品图片加载选项
	 * @return
	 */
	public static DisplayImageOptions getProductIconOpt() {

		// A new options object is built on each call, and all three placeholders use the same
		// failure icon.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		builder.showImageOnLoading(R.drawable.product_icon_fail); // 设置图片等待时显示的图片
		builder.showImageForEmptyUri(R.drawable.product_icon_fail); // 设置图片Uri为空或是错误的时候显示的图片
		builder.showImageOnFail(R.drawable.product_icon_fail); // 设置图片加载或解码过程中发生错误显示的图片
		// RGB_565 stores two bytes per pixel and no alpha, halving memory against ARGB_8888 at the
		// cost of transparency.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		// Lets the loader rotate images according to their EXIF orientation tag.
		builder.considerExifParams(true);

		return builder.build();
	}

	/**
	 * Builds the security block sent with requests: caller description and action, app GUID,
	 * client IP, and the user's id and token when logged in, otherwise id 0 and the shared
	 * Const.TOKEN.
	 */
	public static HashMap<String, Object> getBaseSecure(String ActionUserDescription,
			String UserAction) {

		HashMap<String, Object> SecureObj = new HashMap<>();

		SecureObj.put("ActionUserDescription", ActionUserDescription);
		if (Const.loginInfo != null) {
			SecureObj.put("ActionUserID", Const.loginInfo.get_id());
		} else {
			SecureObj.put("ActionUserID", 0);
		}

		SecureObj.put("AppGuid", Const.APPGUID);
		SecureObj.put("FromClientIp", NetUtils.getIpAddress());
		if (Const.loginInfo != null) {
			SecureObj.put("Token", Const.loginInfo.getToken());
		} else {

			SecureObj.put("Token", Const.TOKEN);

		}
		SecureObj.put("UserAction", UserAction);

		return SecureObj;
	}

	// orderstatus(10 待发货,20 待收货,40 已完成,41 配送失败)
	// (50 卖家关闭订单,51 买家关闭订单,52 系统关闭订单)
	public static String getOrderStatus(int order_status) {

		// Any code not listed, including 0, falls back to the waiting-for-shipment label.
		switch (order_status) {

		case Key.WAITINGDELIVERY:
			return "待发货";
		case Key.DELIVERIEDWAITINGCONFIRM:
			return "待收货";
		case Key.DELIVERIEDCONFIRMED:
			return "已完成";
		case Key.DELIVERYFAILED:
			return "配送失败";
		case Key.SELLERCLOSED:
			return "卖家关闭订单";
		case Key.BUYERCLOSED:
			return "买家关闭订单";
		case Key.SYSTEMCLOSED:
			return "系统关闭订单";

		}

		return "待发货";

	}

	// orderCaseStatus(10 待付款,20 已付款,21 付款失败,100 确认收款)
	public static String getOrderCashStatus(int orderCaseStatus) {

		// Unknown codes fall back to the awaiting-payment label; 100 is matched as a literal
		// rather than a Key constant.
		switch (orderCaseStatus) {

		case Key.WAITINGPAYING:
			return "待付款";
		case Key.PAYED:
			return "已付款";
		case Key.PAYEDFAIL:
			return "付款失败";
		case 100:
			return "确认收款";

		}

		return "待付款";
	}

	public static String getOrderPayMode(int orderPayMode) {

		// Anything other than the online-payment code, known or not, yields cash on delivery.
		switch (orderPayMode) {
		case Key.CASHONLINE:
			return "在线支付";
		case Key.CASHONDELIVERY:
			return "货到付款";

		}

		return "货到付款";

	}

	public static boolean isDefault(int IsDefault) {

		// Only exactly 1 counts as default; 0, negatives and 2 all return false.
		if (IsDefault == 1) {
			return true;
		} else {
			return false;
		}

	}

	public static String getFormatPrice(double Price) {

		String finalPrice = "";

		// Only positive infinity, for example from dividing by zero, is caught here and shown as
		// "0.00".
		if (TextUtils.equals(String.valueOf(Price), "Infinity")) {

			finalPrice = "0.00";
		} else {

			// Always two decimals with at least one integer digit: 12 gives "12.00" and 0.5 gives
			// "0.50".
			DecimalFormat df = new DecimalFormat("#0.00");
			finalPrice = df.format(Price);

		}

		return finalPrice;
	}

	/**
	 * Sets the list height to the sum of its rows, so a ListView inside a scrolling parent shows
	 * every row instead of one.
	 */
	public static void adjustListViewHeight(ListView lv) {
		if (lv == null)
			return;
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view and measured with unspecified width
			// and height, so it reports its natural size.
			View itemView = adapter.getView(i, null, lv);
			itemView.measure(0, 0);
			totalHeight += itemView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 100 px with 2 px dividers give
		// 300 + 2 * 2 = 304. The list must already have layout params.
		layoutParams.height = totalHeight + lv.getDividerHeight()
				* (adapter.getCount() - 1);
		lv.setLayoutParams(layoutParams);
	}

	public static void hideSoftInput(Context contex, View view) {

		// The keyboard is closed through the view's window token; only an EditText also drops its
		// focus afterwards.
		InputMethodManager imm = (InputMethodManager) contex
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		if (view instanceof EditText) {

			view.clearFocus();
		}

	}

	/**
	 * 
	 * @param mobiles
	 * @return true 匹配成功、false 匹配失败
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts 11 digits starting with 13 and any digit, 15 and a digit other than 4, or 18 and
		// 0-2 or 5-9: 13812345678 matches, 15412345678 does not. mobiles must not be null.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-2,5-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	/**
	 * 判断当前时间是否在开始时间与结束时间之间
	 */
	public static boolean dataCompare(String startTime, String endTime) {

		Date now = new Date();
		Calendar nowCal, startCal, endCal;
		nowCal = Calendar.getInstance();
		startCal = Calendar.getInstance();
		endCal = Calendar.getInstance();
		// Times are read as yyyy-MM-dd HH:mm:ss after slashes become dashes, so year, month and
		// day may be split by either. Both bounds are strict: a current time equal to start or end
		// gives false.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		nowCal.setTime(now);
		try {

			startCal.setTime(formatter.parse(startTime.replace("/", "-")));
			endCal.setTime(formatter.parse(endTime.replace("/", "-")));
		} catch (Exception e) {
			e.printStackTrace();

		}

		if (nowCal.before(endCal) && nowCal.after(startCal)) {
			return true;
		}

		return false;

	}



	public static void toProductDetail(Context mContext, String proid) {

		Intent intent = new Intent(mContext, ProductInfoActivity.class);
		// NEW_TASK lets this start from a non-Activity context such as the application context or
		// a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("product_id", proid);
		mContext.startActivity(intent);
	}


	public static void toLogin(Context mContext) {

		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
	}

	public static void toLogin(Context mContext, String comeFrom) {

		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("come_from", comeFrom);
		mContext.startActivity(intent);
	}

	public static void toProList(Context mContext) {

		Intent intent = new Intent(mContext, ProductListActivity.class);
		mContext.startActivity(intent);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5, so 17 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 产品列表
	 */
	public static void toProList(Context mContext, String comeform,
			String categoryid, String propertyValueID) {

		Intent intent = new Intent(mContext, ProductListActivity.class);
		intent.putExtra("come_from", comeform);
		intent.putExtra("category_id", categoryid);
		intent.putExtra(Key.KEY_PROPERTY_VALUE, propertyValueID);
		mContext.startActivity(intent);
	}

	/**
	 * 800ms内返回true
	 * 
	 * @return
	 */
	public static boolean isFastRequset() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		boolean ckFast;
		// A call within 800 ms of the last accepted one is fast and leaves lastClickTime
		// unchanged, so a burst is measured from its first call: calls at 0, 500 and 900 ms give
		// false, true, false. A zero gap, or a clock set back, counts as not fast.
		if (0 < timeD && timeD < 800) {
			ckFast = true;
		} else {
			lastClickTime = time;
			ckFast = false;
		}

		return ckFast;
	}

	public static void startOneService(Context context,
			Class<MessageService> service_class) {
		// Starts the given service class with an empty intent; if it is already running it gets
		// another start command rather than a second instance.
		Intent intent = new Intent(context, service_class);
		context.startService(intent);
	}

	public static void toOrder(Context mContext, int order_type,
			int order_pay_type) {

		Intent intent = new Intent(mContext, UserOrdersActivity.class);
		intent.putExtra("order_type", order_type);
		intent.putExtra("order_pay_type", order_pay_type);

		mContext.startActivity(intent);
	}

	public static void toOrderItemInfo(Context mContext, String orderShowID) {
		Intent intent = new Intent(mContext, UserOrderItemInfoActivity.class);
		intent.putExtra("order_show_id", orderShowID);
		mContext.startActivity(intent);
	}

	/**
	 * 格式化时间，格式(MM-dd HH:mm:ss)
	 * 
	 * @param longTime
	 * @return
	 */
	public static String formateData(long longTime) {

		// The pattern has no year, and the time is shown in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		return formatter.format(longTime);
	}

	/**
	 * 获取省份或者自治区-前面2位数字
	 */
	public static String getAddressTwoCode(ZoneAddressBean zoneAddressBean) {

		// For the four municipalities only the first two characters of Code are kept, so Code must
		// have at least two; every other zone returns its full Code. Name must not be null.
		if (zoneAddressBean.Name.equals("北京市")
				|| zoneAddressBean.Name.equals("天津市")
				|| zoneAddressBean.Name.equals("上海市")
				|| zoneAddressBean.Name.equals("重庆市")) {
			return zoneAddressBean.Code.substring(0, 2);
		} else {
			return zoneAddressBean.Code;
		}

	}

	/**
	 * 输入流转字符串
	 */
	public static String isToStr(InputStream input) {

		String result = "";
		if (input == null || input.equals("")) {
			return result;
		}

		// Reads with the platform default charset and joins lines with no separator, so line
		// breaks are dropped: "a\nb" becomes "ab".
		BufferedReader rd = new BufferedReader(new InputStreamReader(input));
		String line = "";
		StringBuilder contentBuffer = new StringBuilder();

		try {
			while (true) {
				line = rd.readLine();

				if (line != null) {
					contentBuffer.append(line);
				} else {
					// Closing the reader also closes the stream once the end is reached; on a read
					// error it is closed in the catch and the text read so far is returned.
					rd.close();
					break;
				}
			}
		} catch (Exception e) {
			// 读取出错时也关闭流
			try {
				rd.close();
			} catch (Exception e1) {
			}
		}

		result = contentBuffer.toString();
		return result;
	}

	/**
	 * 修改ListView的高度，避免出现只有一行多不出来
	 * 
	 * @param mListView
	 */
	public static void fixListViewHeight(ListView mListView) {
		// Same measurement as adjustListViewHeight, but the list itself must not be null.
		ListAdapter adapter = mListView.getAdapter();
		int totalHeight = 0;
		if (adapter == null) {
			return;
		}

		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// 保存每一个子view
			View listViewItem = adapter.getView(i, null, mListView);
			// 测量每一个子view的高宽
			listViewItem.measure(0, 0);
			// 获取每一个子view的高度
			totalHeight += listViewItem.getMeasuredHeight();
		}

		// 获取listView的最终布局参数
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// 重新设置高度
		params.height = totalHeight + mListView.getDividerHeight()
				* (adapter.getCount() - 1);
		// 设置参数
		mListView.setLayoutParams(params);
	}

	public static int getAPPVersionCodeFromAPP(Context ctx) {

		PackageManager manager = ctx.getPackageManager();
		PackageInfo info;
		int currentVersionCode = 0;
		try {
			// Looks up this app's own package; if it cannot be found the result stays 0.
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
			currentVersionCode = info.versionCode; // 版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;

	}

	/**
	 * 格式化文件大小
	 * 
	 * @param size 字节数
	 * @return
	 */
	public static String getFormatSize(double size) {
		// Steps down by 1024 per unit and rounds half up to two decimals: 1536 bytes gives "1.50
		// K", 5242880 gives "5.00 M". Anything under 1024 bytes returns "0K" with no space.
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Building the BigDecimal from the decimal string keeps the value as printed, so
			// rounding works on 1.5 rather than its binary expansion.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + " K";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			// 表示取小数位
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			// 表示加上“M”
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + " M";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + " G";
		}
		// Values of a terabyte and above end here, as there is no larger unit.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ " T";
	}

}
