/*
 * Subclasses the real wrapper activity and changes only where its ad config is read from. start()
 * stores the JSON in the static config, drops the SDK's database-helper singleton, and then
 * creates, starts and resumes the activity. getAssets then serves that JSON from a temporary zip
 * under the name AdNetworkManager.CONFIG_ASSET. config must be set before the activity is built,
 * because it is read by every instance.
 */
package com.garvelia.ads;

import android.content.res.AssetManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvelia.ads.wrapper.PloomWrapperActivity1422652421599;
import com.mobvista.sdk.db.AdnDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test host: the launcher wrapper activity as it is, reading the ad config a test writes (null: the
 * shipped asset).
 */
public class WrapperTestApp extends PloomWrapperActivity1422652421599 {
	/**
	 * Shared by all instances and overwritten by each start(); null falls back to the real assets.
	 */
	static String config;
	private AssetManager assets;

	@Override
	public AssetManager getAssets() {
		if (config == null)
			return super.getAssets();
		// Built once per activity instance and cached, so the zip is written only on the first
		// call.
		if (assets == null) {
			try {
				File apk = File.createTempFile("config", ".zip");
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
				// Stored under "assets/" because addAssetPath reads the zip the way it reads an
				// APK, where assets live under that directory.
				out.putNextEntry(new ZipEntry("assets/" + AdNetworkManager.CONFIG_ASSET));
				out.write(config.getBytes("UTF-8"));
				out.close();
				// Reflection is used because the AssetManager constructor and addAssetPath are
				// hidden platform API.
				assets = AssetManager.class.newInstance();
				AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return assets;
	}

	/** The content frame: the content view at child 0, the banner container after it. */
	ViewGroup frame() {
		return (ViewGroup) findViewById(android.R.id.content);
	}

	int contentMargin() {
		return ((FrameLayout.LayoutParams) frame().getChildAt(0).getLayoutParams()).topMargin;
	}

	/** Screen "mainActivity" with the options given, in JSON with ' for ". */
	static String screen(String options) {
		// Example: screen("{'type':'exit'}") gives {"screens":{"mainActivity":[{"type":"exit"}]}};
		// every ' is replaced, so values cannot contain an apostrophe.
		return ("{'screens':{'mainActivity':[" + options + "]}}").replace('\'', '"');
	}

	/** Creates, starts and resumes it on a fresh SDK database. */
	static ActivityController<WrapperTestApp> start(String json) throws Exception {
		config = json;
		// Nulling the singleton makes the SDK's next getInstance build a new helper, so the fresh
		// test environment's database is used.
		Field db = AdnDBHelper.class.getDeclaredField("mInstance");
		db.setAccessible(true);
		db.set(null, null);
		return Robolectric.buildActivity(WrapperTestApp.class).create().start().resume();
	}
}
