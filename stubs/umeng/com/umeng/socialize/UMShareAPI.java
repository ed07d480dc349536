// Stand-in for the Umeng social SDK's UMShareAPI: apps count as installed and sign-in succeeds with a chosen profile.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Boolean> installed = new HashMap<SHARE_MEDIA, Boolean>();
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<SHARE_MEDIA, Map<String, String>>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Says whether the platform's app counts as installed (true until set otherwise). */
    public static synchronized void setInstalled(SHARE_MEDIA platform, boolean isInstalled) {
        installed.put(platform, isInstalled);
    }

    /** The profile getPlatformInfo gives for the platform; null goes back to the default one. */
    public static synchronized void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            profiles.remove(platform);
        } else {
            profiles.put(platform, new HashMap<String, String>(profile));
        }
    }

    private static synchronized Map<String, String> profileOf(SHARE_MEDIA platform) {
        Map<String, String> profile = profiles.get(platform);
        if (profile != null) {
            return new HashMap<String, String>(profile);
        }
        String name = platform.name().toLowerCase();
        String openid = name + "-openid-1";
        profile = new HashMap<String, String>();
        profile.put("openid", openid);
        profile.put("sex", "1");
        if (platform == SHARE_MEDIA.WEIXIN) {
            profile.put("nickname", name + "-user-1");
            profile.put("headimgurl", "http://avatar.example/" + openid + ".png");
        } else {
            profile.put("screen_name", name + "-user-1");
            profile.put("profile_image_url", "http://avatar.example/" + openid + ".png");
        }
        return profile;
    }

    /**
     * The Umeng SDK checks whether the platform's app is really on the device. Here the answer
     * comes only from setInstalled and is true by default.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            Boolean isInstalled = installed.get(platform);
            return isInstalled == null || isInstalled;
        }
    }

    /**
     * No sign-in screen is opened, and the listener never gets onError or onCancel, unlike the
     * Umeng SDK. It always gets onComplete with openid and uid both set to the profile's openid.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String openid = profileOf(platform).get("openid");
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", openid);
        data.put("uid", openid);
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_GET_PROFILE, profileOf(platform), listener);
    }

    /** Sign-in here opens no platform screen, so no result comes back for the SDK to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
            final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
