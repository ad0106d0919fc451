/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves:
 * written from the calls in Report and WeiXinUtils, with only the members they use. WeChat itself
 * is another app on the device; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Receives the request that WeChat sent to this app, from IWXAPI.handleIntent.
 */
public interface IWXAPIEventHandler {

	/**
	 * Takes only this one request type and has no onResp, unlike the WeChat SDK, whose handler
	 * also receives responses.
	 */
	void onReq(GetMessageFromWX.Req req);
}
