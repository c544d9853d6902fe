package com.mobvista.framework.content;

import java.util.HashMap;
import java.util.Map;

/**
 * View ids of the layouts read from the class path by RemoteLayoutInflater. Each (layout, name)
 * pair gets its own id on first use and keeps it for the life of the process.
 */
public class R {

	/** Above the ids View.generateViewId() hands out, below the app's own 0x7f resource ids. */
	private static int sNextId = 0x5f000001;

	private static final Map<String, Integer> sIds = new HashMap<String, Integer>();

	public static synchronized int getViewID(String layout, String name) {
		String key = layout + "#" + name;
		Integer id = sIds.get(key);
		if (id == null) {
			id = sNextId++;
			sIds.put(key, id);
		}
		return id;
	}
}
