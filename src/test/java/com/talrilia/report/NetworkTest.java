package com.talrilia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talrilia.report.com.data.request.LocalSearchPackage;
import com.talrilia.report.com.data.request.SoftwareUpdate;
import com.talrilia.report.network.Network;
import com.talrilia.report.util.Utility;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updateserver.UpdateServer;

public class NetworkTest extends ReportTestBase {

	@Rule
	public TemporaryFolder updates = new TemporaryFolder();

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		Files.write(new File(updates.newFolder(Utility.PRODUCTID), "Report-1.0.1.apk").toPath(), new byte[] { 1 });
		server = UpdateServer.start(updates.getRoot());
	}

	@After
	public void stopServer() {
		server.stop(0);
		Utility.PRODUCTID = "1001";
	}

	@Test
	public void updateThroughTheWapProxyNamesTheRealHost() throws Exception {
		Utility.systemConnection = Utility.OPTION_NET_CMWAP_PROXY;
		SoftwareUpdate update = new SoftwareUpdate(R.string.COMMAND_SOFT_UPDATE);

		Network.processPackage(update);

		assertEquals("1.0.1$|1$|http://wiapi.portal.example/1001/Report-1.0.1.apk$|Report 1.0.1", update.getData());
	}

	@Test
	public void failedAnswersAndUnknownRequestsThrow() throws Exception {
		Utility.PRODUCTID = "1011";
		SoftwareUpdate update = new SoftwareUpdate(R.string.COMMAND_SOFT_UPDATE);
		try {
			Network.processPackage(update);
			fail("404 accepted");
		} catch (Exception expected) {
			assertNull(update.getData());
		}

		try {
			Network.processPackage(new LocalSearchPackage(0xff, 0));
			fail("request without a URL sent");
		} catch (Exception expected) {
			assertEquals("error request 0xff", expected.getMessage());
		}
	}
}
