/*
 * Implements the user-info model: it fetches a profile with getInfo and saves edited fields with
 * saveInfo. Both go through the base class, so either call is ignored while this instance has a
 * request pending.
 */
package com.jalnodex.wkdz.model;

import com.jalnodex.wdkz.bean.personInfoRespBean;
import com.jalnodex.wdkz.bean.respBaseBean;
import com.jalnodex.wkdz.http.ExPostParameterBuilder;

import java.io.File;
import java.util.Map;

public class PersonInfoModelImpl<T> extends BaseModeImpl<T> implements IModel.IUserModel<T>{

    @Override
    public void getUserInfo(String uid, String plat, IRespListener<T> listener) {
        ExPostParameterBuilder param = new ExPostParameterBuilder("haipin.User.getInfo", personInfoRespBean.class);
        param.putParam("uid",uid);
        param.putParam("platform",plat);
        deliver(param, listener);
    }

    @Override
    public void uploadUserInfo(String uid, Map<String, String> properties, String key, File file, IRespListener<T> listener) {
        ExPostParameterBuilder param = new ExPostParameterBuilder("haipin.User.saveInfo", respBaseBean.class);
        param.putParam("uid",uid);
        // Only username, age, sex and platform are read from properties, which must not be null;
        // other keys are ignored, and a missing key gives null from get.
        param.putParam("username", properties.get("username"));
        param.putParam("age", properties.get("age"));
        param.putParam("sex", properties.get("sex"));
        param.putParam("platform", properties.get("platform"));
        // Goes through upload rather than deliver, so the file travels in the same request as the
        // fields.
        upload(param, key, file,listener);
    }
}
