package com.startapp.android.publish.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;

import adserver.AdServerRule;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {
	private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The host's ad id service: transaction 1 answers the id, 2 (sent the flag 1) the limit flag. */
	private void bindService(final boolean limited) {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
					@Override
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
						data.enforceInterface(TOKEN);
						reply.writeNoException();
						if (code == 1) {
							reply.writeString("ad-id-42");
						} else if (code == 2 && data.readInt() == 1) {
							reply.writeInt(limited ? 1 : 0);
						}
						return true;
					}
				});
	}

	private void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	private String offMainThread() throws Exception {
		FutureTask<String> task = new FutureTask<>(() -> AdvertisingIdClient.getAdvertisingId(app));
		new Thread(task).start();
		assertTrue(AdServerRule.waitFor(task::isDone));
		return task.get();
	}

	@Test
	public void returnsTheServiceIdOffTheMainThread() throws Exception {
		installStore();
		bindService(false);
		assertEquals("ad-id-42", offMainThread());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void limitedTrackingGivesOne() throws Exception {
		installStore();
		bindService(true);
		assertEquals("1", offMainThread());
	}

	@Test
	public void mainThreadOrMissingStoreGivesZeroAndLogsTheStack() throws Exception {
		installStore();
		bindService(false);
		assertEquals("0", AdvertisingIdClient.getAdvertisingId(app));
		assertTrue(ShadowLog.getLogsForTag("adid").size() > 1);

		ShadowLog.clear();
		shadowOf(app.getPackageManager()).removePackage("com.android.vending");
		assertEquals("0", offMainThread());
		assertEquals("Error getting advertising id. stackTrace:", ShadowLog.getLogsForTag("adid").get(0).msg);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
