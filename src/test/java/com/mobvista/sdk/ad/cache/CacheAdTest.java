/*
 * Exercises CacheAdManager's rows in the CacheAd table. Each row is keyed by ad type and placement
 * together. coverToCache replaces the content and clears the ready flag, updateAdToCache with a
 * boolean sets that flag, and updateAdToCache with 1 makes the entry absent. Rows older than
 * AbsSizeDialog.VALID_TIME read as missing. Entries under other keys are left alone throughout.
 */
package com.mobvista.sdk.ad.cache;

import static com.mobvista.sdk.ad.common.AdType.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.ad.dialog.AbsSizeDialog;
import com.mobvista.sdk.db.AdnDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheAdTest {
	final Context context = RuntimeEnvironment.getApplication();
	final CacheAdManager cache = new CacheAdManager();
	final String fs = "2d_fullscreen", back = "back_fullscreen";

	@Test
	public void entryIsReplacedMarkedReadyUsedUpAndExpiresPerTypeAndPlacement() {
		SQLiteDatabase db = AdnDBHelper.getInstance(context).getWritableDatabase();
		// The table is emptied first because the helper's database outlives single tests.
		db.delete("CacheAd", null, null);
		cache.coverToCache(full_screen, fs, "[1]", context);
		cache.updateAdToCache(full_screen, fs, true, context);
		cache.coverToCache(full_screen, fs, "[2]", context);
		cache.coverToCache(overlay, fs, "[3]", context);
		cache.coverToCache(full_screen, back, "[4]", context);
		assertEquals("[2]", cache.getCacheAd(full_screen, fs, context).getContent());
		// Covering again after the entry was marked ready resets ready to false.
		assertFalse(cache.getCacheAd(full_screen, fs, context).isResouceCached());

		cache.updateAdToCache(full_screen, fs, true, context);
		assertTrue(cache.getCacheAd(full_screen, fs, context).isResouceCached());
		assertFalse(cache.getCacheAd(full_screen, back, context).isResouceCached());
		// Passing 1 uses the entry up: hasCacheAd is false for it afterwards, while the other two
		// keys keep their content.
		cache.updateAdToCache(full_screen, fs, 1, context);
		assertFalse(cache.hasCacheAd(full_screen, fs, context));
		assertEquals("[3]", cache.getCacheAd(overlay, fs, context).getContent());
		assertEquals("[4]", cache.getCacheAd(full_screen, back, context).getContent());

		long now = System.currentTimeMillis();
		// A minute inside the valid window: still present.
		db.execSQL("UPDATE CacheAd SET time=?", new Object[] { now - AbsSizeDialog.VALID_TIME + 60000 });
		assertTrue(cache.hasCacheAd(full_screen, back, context));
		// A second past the window: getCacheAd returns null.
		db.execSQL("UPDATE CacheAd SET time=?", new Object[] { now - AbsSizeDialog.VALID_TIME - 1000 });
		assertNull(cache.getCacheAd(full_screen, back, context));
	}
}
