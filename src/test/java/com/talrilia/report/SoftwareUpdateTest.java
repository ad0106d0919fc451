/*
 * Checks the app's software-update flow under Robolectric. A newer version found on the update
 * server is first only saved to the "talrilia_softupdate" preferences, is offered in a dialog on
 * the next start, and once accepted is downloaded and handed to the package installer. The saved
 * record is four fields joined by "$|": version, size in bytes, download URL and the name shown.
 */
package com.talrilia.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrilia.report.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SoftwareUpdateTest extends ReportTestBase {

	private String saved() {
		// Gives the literal string "null" when nothing is saved, so the tests compare against that
		// text, not Java null.
		return app.getSharedPreferences("talrilia_softupdate", 0).getString("softupdate", "null");
	}

	@Test
	public void newerVersionIsFetchedOfferedAtTheNextStartAndDownloadedForTheInstaller() throws Exception {
		byte[] apk = "the newer Report build".getBytes(StandardCharsets.UTF_8);
		serveUpdate(apk);

		start(null);
		// The first start only fetches and stores the record; the next assertion shows that no
		// prompt appears on that same start.
		assertTrue(idleUntil(() -> !"null".equals(saved())));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1.0.1$|" + apk.length + "$|http://wiapi.portal.example/1001/Report-1.0.1.apk$|Report 1.0.1", saved());

		// On the second start the saved 1.0.1 record brings up the prompt.
		start(null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版Report 1.0.1", shadowOf(prompt).getMessage().toString());
		// Declining closes the dialog and starts no activity, yet the record stays, because the
		// third start prompts again.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());

		start(null);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test idles until an activity start shows up.
		assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file behind the installer's URI must hold exactly the bytes that were served.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}

	@Test
	public void withoutTheServerTheSavedVersionStaysAndNoOlderOneIsOffered() throws Exception {
		// A saved 0.9 record must count as older than the running build and never be offered.
		String older = "0.9$|10$|http://wiapi.portal.example/1001/Report-0.9.apk$|Report 0.9";
		Utility.saveSoftUpdateData(app, older);

		start(null);
		// Waits for one update check to end; without a server it fails and must leave the saved
		// record as it was.
		assertTrue(idleUntil(() -> softUpdatesEnded() == 1));

		assertEquals(older, saved());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionsAreComparedPartByPart() {
		// Here 1.1 must be offered, which needs a version comparison made part by part.
		Utility.saveSoftUpdateData(app, "1.1$|10$|http://wiapi.portal.example/1001/Report-1.1.apk$|Report 1.1");

		start(null);

		assertEquals("新版Report 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
