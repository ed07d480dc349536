/*
 * Groups the presenter contracts as nested interfaces, one per feature, so a view depends only on
 * the calls it needs. BindThirdPlatformPresenterImpl, PersonInfoPresenterImpl and
 * UmLoginPresenterImpl implement three of them and report progress and outcome through their view
 * instead of return values.
 */
package com.jalnodex.wkdz.presenter;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

public class IPresenter {

	public interface IUserManagePresenter {
		void login(String mobile, String pass);

		void register(String mobile, String pass, String mobileVerifiCode);

		void getMobileVerifiCode(String phone);
	}


    public interface ILoadArticlePresenter {

        void loadArticle(String url, int uid);
    }

    public interface IGetPersonInfoPresenter {

        void getPersonInfo(String uid, String packageName);

        void updatePersonInfo(String uid, Map<String,String> upddateItemMap, String filePartName,File file);
    }
    public interface IClickLikePresenter{
        void clickLikeForPosts(String uid,String packageName);
        void clickLikeForComment(String uid,String commnetId,String packageName);
    }

	public interface IUmLoginPresenter {

		void umLoginByMobile(String mobile, String pass);

		/**
		 * In UmLoginPresenterImpl both the SHARE_MEDIA platform and the map are forwarded to the
		 * model unchanged.
		 */
		void umLoginBySSO(SHARE_MEDIA platform, Map<String, String> map);
	}

	public interface IBindMoiblePresenter {

		void bindThirdPlatform(String uid, String openid, String from);

		/**
		 * In BindThirdPlatformPresenterImpl the first argument is forwarded as the uid of the
		 * model call.
		 */
		void unBindThirdPlatform(String orginOpenid, String from);
	}

	public interface MallHomePresenter {
		void loadMallHome();
	}

}
