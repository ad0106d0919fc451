/*
 * Runs the app twice against the update server serving a given folder. After each start it prints
 * the title, the loaded URL, the saved update data and the latest alert.
 */
package com.talrilia.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrilia.report.util.Utility;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/**
 * Not a test: the README's start command. Starts Report under Robolectric twice, as a user would,
 * with the update server stand-in serving the APKs under -Dupdates (default: updates), and prints
 * what the screen shows.
 */
public class ReportRun extends ReportTestBase {

	@Test
	public void run() throws Exception {
		HttpServer server = UpdateServer.start(new File(System.getProperty("updates", "updates")));
		try {
			for (int i = 1; i <= 2; i++) {
				final int starts = i;
				Report report = start(null).get();
				// The count of ended fetches accumulates across starts, so start i waits for the
				// i-th one. Waiting for a count of 1 would return at once on the second start.
				idleUntil(() -> softUpdatesEnded() == starts);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("Report start " + i + ": " + ((TextView) report.findViewById(R.id.tv_back)).getText()
						+ " showing " + web(report).getLastLoadedUrl()
						+ "\n  saved update: " + Utility.getSoftUpdateData(report)
						+ "\n  dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()));
			}
		} finally {
			server.stop(0);
		}
	}
}
