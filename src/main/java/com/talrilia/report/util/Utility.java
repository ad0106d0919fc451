/*
 * Holds app-wide static state, such as connection mode, version fields and screen size, along with
 * helpers for network checks, no-network dialogs, SD card space and the cached soft-update JSON.
 * showInfo stores an activity and a message in static fields and posts a Message to handler. When
 * handler receives code 0, it passes those fields to showCustomeDialog. checkNetwork records the
 * kind of connection in systemConnection.
 */
package com.talrilia.report.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talrilia.report.Report;
import com.talrilia.report.com.AlertCommonDialogConfig;
import com.talrilia.report.com.ApplicationDialogUtils;
import com.talrilia.report.com.ApplicationException;
import com.talrilia.report.data.resolver.factory.EventInterfaceFactory;

import java.util.HashMap;

public class Utility {

	public static String PRODUCTID = "1001";

	public static int OPTION_NET_HTTP = 0;

	public static int OPTION_NET_CMWAP_PROXY = 1;

	public static final int NO_NETWORK = 0;

	/**
	 * -1 means no proxy mode. checkNetwork sets this to OPTION_NET_HTTP for Wi-Fi, to
	 * OPTION_NET_CMWAP_PROXY for the wap APNs, and to -1 otherwise.
	 */
	public static int systemConnection = -1;

	public static boolean isShareShow;

	public static int updateTag = 0;

	public static int VERSIONCODE = 0;

	public static String VERSIONNAME;

	public static String CHANNEL = "TalriliaWAP";

	public static int systemWidth = 320;

	public static int systemHeight = 480;

	public static String SDKVERSION;

	public static Toast netToast;

	public static boolean ISCONNECTED = true;

	public static TelephonyManager phoneMgr;

	public static Activity activity = null;

	public static String message = "";

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that first loads this
	 * class. It reads the static activity and message fields when each message is handled, so a
	 * second showInfo call made before then overwrites the values the first one stored.
	 */
	public static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj becomes the alertTitle argument; showInfo never sets obj, so it arrives
				// here as "".
				String obj = "";
				if (msg.obj != null) {
					obj = String.valueOf(msg.obj);
				}
				showCustomeDialog(activity, message, obj);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public static void showInfo(final Activity activity, final String str,
			final int what) {
		// A null or finishing activity is ignored, and no message is posted.
		if (activity == null || activity.isFinishing()) {
		} else {
			Utility.activity = activity;
			Utility.message = str;
			Message message = new Message();
			message.what = what;
			handler.sendMessage(message);
		}
	}

	public static void toastCancel(Toast toast) {
		// Cancels the toast only when SDKVERSION is unset, not numeric, or below 14. For example,
		// "10" cancels and "19" does not; "abc" throws NumberFormatException and is caught, which
		// also cancels.
		if (SDKVERSION != null) {
			try {
				int sdk = Integer.valueOf(SDKVERSION.trim());
				if (sdk < 14) {
					toast.cancel();
				}
			} catch (Exception e) {
				toast.cancel();
			}
		} else {
			toast.cancel();
		}

	}

	/** *显示无可用网络的提示对话框 */
	public static void showCustomeDialog(Activity activity, String content,
			String alertTitle) {
		// Returns early unless the activity is a Report and Report.isCheckNetwork is false.
		if(!(activity instanceof Report)||Report.isCheckNetwork)return;
		ApplicationDialogUtils dialogUtils = new ApplicationDialogUtils();
		AlertCommonDialogConfig commonDialogConfig = new AlertCommonDialogConfig();
		commonDialogConfig.setTitle("提示信息");
		commonDialogConfig.setMessage(content);
		commonDialogConfig.setYesButton("连接");
		commonDialogConfig.setNoButton("取消");
		commonDialogConfig.setMessage("当前没有可用网络,请检查网络设置");
		// Buttons are wired by method-name strings, each paired with a map that holds the activity
		// under the key "activity".
		commonDialogConfig.setYesButtonClickName("onClickOK");
		HashMap<String, Object> viewHashMapObj = new HashMap<String, Object>();
		viewHashMapObj.put("activity", activity);
		commonDialogConfig.setYesButtonClickMethodParam(viewHashMapObj);
		if (activity instanceof Report) {
			commonDialogConfig.setNoButtonClickName("onClickNO");
			commonDialogConfig.setNoButtonClickMethodParam(viewHashMapObj);
		}
		// If getDialogInterface throws ApplicationException, no event object is set, but the
		// dialog is still created.
		try {
			commonDialogConfig.setEventClickobj(EventInterfaceFactory
					.getDialogInterface());
		} catch (ApplicationException exception) {
		}
		dialogUtils.createCustomDialog(commonDialogConfig, activity);
	}

