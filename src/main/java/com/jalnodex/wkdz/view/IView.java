/*
 * Groups view callback interfaces as nested types. Each extends this package's BaseViewListener,
 * so implementers also receive its error and progress callbacks.
 */
package com.jalnodex.wkdz.view;

import com.jalnodex.wdkz.bean.personInfoRespBean;
import com.jalnodex.wdkz.bean.respBaseBean;
import com.jalnodex.wdkz.bean.umLoginRespBean;

public class IView {
	
	public interface ILoginView extends BaseViewListener{
		/**
		 * Reports a result code and message rather than a response bean.
		 */
		public void onLogined(int code,String msg);
	}
	
	public interface IUmLoginView extends BaseViewListener{
		public void onResp(umLoginRespBean bean);
	}
	
	public interface IBindThirdPlatformView extends BaseViewListener{
		public void onBind(String typeid);
		public void onUnBind(String typeid);
	}
	/**
	 * 上传头像
	 */
	public interface IGetUserInfoView extends BaseViewListener{
		public void onResp(personInfoRespBean respBean);
		public void onUploadResp(respBaseBean bean);
	}

	public interface ILoadArticleView extends BaseViewListener{
	}

	public interface IClickLikeView extends BaseViewListener{
		public void onSucess(boolean isFav);
	}
}
