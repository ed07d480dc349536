/*
 * Signs a user in either with a mobile number and password or through a third-party account
 * already authorized by the social SDK. Both paths send a haipin.User request through the base
 * class's deliver, and the reply is parsed as umLoginRespBean. For third-party login, the SDK's
 * profile map is translated into the server's field names.
 */
package com.jalnodex.wkdz.model;

import com.jalnodex.wdkz.bean.umLoginRespBean;
import com.jalnodex.wkdz.http.ExMorePageParameter;
import com.jalnodex.wkdz.http.ExPostParameterBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmLoginModelImpl<T> extends BaseModeImpl<T> implements IModel.IUmLoginModel<T> {

    @Override
    public void loginByMobile(String uid, String password, IRespListener<T> listener) {
        // Built with ExMorePageParameter, which deliver takes as an ExPostParameterBuilder. uid is
        // the mobile number the account signs in with.
        ExMorePageParameter param = new ExMorePageParameter("haipin.User.login", umLoginRespBean.class);
        param.putParam("mobile", uid);
        param.putParam("password", password);
        deliver(param, listener);
    }

    @Override
    public void loginBySSO(SHARE_MEDIA login_way, Map<String, String> properties, IRespListener<T> listener) {
        ExPostParameterBuilder ep = new ExPostParameterBuilder("haipin.User.thirdPartyLogin", umLoginRespBean.class);
        // QQ and WeChat report the same data under different keys. The nickname comes from
        // screen_name or nickname, the avatar from profile_image_url or headimgurl, and platform
        // is sent as qq or wechat.
        if(login_way == SHARE_MEDIA.QQ){
            ep.putParam("openid", properties.get("openid"));
            ep.putParam("platform","qq");
            ep.putParam("nickname", properties.get("screen_name"));
            ep.putParam("avatar", properties.get("profile_image_url"));
            ep.putParam("sex", properties.get("sex"));
        }

        // Example: a WEIXIN map holding openid, nickname and headimgurl produces the openid,
        // nickname and avatar fields with platform set to wechat.
        if(login_way == SHARE_MEDIA.WEIXIN){
            ep.putParam("openid",properties.get("openid"));
            ep.putParam("platform","wechat");
            ep.putParam("nickname", properties.get("nickname"));
            ep.putParam("avatar", properties.get("headimgurl"));
            ep.putParam("sex", properties.get("sex"));
        }
        // For any other platform the request is still sent, with none of these fields added.
        deliver(ep, listener);
    }
}
