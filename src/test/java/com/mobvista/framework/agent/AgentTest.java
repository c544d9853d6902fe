/*
 * Tests the analytics Agent. Events go to a local table and are posted to /api/optimize/soil in
 * batches, crashes are posted one at a time to /api/optimize/crash, and rows are deleted only when
 * the server's reply is accepted. Before each test, reset uses reflection to clear Agent's static
 * operators, senders, locks and flags, the DB helper singleton and Header's ready flag. Without
 * it, state would carry over between tests in the same JVM. field decodes posted form bodies, and
 * get and set read and write static fields.
 */
package com.mobvista.framework.agent;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.mobvista.framework.agent.db.AgentDBHelper;
import com.mobvista.framework.agent.db.AgentLogOperator;
import com.mobvista.framework.agent.db.CrashLogOperator;
import com.mobvista.framework.agent.entity.AgentLog;
import com.mobvista.framework.agent.entity.Header;

import adserver.AdServerRule;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	private final Context context = RuntimeEnvironment.getApplication();
	private final AgentLogOperator events = new AgentLogOperator(context);
	private final CrashLogOperator crashes = new CrashLogOperator(context);

	@Before
	public void reset() throws Exception {
		set(AgentDBHelper.class, "mInstance", null);
		set(Header.class, "ready", false);
		// Nulling these makes init build new operators and senders for this test's database.
		for (String name : new String[] { "sOperator", "sCrashOperator", "sAgentLogSender", "sCrashLogSender" }) {
			set(Agent.class, name, null);
		}
		set(Agent.class, "ready", false);
		set(Agent.class, "sAgentLogLock", false);
		set(Agent.class, "sCrashLogLock", false);
		set(Agent.class, "sCrashLogSending", 0);
		set(Agent.class, "sAgentLogSendingList", new ArrayList<Integer>());
	}

	@Test
	public void fiveEventsArePostedAsOneBatchAndExactlyTheSentRowsDeleted() throws Exception {
		Agent.init(context);
		for (int i = 1; i <= 3; i++) {
			Agent.onEvent("AD", "Show", "-", "" + i);
		}
		// init logs a lifecycle event of its own, so three events make four rows, still short of a
		// batch, and nothing is posted yet.
		assertEquals(4, events.getCount());
		assertEquals(0, server.hits("/api/optimize/soil"));

		Agent.onEvent("AD", "Show", "-", "4");
		// The fifth row triggers the post; this spins until the server has seen it.
		while (server.hits("/api/optimize/soil") == 0) {
			Thread.sleep(20);
		}
		// An event logged after the batch was taken must survive: only the five sent rows are
		// deleted, leaving one row and a single post.
		Agent.onEvent("AD", "Late", "-", "5");
		assertTrue(AdServerRule.waitFor(() -> events.getCount() == 1));
		assertEquals("Late", events.queryLast().get(0).getAction());
		assertEquals(1, server.hits("/api/optimize/soil"));

		String form = server.server.lastBody("/api/optimize/soil");
		// The header field is Base64-encoded JSON; the body is a plain JSON array, oldest first,
		// so index 0 is init's event and index 4 has value "4".
		JSONObject header = new JSONObject(new String(Base64.decode(field(form, "header"), Base64.DEFAULT)));
		assertEquals(context.getPackageName(), header.getString("package"));
		JSONArray body = new JSONArray(field(form, "body"));
		assertEquals(5, body.length());
		JSONObject init = body.getJSONObject(0);
		// The category comes back with the "MobvistaSDK_" prefix added to what was logged.
		assertEquals("MobvistaSDK_LifeCycle/Init/-/1",
				init.getString("c") + "/" + init.getString("a") + "/" + init.getString("l") + "/" + init.getString("v"));
		assertEquals("4", body.getJSONObject(4).getString("v"));
	}

	@Test
	public void crashIsPostedAloneAndDeletedOn100() throws Exception {
		Agent.init(context);
		Agent.onCrash("java.lang.NullPointerException at X");
		assertTrue(AdServerRule.waitFor(() -> crashes.getCount() == 0));
		assertEquals(1, server.hits("/api/optimize/crash"));
		assertEquals("java.lang.NullPointerException at X",
				field(server.server.lastBody("/api/optimize/crash"), "body"));
	}

	@Test
	public void replyWithoutStatusKeepsEventsAndCrashForTheNextTry() throws Exception {
		File reply = new File(server.dataDir, "optimize.json");
		// The original reply is kept so it can be restored for the retry below.
		byte[] ok = Files.readAllBytes(reply.toPath());
		Files.write(reply.toPath(), "{\"msg\":\"ok\"}".getBytes());
		Agent.init(context);
		Agent.onCrash("trace");
		for (int i = 0; i < 4; i++) {
			Agent.onEvent("AD", "Show", "-", "1");
		}
		// The wait's result is not asserted; the sleep and looper idle give the reply handling
		// time before the rows are counted.
		AdServerRule.waitFor(() -> server.hits("/api/optimize/soil") == 1 && server.hits("/api/optimize/crash") == 1);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// init's event plus four shows stay stored, and the crash stays too, because the reply had
		// no status.
		assertEquals(5, events.getCount());
		assertEquals(1, crashes.getCount());

		Files.write(reply.toPath(), ok);
		Agent.onEvent("AD", "Show", "-", "2");
		// With the normal reply back, one more event leads to everything, crash included, being
		// sent and deleted.
		assertTrue(AdServerRule.waitFor(() -> events.getCount() == 0 && crashes.getCount() == 0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void timerLogsDurationOnlyUnderFiveMinutes() throws Exception {
		Agent.init(context);
		Agent.onTimerEventStart("AD", "Jump", "7");
		Thread.sleep(5);
		Agent.onTimerEventEnd("AD", "Jump", "7");
		// Index 1 is the timer event, after init's event; its value is the elapsed milliseconds,
		// at least the 5 ms slept.
		AgentLog log = events.queryLast().get(1);
		assertEquals("MobvistaSDK_AD/Jump/7", log.getCategory() + "/" + log.getAction() + "/" + log.getLabel());
		assertTrue(Long.parseLong(log.getValue()) >= 5);

		Agent.onTimerEventStart("AD", "Jump", "8");
		HashMap<UUID, Long> starts = (HashMap<UUID, Long>) get(Agent.class, "sTimerMap");
		HashMap<UUID, String> keys = (HashMap<UUID, String>) get(Agent.class, "sTimerKeyMap");
		// Backdates every timer start by exactly five minutes, so the end falls outside the limit.
		for (UUID id : keys.keySet()) {
			starts.put(id, System.currentTimeMillis() - 5 * 60 * 1000);
		}
		Agent.onTimerEventEnd("AD", "Jump", "8");
		// Still only init's event and the first timer event: the backdated timer logged nothing.
		assertEquals(2, events.getCount());
	}

	@Test(expected = IllegalStateException.class)
	public void eventBeforeInitThrows() {
		// Without init, logging throws.
		Agent.onEvent("AD", "Show", "-", "1");
	}

	private static String field(String form, String name) throws Exception {
		// Splits the form on "&" and URL-decodes the first value whose key matches exactly, as
		// ISO-8859-1; returns null when the key is absent.
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "ISO-8859-1");
			}
		}
		return null;
	}

	private static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Static fields only: the target object is null.
		return f.get(null);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
