package com.mobvista.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadManagerTest {
	private static final String URL = "http://apk.adsdk.example/apk/sample.apk";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowDownloadManager downloads =
			shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

	private DownloadManager.Request download(String url, String name) {
		new ApkDownloadManager(app).downloadApk(url, name);
		return downloads.getRequest(downloads.getRequestCount() - 1);
	}

	private static String fileIn(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"mvdl/" + name).getAbsolutePath();
	}

	private void complete(DownloadManager.Request request, int status) {
		shadowOf(request).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void downloadsIntoMvdlAndOpensTheInstallerWhenDone() {
		DownloadManager.Request request = download(URL, "Sample Game");
		assertEquals(URL, shadowOf(request).getUri().toString());
		assertEquals(fileIn("Sample Game.apk"), shadowOf(request).getDestination().getPath());
		assertEquals("Downloading ... ", ShadowToast.getTextOfLatestToast());

		complete(request, DownloadManager.STATUS_SUCCESSFUL);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(fileIn("Sample Game.apk"), installer.getData().getPath());
	}

	@Test
	public void twoDownloadsAtOnceAreBothInstalled() {
		ApkDownloadManager manager = new ApkDownloadManager(app);
		manager.downloadApk(URL, "One");
		manager.downloadApk(URL, "Two");
		complete(downloads.getRequest(0), DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(fileIn("One.apk"), shadowOf(app).getNextStartedActivity().getData().getPath());
		complete(downloads.getRequest(1), DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(fileIn("Two.apk"), shadowOf(app).getNextStartedActivity().getData().getPath());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void failedDownloadOpensNoInstaller() {
		complete(download(URL, "x"), DownloadManager.STATUS_FAILED);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void nameRules() {
		assertEquals(fileIn("Game.APK"), shadowOf(download(URL, "Game.APK")).getDestination().getPath());
		assertEquals(fileIn("sample.apk"), shadowOf(download(URL, "")).getDestination().getPath());
	}

	@Test
	public void emptyUrlThrows() {
		try {
			new ApkDownloadManager(app).downloadApk("", "x");
			fail();
		} catch (NullPointerException e) {
			assertEquals("url is empty", e.getMessage());
		}
		assertEquals(0, downloads.getRequestCount());
	}
}
