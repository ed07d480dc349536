/*
 * Offers WeChat and QQ login through UMShareAPI and hides each button when that app is not
 * installed. A click starts OAuth with umAuthListener. When that succeeds, getPlatformInfo is
 * called with getInfoListener, which passes the platform and the returned user map to
 * UmLoginPresenterImpl.umLoginBySSO; the presenter's reply comes back in onResp and is shown as a
 * toast. onActivityResult forwards results to UMShareAPI so the SDK can finish the exchange after
 * the platform app returns.
 */
package com.jalnodex.wkdz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnodex.wdkz.bean.umLoginRespBean;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.presenter.UmLoginPresenterImpl;
import com.jalnodex.wkdz.view.IView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class XWLoginBySSO extends Fragment implements View.OnClickListener,IView.IUmLoginView{
	private View group;
	private ImageView mWebchat;
	private ImageView mQQ;
	private UMShareAPI mShareAPI = null;
	private UmLoginPresenterImpl mloginPresenter = null;



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so mWebchat and mQQ already exist when they
		// are hidden here.
		mShareAPI = UMShareAPI.get( getActivity());
		mloginPresenter = new UmLoginPresenterImpl(this);
		if(!mShareAPI.isInstall(getActivity(),SHARE_MEDIA.WEIXIN)){
			mWebchat.setVisibility(View.GONE);
		}
		if(!mShareAPI.isInstall(getActivity(),SHARE_MEDIA.QQ)){
			mQQ.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so the buttons and click listeners are set up only once.
		if (group==null){
			group = inflater.inflate(R.layout.xw_fragment_login, container,false);
			mWebchat= (ImageView) group.findViewById(R.id.webchat_login);
			mWebchat.setOnClickListener(this);
			mQQ = (ImageView) group.findViewById(R.id.qq_login);
			mQQ.setOnClickListener(this);
			return group;
		}else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) group.getParent();
			if (parent != null) {
				parent.removeView(group);
			}
			return group;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.webchat_login:
				// Only authorization starts here; umAuthListener then asks for the profile, which
				// leads on to the presenter login.
				mShareAPI.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
				break;
			case R.id.qq_login:
				mShareAPI.doOauthVerify(getActivity(),SHARE_MEDIA.QQ,umAuthListener);
				break;
		}
	}

	@Override
	public void netWorkError() {

	}

	@Override
	public void showProgress() {

	}

	@Override
	public void dataException(String message) {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void onResp(umLoginRespBean data) {
		Toast.makeText(getActivity(), data.getMsg(),Toast.LENGTH_SHORT).show();
	}

	private UMAuthListener getInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Shows the returned profile map, then hands the platform and the map to the presenter
			// for the app login.
			Toast.makeText(getActivity(), data.toString(), Toast.LENGTH_LONG).show();
			mloginPresenter.umLoginBySSO(platform,data);
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getActivity(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getActivity(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// The second step: after authorization succeeds, the profile for the same platform is
			// requested and handled by getInfoListener.
			mShareAPI.getPlatformInfo(getActivity(), platform, getInfoListener);

		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getActivity(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getActivity(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("auth","on activity re 2");
		// The SDK needs the result from the platform app's activity to finish authorization and
		// deliver the listener callbacks.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		Log.d("auth","on activity re 3");
	}



}
