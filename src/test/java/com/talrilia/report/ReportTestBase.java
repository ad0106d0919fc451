/*
 * Base class for the Robolectric tests. Before each test it resets Report's static process state.
 * It can start a local update server over a temporary folder, and it starts Report with its local
 * service bound the way a device would. Subclasses call serveUpdate from their own Before methods,
 * which JUnit runs after newProcess. stopServer stops any server one of them started. idle and
 * idleUntil advance the main looper so that work posted from background threads runs inside the
 * test.
 */
package com.talrilia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.talrilia.report.service.basic.SystemBasicLocalDataService;
import com.talrilia.report.util.Utility;
import com.talrilia.report.weixin.WeiXinUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import updateserver.UpdateServer;

/**
 * Starts Report on Robolectric's device as the app joins it, with the bound service connected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReportTestBase {

	/**
	 * A fresh folder for each test. serveUpdate writes the APK under a subfolder named after the
	 * product.
	 */
	@Rule
	public TemporaryFolder updates = new TemporaryFolder();

	protected Application app;

	private HttpServer server;

	@Before
	public void newProcess() {
		// The start probes the WAP proxy's address: all HTTP must go to this machine instead.
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		app = RuntimeEnvironment.getApplication();
		// Report keeps its process state in statics; each test begins as a new process.
		Report.isInit = false;
		Report.ishasNet = false;
		Utility.systemConnection = -1;
		WeiXinUtils.api = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Runs the update server stand-in, offering apk as Report 1.0.1 for the app's product.
	 */
	protected void serveUpdate(byte[] apk) throws IOException {
		// newFolder throws if the folder already exists, so serveUpdate can run only once per
		// test.
		Files.write(new File(updates.newFolder(Utility.PRODUCTID), "Report-1.0.1.apk").toPath(), apk);
		server = UpdateServer.start(updates.getRoot());
	}

	/**
	 * Does the device's part of the bind: the screen's bindService gets the real service's binder,
	 * and the service's onBind runs after the screen's onCreate, as on a device.
	 */
	protected ActivityController<Report> start(Intent intent) {
		Intent bind = new Intent(app, SystemBasicLocalDataService.class);
		SystemBasicLocalDataService service = Robolectric.setupService(SystemBasicLocalDataService.class);
		// Reads the service's private localBinder field by reflection, so renaming that field
		// breaks every test that starts Report.
		IBinder binder = ReflectionHelpers.getField(service, "localBinder");
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
		ActivityController<Report> report = Robolectric.buildActivity(Report.class, intent).setup();
		// assertSame checks that the service hands out the same binder it gave the screen.
		assertSame(binder, service.onBind(bind));
		// Runs whatever the screen or the service posted during start before the test looks at the
		// UI.
		idle();
		return report;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs what other threads post to the main thread until done holds, for ten seconds at most.
	 */
	protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// 100 tries of 100 ms each give the ten-second cap. The condition is checked once more
		// after the loop, so one met on the last idle still returns true.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * How many of the service's update fetches have ended.
	 */
	protected static long softUpdatesEnded() {
		// The tag, trailing space included, must match the service's log call exactly. ShadowLog
		// keeps the logs for the whole test, so this count grows with each start.
		return ShadowLog.getLogsForTag("service softupdate ").stream().filter(log -> "end....".equals(log.msg)).count();
	}

	protected static ShadowWebView web(Report report) {
		return shadowOf((WebView) report.findViewById(R.id.webview));
	}
}
