/*
 * Drives Network.processPackage against the local update server in three cases. The first is a
 * software-update request with the WAP proxy connection set. The second is a product with no
 * served APK. The third is a request ID that has no URL. The Before method serves an APK for the
 * current PRODUCTID. The After method puts PRODUCTID back because the failure test changes that
 * static, which would otherwise carry into later tests.
 */
package com.talrilia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talrilia.report.com.data.request.LocalSearchPackage;
import com.talrilia.report.com.data.request.SoftwareUpdate;
import com.talrilia.report.network.Network;
import com.talrilia.report.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkTest extends ReportTestBase {

	@Before
	public void startServer() throws Exception {
		serveUpdate(new byte[] { 1 });
	}

	@After
	public void restoreProduct() {
		Utility.PRODUCTID = "1001";
	}

	@Test
	public void updateThroughTheWapProxyNamesTheRealHost() throws Exception {
		Utility.systemConnection = Utility.OPTION_NET_CMWAP_PROXY;
		SoftwareUpdate update = new SoftwareUpdate(R.string.COMMAND_SOFT_UPDATE);

		Network.processPackage(update);

		// The answer's fields are joined by "$|", the separator CommonUtils.split treats
		// literally.
		assertEquals("1.0.1$|1$|http://wiapi.portal.example/1001/Report-1.0.1.apk$|Report 1.0.1", update.getData());
	}

	@Test
	public void failedAnswersAndUnknownRequestsThrow() throws Exception {
		// No folder is served for this product, so the server answers an error status and
		// HttpClient throws before any data is set.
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
