/*
 * Picks a network route by probing a direct HTTP host and a WAP proxy in two parallel threads
 * started by startCheckNetwork. The first probe to see HTTP 200 sets over and records its route in
 * Utility.systemConnection. A probe that throws counts a failure, and the second failure also sets
 * over. Callers poll isOver, which returns at once. A probe that gets a non-200 answer neither
 * records a route nor counts a failure.
 */
package com.talrilia.report.network;

import com.talrilia.report.R;
import com.talrilia.report.com.data.request.DataPackage;
import com.talrilia.report.util.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckNetwork {

	public synchronized void setOver(boolean b) {
		over = b;
	}

	/**
	 * Both fields are read and written only under this object's monitor, so each probe thread sees
	 * the other's updates.
	 */
	private boolean over;

	private int failed;

	/**
	 * Sets over once both probes have failed.
	 */
	private synchronized void setFailed() {
		if (++failed == 2) {
			over = true;
		}
	}

	private String httpUrl = "http://wiapi.portal.example/version?pid=1011";
	private String wapUrl = "http://10.0.0.172/version?pid=1011";

	public synchronized boolean isOver() {
		return over;
	}

	public void checkHttpConn() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(httpUrl);
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestMethod(DataPackage.REQUEST_GET);
				
				int response = conn.getResponseCode();
				// The other probe already finished, so its result stands. The check and the set
				// are one step, so of two answers at once only the first counts.
				synchronized (this) {
					if (isOver()) {
						return;
					} else {
						if (HttpURLConnection.HTTP_OK == response) {
							setOver(true);
							Utility.systemConnection = Utility.OPTION_NET_HTTP;
						}
					}
				}
			} catch (MalformedURLException e1) {
				// A failed probe sets over only when the other probe failed too, so a route that
				// works is still taken.
				setFailed();
			} catch (IOException e2) {
				setFailed();
			} finally {
				// A return inside the synchronized block still runs this finally, so an opened
				// connection is released on every path.
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (MalformedURLException e) {
			setFailed();
		} catch (IOException e) {
			setFailed();
		}

	}

	public void checkWapConn() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(wapUrl);
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				// The request goes to the proxy address, and this header names the real host that
				// Network.getUrl gives for the update command.
				conn.setRequestProperty("X-Online-Host", Network.getUrl(R.string.COMMAND_SOFT_UPDATE));
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				conn.setRequestMethod(DataPackage.REQUEST_GET);
				
				int response = conn.getResponseCode();
				// Same single-winner check as the HTTP probe; isOver and setOver re-enter the
				// monitor already held here.
				synchronized (this) {
					if (isOver()) {
						return;
					} else {
						if (HttpURLConnection.HTTP_OK == response) {
							setOver(true);
							Utility.systemConnection = Utility.OPTION_NET_CMWAP_PROXY;
						}
					}
				}
			} catch (MalformedURLException e1) {
				setFailed();
			} catch (IOException e2) {
				setFailed();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (MalformedURLException e) {
			setFailed();
		} catch (IOException e) {
			setFailed();
		}
	}

	
	/**
	 * Returns immediately; each probe runs once on its own unnamed thread.
	 */
	public void startCheckNetwork(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				checkHttpConn();
			}
		}).start();
		 
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				checkWapConn();
			}
		}).start();
	}

}
