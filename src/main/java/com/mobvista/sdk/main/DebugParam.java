/*
 * Global debug switches, all off; TEST_SERVER, TEST and LOG_PRINT can be changed at runtime.
 */
package com.mobvista.sdk.main;

public class DebugParam {
    public static final boolean CACHE_IP = false;
    public static boolean TEST_SERVER = false;
    public static final boolean DEBUG_NATIVE=false;
    public static boolean TEST = false;
    public static boolean LOG_PRINT = false;

    public DebugParam() {
    }

}
