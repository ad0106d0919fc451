/*
 * Sends a DataPackage's request data over HttpURLConnection, as a GET query or a POST body, and
 * stores the whole answer as bytes through setTempData. All three entry points lead into send.
 * send uses the same headers for both methods and reads Utility.systemConnection, so the
 * connection mode must be decided before a request goes out. The connection is disconnected in
 * every case, including when a non-200 status throws.
 */
package com.talrilia.report.network;

import com.talrilia.report.com.CommonUtils;
import com.talrilia.report.com.data.request.DataPackage;
import com.talrilia.report.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a package's request data and hands the answer's bytes to the package. A failed answer
 * throws, so that the caller logs it.
 */
public class HttpClient {

	/**
	 * The request data is the query string.
	 */
	public void httpGet(String url, DataPackage dataPackage) throws Exception {
		String query = dataPackage.getRequestData();
		if (!CommonUtils.isNull(query)) {
			// A blank query leaves the URL unchanged, so no stray question mark is appended.
			url = url + "?" + query;
		}
		send(url, DataPackage.REQUEST_GET, null, dataPackage);
	}

	public void httpsGet(String url, DataPackage dataPackage) throws Exception {
		httpGet(url.replaceFirst("^http://", "https://"), dataPackage);
	}

	/**
	 * The request data is the form-encoded body.
	 */
	public void httpPost(String url, DataPackage dataPackage) throws Exception {
		send(url, DataPackage.REQUEST_POST, dataPackage.getRequestData(), dataPackage);
	}

	private void send(String url, String method, String body, DataPackage dataPackage) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			// Through the WAP proxy the real host goes in X-Online-Host, as CheckNetwork.checkWapConn
			// sends it.
			if (Utility.systemConnection == Utility.OPTION_NET_CMWAP_PROXY) {
				conn.setRequestProperty("X-Online-Host", Network.getUrl(dataPackage.getRequestID()));
			}
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				// The body is written as UTF-8 bytes with no further encoding, so any
				// form-encoding must already be in getRequestData.
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int response = conn.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				// Throwing before setTempData leaves the package's earlier data untouched;
				// NetworkTest checks that getData stays null after a failed answer.
				throw new Exception("HTTP " + response + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			in.close();
			// The bytes are stored only after the whole answer has been read, so a failure partway
			// never leaves partial data in the package.
			dataPackage.setTempData(data.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
