// Stand-in for the Umeng social SDK's PlatformConfig: keeps the app keys it is given.
package com.umeng.socialize;

public class PlatformConfig {
    private static String sinaKey;
    private static String sinaSecret;
    private static String weixinId;
    private static String weixinSecret;
    private static String qqId;
    private static String qqKey;

    /**
     * Keys are only stored here and never used, while the Umeng SDK configures each platform with
     * them.
     */
    public static void setSinaWeibo(String key, String secret) {
        sinaKey = key;
        sinaSecret = secret;
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }
}
