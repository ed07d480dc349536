/*
 * Groups the model contracts as nested interfaces for articles, user info, login and third-party
 * binding. Each method takes an IRespListener that receives either the parsed response of type T
 * or the failure.
 */
package com.jalnodex.wkdz.model;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

public class IModel {

	public interface IArticleModel<T> {
		/**
		 * 加载文章详情
		 * @param articleId
		 * @param pageNum
		 */
		void loadArticle(String articleId, int pageNum, final IRespListener<T> listener);
	}

	/**
	 * 用户信息接口
	 */
	public interface IUserModel<T>{
		/**
		 * plat names the platform the account belongs to and is sent with uid.
		 */
		void getUserInfo(String uid, String plat, final IRespListener<T> listener);
		void uploadUserInfo(String uid, Map<String, String> properties, String key, File file, final IRespListener<T> listener);
	}

    /**
     * 第三方登录接口
     * @param <T>
     */
    public interface IUmLoginModel<T>{
        void loginByMobile(String uid, String password, final IRespListener<T> listener);
        /**
         * properties is the user data map from the login SDK; which keys are read depends on
         * login_way.
         */
        void loginBySSO(SHARE_MEDIA login_way, Map<String, String> properties,final IRespListener<T> listener);
    }

    /**
     * 第三方绑定接口
     * @param <T>
     */
    public interface IBindModel<T>{
        void bindThirdPlatform(String uid, String openid, String plat, int bind, final IRespListener<T> listener);
    }
}
