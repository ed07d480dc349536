// Stand-in for the Umeng push SDK's UmengNotificationClickHandler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotificationClickHandler {
    public abstract void launchApp(Context context, UMessage msg);
}
