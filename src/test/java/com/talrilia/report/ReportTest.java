/*
 * Robolectric tests of Report's main screen. They cover the four bottom tabs, back navigation
 * through the WebView history, the share button's visibility, the refresh image after a page
 * error, the network probes and the no-network alert. Each test starts Report through
 * ReportTestBase.start. It then drives the WebView by calling the shadow's client callbacks
 * directly instead of loading real pages. The parallel arrays are indexed by tab position, and
 * assertTab checks every one of them against a single selected index.
 */
package com.talrilia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrilia.report.com.ResourceManagerUtils;
import com.talrilia.report.network.CheckNetwork;
import com.talrilia.report.util.Utility;
import com.talrilia.report.weixin.WeiXinUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import updateserver.UpdateServer;

public class ReportTest extends ReportTestBase {

	/**
	 * Text colour of an unselected tab label; the selected label is white.
	 */
	private static final int GREY = Color.parseColor("#a8a7a7");

	/**
	 * Index 0 is the tab shown at start, and every array below uses the same index for the same
	 * tab.
	 */
	private static final int[] TABS = { R.id.btnDp, R.id.btnHy, R.id.btnCl, R.id.btnSs };
	private static final int[] LABELS = { R.id.tv_btnDp, R.id.tv_btnHy, R.id.tv_btnCl, R.id.tv_btnSs };
	private static final int[] ICONS = { R.drawable.company, R.drawable.industry, R.drawable.strategy, R.drawable.search };
	private static final int[] PRESSED = { R.drawable.companypress, R.drawable.industrypress,
			R.drawable.strategypress, R.drawable.searchpress };
	private static final int[] TITLES = { R.string.menu_company, R.string.menu_industry, R.string.menu_strategy,
			R.string.menu_search };
	private static final int[] URLS = { R.string.dp_url, R.string.hy_url, R.string.cl_url, R.string.ss_url };

	/**
	 * Checks every tab, so a wrongly highlighted neighbour also fails. Then it checks the title
	 * and loaded URL of the selected tab. Icons are compared by the resource ID they were created
	 * from.
	 */
	private static void assertTab(Report report, int selected) {
		for (int i = 0; i < TABS.length; i++) {
			ImageView icon = report.findViewById(TABS[i]);
			assertEquals(i == selected ? PRESSED[i] : ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			TextView label = report.findViewById(LABELS[i]);
			assertEquals(i == selected ? Color.WHITE : GREY, label.getCurrentTextColor());
		}
		assertEquals(report.getString(TITLES[selected]), ((TextView) report.findViewById(R.id.tv_back)).getText().toString());
		assertEquals(report.getString(URLS[selected]), web(report).getLastLoadedUrl());
	}

	@Test
	public void startShowsTheCompanyTabAndJoinsTheApp() {
		Report report = start(null).get();

		assertTab(report, 0);
		assertEquals(View.INVISIBLE, report.findViewById(R.id.btnBack).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.share).getVisibility());
		assertEquals("TalriliaWAP", Utility.CHANNEL);
		assertEquals("1.0.0", Utility.VERSIONNAME);
		assertTrue(WeiXinUtils.api != null);
		assertTrue(ResourceManagerUtils.getLocalService() != null);
		assertTrue(Report.ishasNet);
	}

	@Test
	public void proxyProbeAnsweringAfterTheDirectOneFailedSetsTheConnection() throws Exception {
		CheckNetwork check = new CheckNetwork();
		// The direct probe runs first, with no server up, so it fails. Only then does the WAP
		// probe run, against a server offering product 1011; that success is what sets the proxy
		// connection.
		check.checkHttpConn();
		Files.write(new File(updates.newFolder("1011"), "Report-1.0.1.apk").toPath(), new byte[] { 1 });
		HttpServer server = UpdateServer.start(updates.getRoot());
		try {
			check.checkWapConn();
		} finally {
			server.stop(0);
		}

		assertTrue(check.isOver());
		assertEquals(Utility.OPTION_NET_CMWAP_PROXY, Utility.systemConnection);
	}

	@Test
	public void eachTabSelectsItselfAndLoadsItsPage() {
		Report report = start(null).get();
		WebView webView = report.findViewById(R.id.webview);
		// The shadow WebView keeps no history of its own, so the test sets canGoBack before
		// reporting each visit through doUpdateVisitedHistory.
		web(report).setCanGoBack(true);
		for (int i = 0; i < TABS.length; i++) {
			web(report).getWebViewClient().doUpdateVisitedHistory(webView, "http://wap.portal.example/report/" + i + ".html", false);
			assertEquals(View.VISIBLE, report.findViewById(R.id.share).getVisibility());

			// Clicking a tab after a sub-page visit must hide the back button again and load that
			// tab's own URL.
			report.findViewById(TABS[i]).performClick();

			assertTab(report, i);
			assertEquals(View.INVISIBLE, report.findViewById(R.id.btnBack).getVisibility());
		}
		// No visit is reported after the last tab click, so the share button ends hidden.
		assertEquals(View.GONE, report.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void backButtonAndBackKeyStepBackThroughThePageHistory() {
		Report report = start(null).get();
		WebView webView = report.findViewById(R.id.webview);
		ShadowWebView shadow = web(report);
		View back = report.findViewById(R.id.btnBack);
		shadow.setCanGoBack(true);
		shadow.getWebViewClient().doUpdateVisitedHistory(webView, "http://wap.portal.example/report/a.html", false);
		shadow.getWebViewClient().doUpdateVisitedHistory(webView, "http://wap.portal.example/report/b.html", false);
		assertEquals(View.VISIBLE, back.getVisibility());

		// With two pages visited, one step back keeps the back button visible. The second step,
		// taken with the back key, hides it.
		back.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(View.VISIBLE, back.getVisibility());

		// onKeyDown returns true when it has stepped the WebView back.
		assertTrue(report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, shadow.getGoBackInvocations());
		assertEquals(View.INVISIBLE, back.getVisibility());
	}

	@Test
	public void failedPageShowsTheRefreshImageWhichReloadsItThreeSecondsOn() throws Exception {
		Report report = start(null).get();
		WebView webView = report.findViewById(R.id.webview);
		View refresh = report.findViewById(R.id.iv_refresh);
		String failed = "http://wap.portal.example/report/failed.html";

		// Reported through the client the way a real load failure would be. The WebView is hidden,
		// the refresh image shown, and a toast raised.
		web(report).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", failed);

		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(report.getString(R.string.networkInfo), ShadowToast.getTextOfLatestToast());

		refresh.performClick();
		// The refresh click shows a dialog first. The sleep followed by idle lets the delayed work
		// posted to the main looper run.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(2000);
		idle();
		// After about two seconds the company tab's URL has been loaded. idleUntil then waits for
		// the failed page itself to be loaded again.
		assertEquals(report.getString(R.string.dp_url), web(report).getLastLoadedUrl());
		assertTrue(idleUntil(() -> failed.equals(web(report).getLastLoadedUrl())));
	}

	@Test
	public void noNetworkAtStartOffersTheWirelessSettings() {
		// A null active network is how the screen sees that there is no connection at start.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start(null);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用网络", shadowOf(alert).getTitle().toString());
		// The positive button must open the wireless settings and close the alert.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(alert.isShowing());
	}
}
