/*
 * Persists a saved time and a server string in the preference store named "ServerCommPref" through
 * PreferenceOpenHelper.
 */
package com.mobvista.sdk.utils;

import android.content.Context;

import com.framework.common.preference.PreferenceOpenHelper;

public class ServerCommPref extends PreferenceOpenHelper {
    private static String NAME = "ServerCommPref";

    public ServerCommPref(Context context) {
        super(context, NAME);
    }

    /**
     * Returns 0 when no time has been saved; getServerCommStr likewise returns null when unset.
     */
    public long getTime() {
    	return getLong(Keys.SAVE_TIME, 0L);
    }

    public void putTime(long time) {
    	putLong(Keys.SAVE_TIME, time);
    }
    
    public String getServerCommStr() {
    	return getString(Keys.SERVER_COMM_STR, null);
    }
    
    public void putServerCommStr(String serverCommStr) {
    	putString(Keys.SERVER_COMM_STR, serverCommStr);
    }
    
    public interface Keys {
		public static final String SAVE_TIME = "save_time";
		public static final String SERVER_COMM_STR = "server_comm_str";
		
    }
   
}
