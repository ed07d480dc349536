// Stand-in for the Umeng update SDK's UpdateConfig.
package com.umeng.update;

public class UpdateConfig {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
