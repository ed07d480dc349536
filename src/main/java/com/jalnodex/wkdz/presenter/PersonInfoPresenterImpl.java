/*
 * Loads and updates a user's profile through PersonInfoModelImpl, reporting results to the
 * user-info view. Both methods do nothing unless isActive finds a network, then show progress,
 * call the model, and hide progress in either callback before anything else. A load returns a
 * personInfoRespBean and an update a respBaseBean; in both, code 200 means success.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wdkz.bean.personInfoRespBean;
import com.jalnodex.wdkz.bean.respBaseBean;
import com.jalnodex.wkdz.model.IModel;
import com.jalnodex.wkdz.model.IRespListener;
import com.jalnodex.wkdz.model.PersonInfoModelImpl;
import com.jalnodex.wkdz.view.IView;

import java.io.File;
import java.util.Map;

public class PersonInfoPresenterImpl extends BasePresenterImpl implements IPresenter.IGetPersonInfoPresenter{

    private IView.IGetUserInfoView mUserView;
    private IModel.IUserModel mModel;
    public PersonInfoPresenterImpl(IView.IGetUserInfoView view) {
        super(view);
        mUserView=view;
        mModel =new PersonInfoModelImpl<>();
    }
    @Override
    public void getPersonInfo(String uid, String from) {
        if(isActive()){
            mUserView.showProgress();
            mModel.getUserInfo(uid, from, new IRespListener() {
                @Override
                public void onSuccess(Object resp) {
                    mUserView.hideProgress();
                    personInfoRespBean data=(personInfoRespBean)resp;
                    if(data.getCode()==200){
                        mUserView.onResp(data);
                    }else{
                        // For a non-200 code the server's own message from getMsg is shown.
                        mUserView.dataException(data.getMsg());
                    }
                }

				@Override
				public void onFailure(String msg, Exception e) {
                    mUserView.hideProgress();
                    mUserView.dataException(msg);
				}
            });
        }
    }

    @Override
    public void updatePersonInfo(String Uid, Map<String, String> info, String name, File file){
        if(isActive()){
            mUserView.showProgress();
            mModel.uploadUserInfo(Uid,info,name,file,new IRespListener(){
                @Override
                public void onSuccess(Object resp) {
                    mUserView.hideProgress();
                    respBaseBean data=(respBaseBean)resp;
                    // On 200 the view gets the response and then a fixed success message; any
                    // other code, or a transport failure, shows the same fixed failure message, so
                    // the server's msg is never shown for updates.
                    if(data.getCode()==200){
                        mUserView.onUploadResp(data);
                        mUserView.dataException("更新资料成功");
                    }else{
                        mUserView.dataException("更新资料失败");
                    }

                }

                @Override
                public void onFailure(String msg, Exception e) {
                    mUserView.hideProgress();
                    mUserView.dataException("更新资料失败");
                }
            });
        }
    }

}
