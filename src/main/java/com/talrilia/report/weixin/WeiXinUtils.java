/*
 * Builds Weixin share messages from app data and screenshots, and sends them either as new
 * requests to a chat or the timeline, or as responses to a request that Weixin started. The static
 * api handle is created once by regToWeiXin, and every send, response and handleIntent call goes
 * through it, so registration must come first. Screenshots come from a view's drawing cache, are
 * scaled into a PNG thumbnail and attached to a WXMediaMessage. A static list also tracks share
 * activities so they can be finished together.
 */
package com.talrilia.report.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talrilia.report.activity.basic.SystemBasicActivity;
import com.talrilia.report.com.CommonUtils;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信帮助类
 */
public class WeiXinUtils {
	/**
	 * Shared by every method and left null until regToWeiXin runs; handleIntent and the
	 * responseToWx methods use it without a null check.
	 */
	public static IWXAPI api;

	public static boolean isBackWeiXinBoo = false;
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public static Bundle wxbundle;
	public static final String action = "com.talrilia.weixin";
	private static final String lowVersionStr="您的微信版本太低,无法分享";
	private static final String noInstallStr="您还没有安装微信";
	/**
	 * Kept and reused so that a new message replaces the text of the visible toast instead of
	 * queueing another; it is built from the first activity that shows one.
	 */
	private static Toast shareToast;
	
	
	private static WeiXinUtils instance=null;
	/**
	 * Lazy singleton guarded by the class lock, so concurrent first calls still create one
	 * instance.
	 */
	public synchronized static WeiXinUtils getInstance(){
		if(instance==null){
			instance=new WeiXinUtils();
		}
		return instance;
	}
	private static void showToast(Activity activity,String str){
		try{
		if(shareToast==null){
			shareToast=Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		}
		shareToast.setText(str);
		shareToast.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call creates and registers the api; later calls with another activity keep
	 * the existing one.
	 */
	public static void regToWeiXin(Activity activity) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
			api.registerApp(APP_ID);
		}
	}
	
