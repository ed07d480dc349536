/*
 * Logs a user in either with a phone and password or with a social-platform SSO result, through
 * UmLoginModelImpl, and reports to the login view. Both paths share one shape: skip everything
 * unless isActive, show progress, call the model, then hide progress in either callback. The
 * response is cast to umLoginRespBean; code 200 passes it to onResp, any other code shows the
 * server's getMsg text, and a transport failure shows the model's msg.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wdkz.bean.umLoginRespBean;
import com.jalnodex.wkdz.model.IModel;
import com.jalnodex.wkdz.model.IRespListener;
import com.jalnodex.wkdz.model.UmLoginModelImpl;
import com.jalnodex.wkdz.view.IView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmLoginPresenterImpl extends BasePresenterImpl implements IPresenter.IUmLoginPresenter{
    private IView.IUmLoginView mloginView;
    private IModel.IUmLoginModel mModel;

    public UmLoginPresenterImpl(IView.IUmLoginView view) {
        super(view);
        mloginView=view;
        mModel=new UmLoginModelImpl<>();
    }

    @Override
    public void umLoginByMobile(String phone, String password) {
        if(isActive()){
            mloginView.showProgress();
            mModel.loginByMobile(phone, password, new IRespListener() {
                @Override
                public void onSuccess(Object resp) {
                    mloginView.hideProgress();
                    umLoginRespBean data=(umLoginRespBean)resp;
                    if(data.getCode()==200){
                        mloginView.onResp(data);
                    }else{
                        mloginView.dataException(data.getMsg());
                    }
                }

				@Override
				public void onFailure(String msg, Exception e) {
                    mloginView.hideProgress();
                    mloginView.dataException(msg);
				}
            });
        }
    }

    @Override
    public void umLoginBySSO(SHARE_MEDIA platform, Map<String, String> user) {
        if(isActive()){
            mloginView.showProgress();
            mModel.loginBySSO(platform,user,new IRespListener() {
                @Override
                public void onSuccess(Object resp){
                    mloginView.hideProgress();
                    // The cast needs the model to hand back a umLoginRespBean; any other type
                    // throws ClassCastException here.
                    umLoginRespBean data=(umLoginRespBean)resp;
                    if(data.getCode()==200){
                        mloginView.onResp(data);
                    }else{
                        mloginView.dataException(data.getMsg());
                    }
                }

				@Override
				public void onFailure(String msg, Exception e) {
                    mloginView.hideProgress();
                    mloginView.dataException(msg);
				}
            });
        }
    }
}