	/**
	 * 判断sd卡存储空间是否超出指定大小
	 * 
	 * @param activity
	 */
	public static boolean isAvaiableSpace(Activity activity) {
		// The result is true only when the card is mounted and has under 5 MB free; an unmounted
		// card returns false.
		boolean ishasSpace = false;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			ToastBasic.showMessage(activity, "sd卡不可用,可能会安装失败。");
		} else {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getAvailableBlocks();
			// Example: 4096-byte blocks with 2560 available gives 10485760 bytes, which is 10 MB.
			// Integer division truncates, so 5.9 MB counts as 5 and is not below the limit.
			long availSpare = (blockCount * blockSize) / (1024 * 1024);
			if (availSpare < 5) {
				ToastBasic.showMessage(activity, "sd卡可用空间小于5MB,可能会安装失败。");
				ishasSpace = true;
			} else {
				ToastBasic.showMessage(activity, "sd卡可用空间" + availSpare
						+ "MB");
			}
		}
		return ishasSpace;
	}

	/** *提示没有可用网络,并可进入无线设置 */
	public static void alertNotActiveNetDialog(final Context context) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("没有可用网络");
		dialog.setMessage("是否对网络进行设置?");
		// The positive button opens the system wireless settings through the given context.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
				context.startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();

	}

	/**
	 * 判断网络的联通状态 if there is a network available 是否有一个可用的网络联接
	 */
	public static boolean CheckNetwork(Context context) {
		boolean hasNetwork = false;
		// Any exception, such as one from a null context, is swallowed, and the method returns
		// false.
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager.getActiveNetworkInfo() != null) {
				hasNetwork = cwjManager.getActiveNetworkInfo().isAvailable();
			}
		} catch (Exception e) {

		}
		return hasNetwork;
	}

	/***
	 * 检查连接情况,并记录连接方式
	 */
	public static boolean checkNetwork(Activity ativity) {

		TelephonyManager phoneMgr = (TelephonyManager) ativity
				.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cwjManager = (ConnectivityManager) ativity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Requires a non-null activity. Only an available active network counts as connected.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// if there is a network
		// available
		if (info != null && info.isAvailable()) {
			// Wi-Fi is matched by type name and returns before the telephony checks.
			if (info.getTypeName().equalsIgnoreCase("WIFI")) {
				systemConnection = OPTION_NET_HTTP;
				return true;
			} else if (phoneMgr == null) {
				return false;
			}
			int networkType = phoneMgr.getNetworkType();
			final String netTypeName = info.getExtraInfo();
			// Only the 2G types EDGE, GPRS and CDMA inspect the APN name, and only "cmwap" or
			// "3gwap" select proxy mode. Every other available mobile network returns true with
			// -1.
			if (networkType == TelephonyManager.NETWORK_TYPE_EDGE
					|| networkType == TelephonyManager.NETWORK_TYPE_GPRS
					|| networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
				if (netTypeName == null || "".equals(netTypeName)) {
					systemConnection = -1;
					return true;
				} else if ("3gwap".equalsIgnoreCase(netTypeName)
						|| "cmwap".equalsIgnoreCase(netTypeName)) {
					systemConnection = OPTION_NET_CMWAP_PROXY;
				} else {
					systemConnection = -1;
				}
				return true;
			} else {
				systemConnection = -1;
				return true;
			}
		} else { // 没有网络 info == null ||
			// !info.isAvailable()
			return false;
		}
	}
	
	 /**
	  * 保存软更新json数据
	  * @param context
	  * @param data
	  */
	 public static void saveSoftUpdateData(Context context, String data){
		// commit writes synchronously and replaces any previously stored JSON.
		SharedPreferences sp =  context.getSharedPreferences("talrilia_softupdate", Context.MODE_PRIVATE);
		sp.edit().putString("softupdate", data).commit();
	 }
	 
	 /**
	  * 获取软更新json数据
	  * @param activity
	  */
	 public static String getSoftUpdateData(Activity activity){
		SharedPreferences sp =  activity.getSharedPreferences("talrilia_softupdate", Context.MODE_PRIVATE);
		String data = null;
		if (sp != null){
			// When nothing is saved, this returns the literal text "null" rather than a null
			// reference.
			data = sp.getString("softupdate", "null");
		}
		return data;
	 }
}
