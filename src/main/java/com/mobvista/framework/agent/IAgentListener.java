package com.mobvista.framework.agent;

/**
 * Status 100 means success, the same value both upload tasks check.
 */
public interface IAgentListener {
	/**
	 * status: 100 success
	 */
	void onAgentTaskFinish(int status);
	
	/**
	 * status: 100 success
	 */
	void onCrashTaskFinish(int status);
}
