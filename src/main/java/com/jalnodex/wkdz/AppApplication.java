/*
 * Sets up process-wide state when the app starts: the image loader, a static context and instance,
 * a one-time unique code and device id, the user's channel list, push-notification click routing
 * and a server-supplied host. The channel list and the host are fetched asynchronously with
 * Volley, so their results arrive after onCreate returns. The static getters read preferences
 * through mContext, and getDyHostUrl reads the static host, so they return useful values only once
 * onCreate has set these fields. Channel data goes into the database held by the lazily built
 * SQLHelper, which onTerminate closes.
 */
package com.jalnodex.wkdz;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalnodex.wkdz.activity.Welcome;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.base.VolleyRequest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppUtil;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.db.SQLHelper;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.DynamicHost;
import com.jalnodex.wkdz.model.XWChannelEntity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.update.UpdateConfig;

import java.io.File;
import java.util.UUID;

public class AppApplication<T> extends Application {
    private static AppApplication mAppApplication;

    static {
        // Runs once when the class loads, so the share credentials are registered before onCreate
        // or any share call.
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY",
                "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    private SQLHelper sqlHelper;
    private ChannelManage channelManage = null;
    private static DynamicHost host = null;
    private static String uid = null;
    private static String uuid = null;
    private static String ref = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called with getApplicationContext() directly because mContext is not assigned yet at
        // this point.
        AppApplication.initImageLoader(getApplicationContext());
        mAppApplication = this;
        // mContext must be set before the next three calls, which all read or write preferences
        // through it.
        mContext = getApplicationContext();
        initUNIQUE_CODE();
        initDeviceId();
        // Runs only for a user whose id is stored. The host request below is independent of it,
        // and their responses may arrive in either order.
        initUserChannelData();
        UpdateConfig.setDebug(false);
        initUmengPush();
        getDyHost();
    }

    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void launchApp(Context context, UMessage msg) {
                try {
                    String toUri;
                    Intent to;
                    Bundle bundle = new Bundle();
                    // If the app is not running, the click goes through Welcome with the uri in
                    // the extras. Otherwise it opens the main screen directly with the uri, if
                    // any, as data. A missing or non-numeric "tab" makes parseInt throw, and the
                    // catch turns the click into a no-op.
                    if (!AppUtil.isLaunch(context)) {
                        to = new Intent(context, Welcome.class);
                        bundle.putString("uri", msg.extra.get("uri"));
                        to.putExtra("index",
                                Integer.parseInt(msg.extra.get("tab")));
                        to.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        to.putExtras(bundle);
                    } else {
                        toUri = msg.extra.get("uri");
                        to = new Intent(context, XWMainActivity.class);
                        to.putExtra("index",
                                Integer.parseInt(msg.extra.get("tab")));
                        to.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (toUri != null) {
                            to.setData(Uri.parse(toUri));
                        }
                    }
                    // The start comes from the application context rather than an activity, which
                    // is why both branches set FLAG_ACTIVITY_NEW_TASK.
                    AppApplication.this.startActivity(to);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Clears the stored channels before requesting fresh ones. If the request fails, the table
     * stays empty until this runs again.
     */
    public void initUserChannelData() {
        if (getUid() != null) {
            channelManage = ChannelManage
                    .getManage(getSQLHelper());
            channelManage.deleteAllChannel();
            // Needs channelManage assigned above, because the response listener saves through it.
            loadUserChannels();
        }
    }

    /**
     * Sends the user id to "haipin.Table.lists" and expects an XWChannelEntity. The "show" list is
     * saved as the user's channels and the "remain" list as the other channels. Each save is
     * checked and done on its own, so one null list does not block the other.
     */
    private void loadUserChannels() {
        ExPostParameterBuilder builder = new ExPostParameterBuilder(
                "haipin.Table.lists", XWChannelEntity.class);
        builder.putParam("uid", getUid());
        VolleyRequest request = new VolleyRequest<>(
                builder.getUrl(), builder.getRespClass(),
                builder.getSignedMap(), new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (response != null) {
                    XWChannelEntity mBean = (XWChannelEntity) response;
                    if (mBean.getResult() != null
                            && mBean.getResult().getShow() != null) {
                        channelManage.saveUserChannel(mBean
                                .getResult().getShow());
                    }
                    if (mBean.getResult() != null
                            && mBean.getResult().getRemain() != null) {
                        channelManage.saveOtherChannel(mBean
                                .getResult().getRemain());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error != null && error.getMessage() != null) {
                        // Only logs. No retry and no fallback data is loaded.
                        Log.e("获取用户定义频道请求发生错误:",
                                error.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false, 1500L);
        // Each call builds a new request queue rather than sharing one.
        Volley.newRequestQueue(mContext).add(request);
    }

    /**
     * Re-reads the preference on every call and overwrites the static field. A logout or login is
     * seen at the next call.
     */
    public static String getUid() {
        return (uid = AppPreference.getUserId(mContext));
    }

    public static String getUUid() {
        return (uuid = AppPreference.getUUID(mContext));
    }

    public static String getRef() {
        return (ref = AppPreference.getRef(mContext));
    }

    private static Context mContext;

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * 首次运行时生成唯一标识
     */
    private void initUNIQUE_CODE() {
        // A null code means first run. The random UUID is stored and reused on every later start.
        String code = AppPreference.getUNIQUE_CODE(mContext);
        if (code == null) {
            code = UUID.randomUUID().toString();
            AppPreference.setUNIQUE_CODE(mContext, code);
        }
    }

    /**
     * 初始化设备ID
     */
    private void initDeviceId() {
        // An empty stored id is replaced with AppUtil's value. Once a non-empty id is stored it is
        // never refreshed.
        if (AppPreference.getDeviceId(mContext).length() == 0) {
            AppPreference.setDeviceId(mContext,
                    AppUtil.getDeviceId(mContext));
        }
    }

    /**
     * Uses the app's external cache directory when storage is mounted, otherwise the internal one.
     * The directory is created if it is missing.
     */
    public File getCacheFile() {
        File file;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = getExternalCacheDir();
        } else {
            file = getCacheDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public String getCachePath() {
        return getCacheFile().getAbsolutePath();
    }

    /**
     * Points to an "image" folder beside the cache directory, under its parent. This method does
     * not create that folder.
     */
    public String getImageCachePath() {
        return getCacheFile().getParentFile().getAbsolutePath()
                + File.separator + "image";
    }

    public static AppApplication getApp() {
        return mAppApplication;
    }

    /**
     * Built lazily on first use from the stored instance, so it must not be called before onCreate
     * has set mAppApplication.
     */
    public SQLHelper getSQLHelper() {
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(mAppApplication);
        }
        return sqlHelper;
    }

    @Override
    public void onTerminate() {
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        super.onTerminate();
    }

    /**
     * Must run before any ImageLoader.getInstance() use. LIFO loads the most recently requested
     * images first. MD5 names make file names safe for any URL. The disc cache in "topnews/Cache"
     * has no size limit, and each image is kept in memory at one size only.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "topnews/Cache");
        Log.d("cacheDir", cacheDir.getPath());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                .threadPriority(3)
                // 设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 设置文件文件的名字
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // 设置加载顺序
                .discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

    }

    /**
     * Fills the static host asynchronously. Until a DynamicHost response arrives, getDyHostUrl
     * returns null.
     */
    private void getDyHost() {
        ExPostParameterBuilder builder = new ExPostParameterBuilder("haipin.User.geturl", DynamicHost.class);
        VolleyRequest<T> request = new VolleyRequest<>(
                builder.getUrl(), builder.getRespClass(),
                builder.getSignedMap(), new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A non-null response of another type is treated as a failure and leaves any
                // earlier host in place.
                if (response != null && response instanceof DynamicHost) {
                    host = (DynamicHost) response;
                } else {
                    Log.e("动态域名获取失败:", "11111");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("动态域名获取失败:", "**********");
            }
        }, false, 1500L);
        Volley.newRequestQueue(mContext).add(request);
    }

    /**
     * Strips a single trailing slash so callers can append paths: "a/b/" becomes "a/b", but "a//"
     * only becomes "a/".
     */
    public static String getDyHostUrl() {
        String url = null;
        if (host != null && host.getResult() != null) {
            url = host.getResult().getScalar();
            if (url != null && url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }
}
