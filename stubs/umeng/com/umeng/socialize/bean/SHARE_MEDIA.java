// Stand-in for the Umeng social SDK's SHARE_MEDIA platform enum.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, QZONE, WEIXIN_CIRCLE, SINA
}
