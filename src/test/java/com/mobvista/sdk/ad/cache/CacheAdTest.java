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
	final Context c = RuntimeEnvironment.getApplication();
	final CacheAdManager cache = new CacheAdManager();
	final String fs = "2d_fullscreen", back = "back_fullscreen";

	@Test
	public void entryIsReplacedMarkedReadyUsedUpAndExpiresPerTypeAndPlacement() {
		SQLiteDatabase db = AdnDBHelper.getInstance(c).getWritableDatabase();
		db.delete("CacheAd", null, null);
		cache.coverToCache(full_screen, fs, "[1]", c);
		cache.updateAdToCache(full_screen, fs, true, c);
		cache.coverToCache(full_screen, fs, "[2]", c);
		cache.coverToCache(overlay, fs, "[3]", c);
		cache.coverToCache(full_screen, back, "[4]", c);
		assertEquals("[2]", cache.getCacheAd(full_screen, fs, c).getContent());
		assertFalse(cache.getCacheAd(full_screen, fs, c).isResouceCached());

		cache.updateAdToCache(full_screen, fs, true, c);
		assertTrue(cache.getCacheAd(full_screen, fs, c).isResouceCached());
		assertFalse(cache.getCacheAd(full_screen, back, c).isResouceCached());
		cache.updateAdToCache(full_screen, fs, 1, c);
		assertFalse(cache.hasCacheAd(full_screen, fs, c));
		assertEquals("[3]", cache.getCacheAd(overlay, fs, c).getContent());
		assertEquals("[4]", cache.getCacheAd(full_screen, back, c).getContent());

		long now = System.currentTimeMillis();
		db.execSQL("UPDATE CacheAd SET time=?", new Object[] { now - AbsSizeDialog.VALID_TIME + 60000 });
		assertTrue(cache.hasCacheAd(full_screen, back, c));
		db.execSQL("UPDATE CacheAd SET time=?", new Object[] { now - AbsSizeDialog.VALID_TIME - 1000 });
		assertNull(cache.getCacheAd(full_screen, back, c));
	}
}
