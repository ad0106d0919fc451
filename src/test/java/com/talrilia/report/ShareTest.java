/*
 * Tests the share path: a finished page, its HTML body handed back through a "handler" JavaScript
 * prompt, the share button's popup grid, and the intent sent to package WXAPIFactory.WX_PACKAGE.
 * Installing a PackageInfo with that package name makes the app treat the target app as present;
 * without it a grid click only shows a toast. The title and description come from the page's titc
 * and slipcont divs, as the splitTitle and splitContent checks pin down.
 */
package com.talrilia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.talrilia.report.activity.basic.PopGridView;
import com.talrilia.report.activity.basic.SystemBasicActivity;
import com.talrilia.report.weixin.WeiXinUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends ReportTestBase {

	private static final String PAGE = "http://wap.portal.example/report/detail.html";
	/**
	 * Longer than 50 characters, so the shared description is cut to its first 50 plus five dots.
	 */
	private static final String CONTENT = "本报告认为行业景气度将在下半年回升，龙头公司的盈利能力有望持续改善，维持推荐评级，建议关注估值修复带来的投资机会。";

	/**
	 * Finishes loading PAGE; its body has not come back through the "handler" prompt yet.
	 */
	private Report pageFinished() {
		Report report = start(null).get();
		WebView webView = report.findViewById(R.id.webview);
		web(report).setCanGoBack(true);
		web(report).getWebViewClient().doUpdateVisitedHistory(webView, PAGE, false);
		web(report).getWebViewClient().onPageFinished(webView, PAGE);
		return report;
	}

	/**
	 * Finishes loading PAGE, whose body the page hands back through the "handler" prompt.
	 */
	private Report reportOnPage() {
		Report report = pageFinished();
		WebView webView = report.findViewById(R.id.webview);
		String html = "<div class=\"top\">\n<div class=\"titc\">行业深度报告</div>\n</div>\n<div class=\"slipcont\">" + CONTENT + "</div>";
		// The prompt's message names the channel and its default value carries the HTML.
		// onJsPrompt returning true means the prompt was handled.
		assertTrue(web(report).getWebChromeClient().onJsPrompt(webView, PAGE, "handler", html, new JsPromptResult(result -> { })));
		return report;
	}

	private Intent shareTo(Report report, int position) {
		assertEquals(View.VISIBLE, report.findViewById(R.id.share).getVisibility());
		report.findViewById(R.id.share).performClick();
		PopupWindow grid = shadowOf(app).getLatestPopupWindow();
		assertTrue(grid.isShowing());
		GridView items = grid.getContentView().findViewById(R.id.pop_grid_gridView);
		// position is passed as both position and id. The popup must be closed after the click.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		assertFalse(grid.isShowing());
		// Null when the click started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void reportPageGoesToAFriendOrTheTimeline() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = WXAPIFactory.WX_PACKAGE;
		weChat.versionCode = 0x21020001;
		shadowOf(app.getPackageManager()).installPackage(weChat);
		Report report = reportOnPage();

		// Grid position 0 sends to a friend's session and position 1 to the timeline.
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int position = 0; position < scenes.length; position++) {
			Intent sent = shareTo(report, position);
			assertEquals(WXAPIFactory.WX_PACKAGE, sent.getPackage());
			assertEquals(scenes[position], sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
			assertEquals("行业深度报告", sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
			assertEquals(CONTENT.substring(0, 50) + ".....", sent.getStringExtra(WXAPIFactory.EXTRA_DESCRIPTION));
			assertEquals(PAGE, sent.getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
		}
	}

	@Test
	public void shareBeforeThePageBodyArrivesSendsThePage() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = WXAPIFactory.WX_PACKAGE;
		// No versionCode is set here, yet sending to a friend still goes out with the page URL.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		Report report = pageFinished();

		assertEquals(PAGE, shareTo(report, 0).getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
	}

	@Test
	public void answersToWeChatCarryThePageAndLeaveTheScreenItsDrawingCache() {
		Report report = start(null).get();
		Bundle request = new Bundle();
		request.putString(WXAPIFactory.EXTRA_TRANSACTION, "wx1");
		View page = report.findViewById(R.id.newsDetailContainer);

		// Afterwards the page view's drawing cache must not be recycled, so the screen can still
		// draw it.
		WeiXinUtils.responseToWx(page, request, "ext", "行业深度报告", CONTENT);
		assertEquals("wx1", shadowOf(app).getNextStartedActivity().getStringExtra(WXAPIFactory.EXTRA_TRANSACTION));
		assertFalse(page.getDrawingCache().isRecycled());

		WeiXinUtils.responseToWx(report, request, PAGE);
		assertEquals(PAGE, shadowOf(app).getNextStartedActivity().getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
		// The URL overload finishes the screen once it has answered.
		assertTrue(report.isFinishing());
	}

	@Test
	public void gridGivenItsOwnChangedListShowsTheNewItemsAndShareDialogCloses() {
		Report report = start(null).get();
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		PopGridView grid = new PopGridView(report, items);
		// Added after construction to the same list the grid was given; setGridData must still
		// make the adapter show the new item.
		items.add(new HashMap<String, Object>());
		grid.setGridData(items);
		assertEquals(1, grid.getGridView().getAdapter().getCount());

		report.showDialog(SystemBasicActivity.Share_Dialog);
		report.closeDialog(SystemBasicActivity.Share_Dialog);
		// closeDialog removes the dialog rather than only dismissing it, so the activity holds no
		// dialog under that ID.
		assertNull(shadowOf(report).getDialogById(SystemBasicActivity.Share_Dialog));
	}

	@Test
	public void withoutWeChatNothingIsSent() {
		Report report = reportOnPage();

		assertNull(shareTo(report, 0));
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleAndContentComeFromTheirDivs() {
		Report report = start(null).get();

		// Without a titc div the title is empty, while without a slipcont div the content is null.
		assertEquals("", report.splitTitle("<div class=\"slipcont\">正文</div>"));
		// With two titc divs, the first one wins.
		assertEquals("第一", report.splitTitle("<div class=\"titc\">第一</div>\n<div class=\"titc\">第二</div>"));
		assertNull(report.splitContent("<div class=\"titc\">标题</div>"));
		// Line breaks, tabs, both <br> forms and the space after one are removed, and text after
		// the slipcont div's end is ignored.
		assertEquals("第一段第二段第三段", report.splitContent(
				"<div class=\"titc\">标题</div><div class=\"slipcont\">\n\t第一段<br />第二段<br> 第三段\n</div><div>其他</div>"));
	}
}
