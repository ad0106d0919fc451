/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves:
 * written from the calls in Report and WeiXinUtils, with only the members they use. WeChat itself
 * is another app on the device; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Makes an IWXAPI that answers from the device: WeChat is installed when the package manager knows
 * the package com.tencent.mm, its supported API level is that package's version code, and a
 * message goes to that app as an Intent.
 */
public class WXAPIFactory {

	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_SCENE = "wx_scene";
	public static final String EXTRA_TITLE = "wx_title";
	public static final String EXTRA_DESCRIPTION = "wx_description";
	public static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here, unlike the WeChat SDK, which checks WeChat's signing
	 * certificate when it is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// The appId is ignored and only the install check is returned, whereas the WeChat
				// SDK registers the app id with WeChat.
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey(EXTRA_TRANSACTION)) {
					return false;
				}
				handler.onReq(new GetMessageFromWX.Req(extras));
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxPackage() != null;
			}

			@Override
			public int getWXAppSupportAPI() {
				PackageInfo wx = wxPackage();
				return wx == null ? 0 : wx.versionCode;
			}

			private PackageInfo wxPackage() {
				try {
					return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return send(req.transaction, req.message, new Intent(Intent.ACTION_SEND).putExtra(EXTRA_SCENE, req.scene));
			}

			@Override
			public boolean sendResp(GetMessageFromWX.Resp resp) {
				return send(resp.transaction, resp.message, new Intent(Intent.ACTION_SEND));
			}

			private boolean send(String transaction, WXMediaMessage message, Intent intent) {
				intent.setPackage(WX_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TRANSACTION, transaction);
				intent.putExtra(EXTRA_TITLE, message.title);
				intent.putExtra(EXTRA_DESCRIPTION, message.description);
				if (message.mediaObject instanceof WXWebpageObject) {
					intent.putExtra(EXTRA_WEBPAGE_URL, ((WXWebpageObject) message.mediaObject).webpageUrl);
				}
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