	/**
	 * Same as the Activity overload, for callers that only hold a Context.
	 */
	public static void regToWeiXin(Context context) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, APP_ID, true);
			api.registerApp(APP_ID);
		}
	}
	public static void handleIntent(Intent intent,IWXAPIEventHandler handler){
		api.handleIntent(intent, handler);
	}

	
	/**
	 * Returns false while api is null, so the send methods show the not-installed toast until
	 * registration has happened.
	 */
	private static boolean isInstallWeiXin(){
		boolean isInstall=false;
		if(api!=null){
		isInstall=	api.isWXAppInstalled();
		}
		return isInstall;
	}
	
	/**
	 * Thumbnails are forced to 150 by 150 pixels, so a non-square screenshot is stretched or
	 * squeezed.
	 */
	private final static int THUMB_SIZE = 150;

	/**
	 * Answers a get-message request from Weixin with a screenshot of the whole activity window as
	 * an image, then closes the activity.
	 */
	public static void responseToWx(Activity context, Bundle bundle) {
		try {
			Bitmap bm =getActivityBimap(context);
			// 初始化一个WXImageObject对象
			WXImageObject imgObj = new WXImageObject(bm);

			// 用WXImageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// 设置缩略图
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, THUMB_SIZE,
					THUMB_SIZE, true);
			// Recycling is possible because getActivityBimap returns a copy, so the view's own
			// cache is untouched.
			bm.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true);

			// 构造一个Resp
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();

			// 将req的transaction设置到resp对象中，其中bundle为微信传递过来的intent所带的内容，通过getExtras方法获取
			resp.transaction = getTransaction(bundle);
			resp.message = msg;

			// 调用api接口发送数据到微信
			api.sendResp(resp);

			// Closes the activity only after sendResp; any earlier exception skips this and leaves
			// it open.
			context.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the image response, but the message carries a web page link with the window
	 * screenshot as its thumbnail.
	 */
	public static void responseToWx(Activity context, Bundle bundle,String webUrl) {
		try {
			Bitmap bm =getActivityBimap(context);
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			// 设置缩略图
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, THUMB_SIZE,
					THUMB_SIZE, true);
			bm.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true);

			// 构造一个Resp
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();

			// 将req的transaction设置到resp对象中，其中bundle为微信传递过来的intent所带的内容，通过getExtras方法获取
			resp.transaction = getTransaction(bundle);
			resp.message = msg;

			// 调用api接口发送数据到微信
			api.sendResp(resp);

			context.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works from a view rather than an activity, so it sends app data with a title and description
	 * and does not finish anything afterwards.
	 */
	public static void responseToWx(View view, Bundle bundle,String extInfo,String titleStr,String content) {
		try {
			Bitmap bm = getActivityBimap(view);
			// 初始化一个WXAppExtendObject对象
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.extInfo = extInfo;
			

			// 用WXAppExtendObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = appdata;
			msg.title = titleStr;
			msg.description = content;

			// 设置缩略图
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, THUMB_SIZE,
					THUMB_SIZE, true);
			bm.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true);

			// 构造一个Resp
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();

			// 将req的transaction设置到resp对象中，其中bundle为微信传递过来的intent所带的内容，通过getExtras方法获取
			resp.transaction = getTransaction(bundle);
			resp.message = msg;

			// 调用api接口发送数据到微信
			api.sendResp(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享应用数据给微信好友
	 */
	public static void sendToWx(Activity context, View view,String extInfo,
			String titleStr, String content){
		try {
			// Covers both an unregistered api and a device without Weixin.
			if(!isInstallWeiXin()){
				showToast(context,noInstallStr);
				return;
			}
			// 版本过低时仅提示，仍继续发送
			if(api.getWXAppSupportAPI()<0x21020001){
				showToast(context,lowVersionStr);
			}
			Bitmap bm = getActivityBimap(view);
			// 初始化一个WXAppExtendObject对象
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.extInfo = extInfo;
			WXMediaMessage msg = new WXMediaMessage();

			
			msg.mediaObject = appdata;
			msg.title = titleStr;
			msg.description = content;
			// bmpToByteArray is told to recycle the scaled thumbnail once it has been compressed.
			msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bm, THUMB_SIZE,
					THUMB_SIZE, true), true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is "appData" followed by the current milliseconds, giving each
			// request its own identifier.
			req.transaction = buildTransaction("appData");
			req.message = msg;
			// WXSceneSession sends to a chat; sendToPYQ uses WXSceneTimeline instead.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享股票网页到微信朋友圈
	 */
	public static void sendToPYQ(Activity context, View view, String innerCode,
			String title, String content) {
		try {
			if (!isInstallWeiXin()) {
				showToast(context, noInstallStr);
				return;
			}
			// 版本过低时仅提示，仍继续发送
			if (api.getWXAppSupportAPI() < 0x21020001) {
				showToast(context, lowVersionStr);
			}
			Bitmap bm = getActivityBimap(view);

			WXWebpageObject webpage = new WXWebpageObject();
			// innerCode is appended as the code query value exactly as given.
			webpage.webpageUrl = "http://m.stocks.example/stock.php?code=" + innerCode;
			WXMediaMessage msg = new WXMediaMessage();

			msg.mediaObject = webpage;
			msg.title = title;
			msg.description = content;
			msg.thumbData = bmpToByteArray(
					Bitmap.createScaledBitmap(bm, THUMB_SIZE, THUMB_SIZE, true),
					true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("web");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 微信分享网页 newsid 代表 详情新闻的id
	 */
	public static void sendToWx(Activity context, String title, String content,String img,
			String weburl,String newsid,boolean isShare2PYQ) {
		try {
			if (!isInstallWeiXin()) {
				showToast(context, noInstallStr);
				return;
			}
			// 版本过低时仅提示，仍继续发送
			if (api.getWXAppSupportAPI() < 0x21020001) {
				showToast(context, lowVersionStr);
			}
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = weburl;
			WXMediaMessage msg = new WXMediaMessage();

			msg.mediaObject = webpage;
			msg.title = title;
			msg.description = content;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("web");
			req.message = msg;
			req.scene = isShare2PYQ ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With type "web" the result is "web" plus the current milliseconds; with null it is the
	 * milliseconds alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns a copy of the view's drawing cache, which the caller may recycle while the view keeps
	 * its own. If the view has no size the cache can be null, and the copy then throws into the
	 * caller's catch.
	 */
	private static Bitmap getActivityBimap(View view) {
		// Enabling and rebuilding the cache renders the view's current content before it is read.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
	}
	private static Bitmap getActivityBimap(Activity context) {

		// The decor view covers the whole window, including what sits outside the content layout.
		View view = context.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
	}

	// 将Bitmap压缩转换为PNG格式的byte数组
	private static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		// The bytes are taken before close; closing a ByteArrayOutputStream has no effect on the
		// data.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getTransaction(Bundle bundle) {
		// Parses the bundle Weixin delivered into a request object just to read its transaction.
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}
	
	/**
	 * Joins the four values with commas, e.g. name, "600000", "12" and "1" give
	 * "name,600000,12,1"; a null value is written as "null".
	 */
	public static String getExtInfo(String sharename,String shareCode,String InnerCode,String shareMarketid){
		StringBuffer temp = new StringBuffer();
		temp.append(sharename);
		temp.append(",");
		temp.append(shareCode);
		temp.append(",");
		temp.append(InnerCode);
		temp.append(",");
		temp.append(shareMarketid);
		return temp.toString();
	}
	/**
	 * Produces the name and code separated by one space.
	 */
	public static String getTitle(String name,String code){
		StringBuffer temp = new StringBuffer();
		temp.append(name);
		temp.append(" ");
		temp.append(code);
		return temp.toString();
	}
	/**
	 * Builds three labelled lines for price, change amount and change rate; any value
	 * CommonUtils.isNull flags is shown as "--".
	 */
	public static String getContent(String curprice,String incamount,String incrate){
		StringBuffer temp = new StringBuffer();
		temp.append("最新价 : ");
		temp.append(getValue(curprice));
		temp.append("\n");
		temp.append("涨跌额 : ");
		temp.append(getValue(incamount));
		temp.append("\n");
		temp.append("涨跌幅 : ");
		temp.append(getValue(incrate));
		return temp.toString();
	}
	private static String getValue(String value){
		return CommonUtils.isNull(value) ? "--" : value;
	}
	/**
	 * Static, so the activities stay referenced until clearWxActivityData empties the list.
	 */
	private static List<Activity> wxFxActivityList = new ArrayList<Activity>();

	/**
	 * 关闭微信分享的Activiy
	 */
	public static void finishWxActiviyList() {
		// Finishes each tracked activity not already finishing but leaves the list intact;
		// clearWxActivityData must be called separately to drop the references.
		for (int i = 0; i < wxFxActivityList.size(); i++) {
			Activity activity = wxFxActivityList.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void clearWxActivityData() {
		wxFxActivityList.clear();
	}

	/**
	 * The same activity can be added more than once, since the list does not check for duplicates.
	 */
	public static void addWxActiviy(Activity activity, boolean isAddActivity) {
		if (isAddActivity) {
			wxFxActivityList.add(activity);
		}
	}
	/**
	 * Returns false for every activity, so callers never show the share layout.
	 */
	public static boolean isShowShareLayout(SystemBasicActivity activity) {
		return false;
	}
}
