/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry serves:
 * written from the calls in Report and WeiXinUtils, with only the members they use. WeChat itself
 * is another app on the device; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class GetMessageFromWX {

	/**
	 * WeChat asking this app for a message; its transaction comes with the intent's extras.
	 */
	public static class Req {
		public String transaction;

		public Req(Bundle bundle) {
			transaction = bundle.getString(WXAPIFactory.EXTRA_TRANSACTION);
		}
	}

	/**
	 * The answer to a Req, carrying its transaction.
	 */
	public static class Resp {
		public String transaction;
		public WXMediaMessage message;
	}
}
