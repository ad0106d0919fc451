/*
 * Tests how a screen's request reaches the service and comes back, first as an initRequest extra
 * at start and then as a cached package marked for refresh. The service answers with broadcasts
 * whose action is the screen's toString, which is what answers filters on. Each test serves Report
 * 1.0.1 from the local server before it starts.
 */
package com.talrilia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrilia.report.com.data.request.SoftwareUpdate;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ScreenRequestTest extends ReportTestBase {

	@Before
	public void startServer() throws Exception {
		serveUpdate(new byte[] { 1 });
	}

	private List<Intent> answers(Report report) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> report.toString().equals(intent.getAction())).collect(Collectors.toList());
	}

	@Test
	public void initialRequestIsFetchedByTheServiceAndBroadcastToTheScreen() throws Exception {
		SoftwareUpdate request = new SoftwareUpdate(R.string.COMMAND_SOFT_UPDATE);
		// The request goes in as an intent extra, and the later getData check shows that this same
		// object is filled in.
		Report report = start(new Intent(app, Report.class).putExtra("initRequest", request)).get();

		assertTrue(idleUntil(() -> !answers(report).isEmpty()));
		Intent answer = answers(report).get(0);
		assertEquals(R.string.COMMAND_SOFT_UPDATE, answer.getIntExtra("requestID", 0));
		// The first answer is not marked as a refresh.
		assertFalse(answer.getBooleanExtra("isRefresh", true));
		assertTrue(String.valueOf(request.getData()).startsWith("1.0.1$|"));
	}

	@Test
	public void packageMarkedForRefreshIsSentAgainUntilTheScreenPauses() throws Exception {
		ActivityController<Report> controller = start(null);
		Report report = controller.get();
		SoftwareUpdate request = new SoftwareUpdate(R.string.COMMAND_SOFT_UPDATE);
		request.setNeedRefresh(true);

		report.addRequestToRequestCache(request);
		idle();
		assertTrue(idleUntil(() -> answers(report).size() == 1));
		// Clearing the data means that data present after the second answer can only come from the
		// refetch.
		request.setTempData(null);
		assertTrue(idleUntil(() -> answers(report).size() == 2));
		assertTrue(String.valueOf(request.getData()).startsWith("1.0.1$|"));
		assertTrue(answers(report).get(1).getBooleanExtra("isRefresh", false));

		// After the pause, six seconds pass with no new answer, so refreshing stops once the
		// screen pauses.
		controller.pause();
		Thread.sleep(6000);
		idle();
		assertEquals(2, answers(report).size());
	}
}
