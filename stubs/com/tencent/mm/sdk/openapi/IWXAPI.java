/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves:
 * written from the calls in Report and WeiXinUtils, with only the members they use. WeChat itself
 * is another app on the device; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();

	/**
	 * The API level that the installed WeChat supports; 0 without WeChat.
	 */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);

	boolean sendResp(GetMessageFromWX.Resp resp);
}
