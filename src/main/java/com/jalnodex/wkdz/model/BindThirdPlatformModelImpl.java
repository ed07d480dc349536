/*
 * Sends the editBinding request that links or unlinks a third-party account for a user, with the
 * reply parsed as respBaseBean.
 */
package com.jalnodex.wkdz.model;

import com.jalnodex.wdkz.bean.respBaseBean;
import com.jalnodex.wkdz.http.ExPostParameterBuilder;

public class BindThirdPlatformModelImpl<T> extends BaseModeImpl<T> implements IModel.IBindModel<T> {

    @Override
    public void bindThirdPlatform(String uid, String openid, String plat, int bind, IRespListener<T> listener) {
        ExPostParameterBuilder param = new ExPostParameterBuilder("haipin.User.editBinding", respBaseBean.class);
        param.putParam("uid",uid);
        param.putParam("openid",openid);
        param.putParam("platform",plat);
        // The int is sent unchanged; no range is enforced here.
        param.putParam("binding", bind);
        deliver(param, listener);
    }
}
