package com.mobvista.sdk.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.BannerAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.utils.SDKEntityParserUtil;
import com.mobvista.sdk.utils.SDKUtils;

import adserver.AdServerRule;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrequenceCapTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	private final Context context = RuntimeEnvironment.getApplication();
	private final FrequenceCapOperator caps = new FrequenceCapOperator(context);
	private final String from = SDKUtils.FROM_BANNER;

	@Before
	public void freshDatabase() throws Exception {
		Field f = AdnDBHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private List<BannerAdEntity> load() throws Exception {
		JSONArray data = new AdHttpTask().request(AbsAdRequestParams.getRequestParams(context, AdType.banner, from))
				.getAdResponse().getData();
		return SDKEntityParserUtil.instanceBannerAdEntityFromJsonObj(data, from, context);
	}

	private FrequenceCapEntity cap(long campaign) {
		return caps.query("campaignId=" + campaign + " AND from1=?", new String[] { from });
	}

	@Test
	public void parsedCampaignsGetCapRowsAndDisplaysAreCounted() throws Exception {
		List<BannerAdEntity> ads = load();
		assertEquals(2, caps.getCount(null, null));
		FrequenceCapEntity row = cap(101);
		assertEquals("50/10/0/0", row.getFcCount() + "/" + row.getFcClickCount() + "/" + row.getDisplayCount() + "/" + row.getClickCount());
		assertEquals("com.example.app102", new FrequenceIDOperator(context).query(102L).getPkgName());

		SDKHelper.updateFCShowMoreCounDB(from, ads.get(0), 1, context);
		SDKHelper.updateFCShowMoreCounDB(from, ads.get(0), 2, context);
		assertEquals(3, cap(101).getDisplayCount());
		assertEquals(0, cap(102).getDisplayCount());
	}

	@Test
	public void expiredRowIsReplacedAndFreshOneKept() throws Exception {
		List<BannerAdEntity> ads = load();
		SDKHelper.updateFCShowMoreCounDB(from, ads.get(0), 1, context);
		SDKHelper.updateFCShowMoreCounDB(from, ads.get(1), 1, context);
		long old = System.currentTimeMillis() - SDKUtils.FC_TC_INTERVAL - 1000;
		AdnDBHelper.getInstance(context).getWritableDatabase()
				.execSQL("UPDATE FrequenceCap SET tc=? WHERE campaignId=101", new Object[] { old });

		load();
		assertEquals(2, caps.getCount(null, null));
		assertEquals(0, cap(101).getDisplayCount());
		assertTrue(cap(101).getTc() > old);
		assertEquals(1, cap(102).getDisplayCount());
		assertEquals(2, new FrequenceIDOperator(context).getCount(null, null));
	}
}
