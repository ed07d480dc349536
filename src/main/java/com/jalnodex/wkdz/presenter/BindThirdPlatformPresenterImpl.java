/*
 * Binds or unbinds a user's third-party login account through BindThirdPlatformModelImpl and
 * reports the outcome to the bind view. Both methods first check connectivity with isActive, show
 * progress, then call the same model method, bindThirdPlatform, differing only in the openid
 * passed and the numeric action, 1 to bind and 2 to unbind. Each callback hides progress first and
 * casts the response to respBaseBean, where code 200 means success. Success and failure messages
 * alike are shown through dataException.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wdkz.bean.respBaseBean;
import com.jalnodex.wkdz.model.BindThirdPlatformModelImpl;
import com.jalnodex.wkdz.model.IModel;
import com.jalnodex.wkdz.model.IRespListener;
import com.jalnodex.wkdz.view.IView;

public class BindThirdPlatformPresenterImpl extends BasePresenterImpl implements IPresenter.IBindMoiblePresenter {
    private IView.IBindThirdPlatformView mBindView;
    private IModel.IBindModel mModel;
    public BindThirdPlatformPresenterImpl(IView.IBindThirdPlatformView view) {
        super(view);
        mBindView=view;
        mModel=new BindThirdPlatformModelImpl<>();
    }

    @Override
    public void bindThirdPlatform(String uid, String openid, final String from) {
        if(isActive()){
            mBindView.showProgress();
            mModel.bindThirdPlatform(uid, openid, from, 1,new IRespListener() {
                @Override
                public void onSuccess(Object resp) {
                    mBindView.hideProgress();
                    respBaseBean data=(respBaseBean)resp;
                    // Only code 200 triggers onBind. Messages match from case-insensitively
                    // against "QQ" and "wechat"; any other value still reaches onBind on 200 but
                    // shows no message.
                    if(data.getCode()==200){
                        mBindView.onBind(from);
                        if(from.equalsIgnoreCase("QQ")){
                            mBindView.dataException("绑定QQ成功");
                        }
                        if(from.equalsIgnoreCase("wechat")){
                            mBindView.dataException("绑定微信成功");
                        }
                    }else{
                        if(from.equalsIgnoreCase("QQ")){
                            mBindView.dataException("绑定QQ失败");
                        }
                        if(from.equalsIgnoreCase("wechat")){
                            mBindView.dataException("绑定微信失败");
                        }
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    mBindView.hideProgress();
                    mBindView.dataException(msg);
                }
            });
        }
    }

    @Override
    public void unBindThirdPlatform(String uid, final String from) {
        if(isActive()){
            mBindView.showProgress();
            // Unbinding reuses the bind call with an empty openid and action 2.
            mModel.bindThirdPlatform(uid, "", from, 2, new IRespListener() {
                @Override
                public void onSuccess(Object resp) {
                    mBindView.hideProgress();
                    respBaseBean data=(respBaseBean)resp;
                    if(data.getCode()==200){
                        mBindView.onUnBind(from);
                        if(from.equalsIgnoreCase("QQ")){
                            mBindView.dataException("解除QQ绑定成功");
                        }
                        if(from.equalsIgnoreCase("wechat")){
                            mBindView.dataException("解除微信绑定成功");
                        }
                    }else{
                        if(from.equalsIgnoreCase("QQ")){
                            mBindView.dataException("解除QQ绑定失败");
                        }
                        if(from.equalsIgnoreCase("wechat")){
                            mBindView.dataException("解除微信绑定失败");
                        }
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    mBindView.hideProgress();
                    // Unlike bindThirdPlatform, a failure here shows a fixed network-error message
                    // rather than the model's msg.
                    mBindView.dataException("网络出错啦!");
                }
            });
        }
    }
}
