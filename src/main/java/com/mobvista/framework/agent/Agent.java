/*
 * Stores analytics events and crash logs in local database tables and uploads them in the
 * background. onEvent inserts a row, then tries to send: once at least five rows exist, a batch
 * goes out and its IDs are held until the HTTP task reports back, when onAgentLogFinish deletes
 * them or onAgentLogFailed keeps them. Crash logs follow the same path, one row per request. Two
 * boolean locks keep at most one batch and one crash upload in flight. init must run first,
 * because it creates the database operators and sets the ready flag.
 */
package com.mobvista.framework.agent;

import android.content.Context;

import com.mobvista.framework.agent.db.AgentLogOperator;
import com.mobvista.framework.agent.db.CrashLogOperator;
import com.mobvista.framework.agent.entity.AgentLog;
import com.mobvista.framework.agent.entity.CrashLog;
import com.mobvista.framework.agent.entity.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Agent {

	private static final String TAG = "com.mobvista.framework.agent";

	public static final String AGENT_NAME = "MobvistaSDK";

	private static AgentLogHttpTask sAgentLogSender = null;
	private static CrashLogHttpTask sCrashLogSender = null;

	private static AgentLogOperator sOperator = null;
	private static CrashLogOperator sCrashOperator = null;

	/**
	 * Set only by checkState, which init calls; onEvent throws until then.
	 */
	private static boolean ready = false;

	private static String EVENT_LIFECYCLE = "LifeCycle";
	private static String EVENT_A_INIT = "Init";
	private static String EVENT_A_DESTROY = "Destroy";

	/**
	 * Start times in milliseconds keyed by UUID; holds the session entry made by init and the
	 * timed-event entries.
	 */
	private static HashMap<UUID, Long> sTimerMap = new HashMap<UUID, Long>();
	/**
	 * Keys are plain concatenations, so ("ab","c","d") and ("a","bc","d") both become "abcd" and
	 * share one timer.
	 */
	private static HashMap<UUID, String> sTimerKeyMap = new HashMap<UUID, String>();

	/**
	 * Row IDs of the batch being uploaded; cleared on finish or failure.
	 */
	private static ArrayList<Integer> sAgentLogSendingList = new ArrayList<Integer>();
	/**
	 * Zero means no crash row is being uploaded.
	 */
	private static int sCrashLogSending = 0;

	private static boolean sAgentLogLock = false;
	private static boolean sCrashLogLock = false;

	private static UUID selfUUID = null;

	public static void init(final Context c) {
		checkState(c);
		// A fresh UUID on each init, so a second init restarts the session that onDestroy
		// measures.
		selfUUID = UUID.randomUUID();
		sTimerMap.put(selfUUID, System.currentTimeMillis());
		onEvent(EVENT_LIFECYCLE, EVENT_A_INIT, "-", "1");
	}

	public static void onDestroy() {
		// If init never ran, selfUUID is null, nothing is found and no event is logged; a
		// zero-length session is also skipped.
		Long time = sTimerMap.get(selfUUID);
		sTimerMap.remove(selfUUID);
		if (time != null) {
			long dur = System.currentTimeMillis() - time;
			if (dur > 0) {
				onEvent(EVENT_LIFECYCLE, EVENT_A_DESTROY, "-", dur + "");
			}
		}
	}

	/**
	 * onEvent will put the log in the database directly here.
	 * 
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public static void onEvent(String category, String action, String label, String value) {
		if (!ready) {
			throw new IllegalStateException("Agent: not ready, call Agent.onResume() first.");
		}
		// Stores the category as AGENT_NAME plus "_" plus the category, and only a successful
		// insert triggers a send attempt.
		if (sOperator.insert(AGENT_NAME + "_" + category, action, label, value)) {
			tryToSend();
		}
	}

	public static void onCrash(String log) {
		// Does not check ready, so the crash operator must already exist from init.
		if (sCrashOperator.insert(log)) {
			tryToSendCrash();
		}
	}
	
	public static void onTimerEventStart(String category, String action, String label) {
		String key = category + action+ label;
		// Restarting a key drops its old UUID from the key map, so the end call measures from the
		// new start.
		for(UUID id : sTimerKeyMap.keySet()) {
			if (sTimerKeyMap.get(id).equals(key)) {
				sTimerKeyMap.remove(id);
				break;
			}
		}
			
		UUID uuid = UUID.randomUUID();
		sTimerKeyMap.put(uuid, key);
		sTimerMap.put(uuid, System.currentTimeMillis());
	}

	public static void onTimerEventEnd(String category, String action, String label) {
		String key = category + action	+ label;
		UUID uuid = null;
		for(UUID id : sTimerKeyMap.keySet()) {
			if (sTimerKeyMap.get(id).equals(key)) {
				uuid = id;
				break;
			}
		}
			
		if (uuid != null) {
			Long time = sTimerMap.get(uuid);
			if (time != null) {
				long dur = System.currentTimeMillis() - time;
				// Durations of zero, or of five minutes (300000 ms) or more, are not logged, but
				// the timer is still removed below.
				if (dur > 0 && dur < 1000*60*5) {
					onEvent(category, action, label, dur + "");
				}
			}
			
			sTimerKeyMap.remove(uuid);
			sTimerMap.remove(uuid);
		}
	}

	static void onAgentLogFinish() {
		if (sAgentLogSendingList == null || sAgentLogSendingList.size() == 0) {
			return;
		} else {
			// IDs are copied and the list cleared before the delete, then the lock is released and
			// tryToSend runs again, so rows that queued during the upload can go out next.
			int[] arr = new int[sAgentLogSendingList.size()];
			for (int i = 0; i < sAgentLogSendingList.size(); i++) {
				arr[i] = sAgentLogSendingList.get(i);
			}
			sAgentLogSendingList.clear();

			sOperator.deleteByIDs(arr);
			sAgentLogLock = false;
			tryToSend();
		}
	}

	/**
	 * Runs after a batch upload failed. The rows stay, the lock is released and the next event
	 * tries again.
	 */
	static void onAgentLogFailed() {
		sAgentLogSendingList.clear();
		sAgentLogLock = false;
	}

	static void onCrashLogFinish() {
		// A callback with no outstanding crash row does nothing.
		if (sCrashLogSending != 0) {
			sCrashOperator.deleteByID(sCrashLogSending);
			sCrashLogSending = 0;
			sCrashLogLock = false;
			tryToSendCrash();
		}
	}

	/**
	 * Runs after a crash upload failed. The row stays for the next try.
	 */
	static void onCrashLogFailed() {
		sCrashLogSending = 0;
		sCrashLogLock = false;
	}

	// 尝试发送
	private synchronized static void tryToSend() {
		// The lock stays held from here until onAgentLogFinish or onAgentLogFailed, so a new batch
		// cannot start while one is sending.
		if (!sAgentLogLock) {
			sAgentLogLock = true;
			if (sAgentLogSender == null) {
				sAgentLogSender = new AgentLogHttpTask();
			}
			// With 4 stored rows nothing is sent and the lock is released; the fifth insert
			// triggers an upload.
			// 至少积累5条日志才发送
			if (sOperator.getCount() >= 5) {
				List<AgentLog> list = sOperator.queryLast();
				if (list != null && list.size() > 0) {
					for (AgentLog al : list) {
						sAgentLogSendingList.add(al.getId());
					}
					sAgentLogSender.execute(list);
				}
				// A stored crash log also gets a send attempt with each agent batch, not only from
				// onCrash.
				tryToSendCrash();
			} else {
				sAgentLogLock = false;
			}
		}
	}

	/**
	 * Sends one crash log per request, and the next only after onCrashLogFinish or onCrashLogFailed.
	 */
	private synchronized static void tryToSendCrash() {
		if (!sCrashLogLock) {
			sCrashLogLock = true;
			if (sCrashLogSender == null) {
				sCrashLogSender = new CrashLogHttpTask();
			}
			if (sCrashOperator.getCount() > 0) {
				CrashLog cl = sCrashOperator.queryOne();
				if (cl != null) {
					// Remembered so onCrashLogFinish deletes exactly this row.
					sCrashLogSending = cl.getId();
					sCrashLogSender.execute(cl);
				}
			} else {
				sCrashLogLock = false;
			}
		}
	}

	/**
	 * Operators are built on the application context and reused by later calls.
	 */
	private static void checkState(Context c) {
		if (sOperator == null) {
			sOperator = new AgentLogOperator(c.getApplicationContext());
		}
		if (sCrashOperator == null) {
			sCrashOperator = new CrashLogOperator(c.getApplicationContext());
		}

		if (!Header.ready) {
			Header.init(c);
		}

		ready = true;
	}
}
