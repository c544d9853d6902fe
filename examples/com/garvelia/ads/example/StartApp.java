/*
 * Order matters here: the local server starts first, so its port is known before the proxy
 * properties are set. Those properties are set before the activity is built, so the SDK's first
 * requests already use them. The activity is then built and run through its lifecycle, and the
 * main looper is pumped for about five seconds. Only after that are the results printed.
 */
package com.garvelia.ads.example;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garvelia.ads.wrapper.PloomWrapperActivity1422652421599;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import adserver.AdServer;

/**
 * The README's start, the host's part and no more: Robolectric hosts the app. The stand-in ad server
 * serves its sample data, the JVM's HTTP proxy setting points the SDK's hosts at it, and the
 * manifest's launcher activity starts with the shipped ad config. It prints the view tree, the
 * dialogs shown and the ad events. An example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AdServer server = new AdServer();
		// The proxy property must name the returned port, not the 0 passed in.
		int port = server.start(new File("stubs/adserver/data"), 0);
		// These system properties stay set for the rest of the JVM, so any later code in the same
		// run also sends HTTP through this port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		// Robolectric's setup() runs create, start, postCreate, resume and visible in turn, so
		// every lifecycle hook the activity forwards has already run when get() returns.
		PloomWrapperActivity1422652421599 activity = Robolectric
				.buildActivity(PloomWrapperActivity1422652421599.class).setup().get();
		// The SDK loads on its own threads and answers on the main one.
		for (int i = 0; i < 50; i++) {
			// Fifty rounds of 100 ms give background threads about five seconds in all. After each
			// round, the main looper runs whatever they posted to it.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		System.out.println("== view tree of " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		System.out.println("== dialogs shown");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println(dialog.getClass().getName() + (dialog.isShowing() ? " (showing)" : " (closed)"));
		}
		System.out.println("== ad events");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Log.DEBUG and above are printed; VERBOSE lines are dropped.
			if (item.type >= Log.DEBUG) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		System.out.println("== ad server: ad requests " + server.hits("/api/ad") + ", tracking hits "
				+ server.hits("/track") + ", impressions " + server.hits("/impression"));
		// The server is stopped only after its hit counts have been read, so the counts cover the
		// whole run.
		server.stop();
	}

	/**
	 * The tree is printed depth first, with two more spaces of indent per level. Width, height and
	 * top are the laid-out pixel values, so a view that was never measured prints as 0x0.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ " top=" + view.getTop() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
