/*
 * Shows the welcome screen: it clears locally stored channels, animates two background images and
 * sends the user to account login, registration, password reset, or QQ or WeChat login. A
 * third-party login runs in stages: onClick starts OAuth, umAuthListener then asks for the
 * platform profile, and getInfoListener stores that profile in mUser and loginWay and sends a
 * signed login request through the presenter. SSOLoginResult then either opens the bind-mobile
 * screen with request code 200 or saves the user to AppPreference. Both paths end in
 * loadUserChannels, which saves the channel lists and opens the main screen.
 */
package com.jalnodex.wkdz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalnodex.wdkz.bean.umLoginRespBean;
import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.XWActivityManger;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.base.VolleyRequest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.XWChannelEntity;
import com.jalnodex.wkdz.presenter.UserMangerPresenter;
import com.jalnodex.wkdz.presenter.UserMangerView;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 欢迎界面activity
 */
public class XWPrepareBgActivity<T> extends BaseActivity implements View.OnClickListener,UserMangerView<T> {

	private ImageView left;// 动画图片左侧
	private ImageView right;// 动画图片右侧
	private View qqLogin,xwanLogin,registerBtn,weChatLogin,forgetPwdBtn;// 登录相关按钮
	private UMShareAPI mShareAPI=null;
	/**
	 * Profile map from the platform; it stays null until getInfoListener completes, and
	 * SSOLoginResult reads it without a null check.
	 */
	private Map<String,String> mUser=null;
	/**
	 * Holds "QQ" or "wechat" once the profile is received; it is used as the key for every
	 * per-platform preference write.
	 */
	private String loginWay=null;
	private ChannelManage channelManage=null;
	private UserMangerPresenter<T> presenter =null;
	/**
	 * Created lazily by loadUserChannels, so onDestroy must handle it being null.
	 */
	private RequestQueue queue=null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepre);
		presenter =new UserMangerPresenter<T>(this,this);
		mShareAPI = UMShareAPI.get(this);
		channelManage=ChannelManage.getManage(AppApplication.getApp().getSQLHelper());
		// Stored channels are wiped every time this screen is created; only loadUserChannels
		// refills them after a login succeeds.
		channelManage.deleteAllChannel();
		initView();
		// Registration with the activity manager is undone in onDestroy.
		XWActivityManger.getInstance().addActivity(XWPrepareBgActivity.this);
	}
	// 初始化视图
	private void initView() {
		left = (ImageView) findViewById(R.id.animation_top_left);
		right = (ImageView) findViewById(R.id.animation_top_right);
		// The left image runs the right-to-left move and the right image runs the left-to-right
		// move.
		Animation rightAnim = AnimationUtils.loadAnimation(this,R.anim.bg_move_right_to_left);
		left.startAnimation(rightAnim);
		Animation leftAnim = AnimationUtils.loadAnimation(this,R.anim.bg_move_left_to_right);
		right.startAnimation(leftAnim);
		qqLogin=findViewById(R.id.QQ_login);
		qqLogin.setOnClickListener(this);
		weChatLogin=findViewById(R.id.weChat_login);
		weChatLogin.setOnClickListener(this);
		xwanLogin=findViewById(R.id.xw_count_login);
		xwanLogin.setOnClickListener(this);
		registerBtn=findViewById(R.id.register_count);
		registerBtn.setOnClickListener(this);
		forgetPwdBtn=findViewById(R.id.forget_password);
		forgetPwdBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		XWActivityManger.getInstance().removeActivity(this);
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}
	
	/**
	 * 返回键直接结束进程
	 */
	@Override
	public void onBackPressed() {
		finish();
		// Ends the whole app process instead of returning to any screen below this one.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.QQ_login:
			// QQ登陆
			if(!mShareAPI.isInstall(this, SHARE_MEDIA.QQ)){
				showToast("你未安装QQ");
			}else{
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
			}
			break;
		case R.id.weChat_login:
			//微信登录
			if(!mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)){
				showToast("你未安装微信");
			}else{
				// Only the WeChat path shows the waiting dialog; every umAuthListener callback
				// dismisses it.
				waitingDialog();
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
			}
			break;
		case R.id.xw_count_login:
			// 熙望号登陆
			Intent intent = new Intent(this, XWLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.register_count:
			//注册
			Intent intentReg = new Intent(this, XWRegisterActivity.class);
			startActivity(intentReg);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.forget_password:
			//忘记密码
			Intent intentForget = new Intent(this, XWForgetPwdActivity.class);
			startActivity(intentForget);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		default:
			break;
		}

	}

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String,String> data) {
			dismissLoading();
			// Auth succeeded, so the profile is fetched next; its result goes to getInfoListener.
			mShareAPI.getPlatformInfo(XWPrepareBgActivity.this, platform, getInfoListener);
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dismissLoading();
			showToast("授权失败");
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			dismissLoading();
			showToast("授权已取消");
		}
	};
	private UMAuthListener getInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String,String> User) {
			mUser=User;
			Gson gson=new Gson();
			// Only the profile's key names are logged, not their values.
			Log.e("授权返回用户资料:",gson.toJson(mUser.keySet()));

			// The profile keys differ per platform: QQ supplies screen_name and profile_image_url,
			// and WeChat supplies nickname and headimgurl. Any other platform adds no fields and
			// leaves loginWay unchanged.
			ExPostParameterBuilder parameter=new ExPostParameterBuilder("haipin.User.thirdPartyLogin", umLoginRespBean.class);
			if(platform==SHARE_MEDIA.QQ){
				parameter.putParam("openid", User.get("openid"));
				parameter.putParam("platform", "QQ");
				parameter.putParam("nickname", User.get("screen_name"));
				parameter.putParam("avatar", User.get("profile_image_url"));
				loginWay="QQ";
			}
			if(platform==SHARE_MEDIA.WEIXIN){
				parameter.putParam("openid", User.get("openid"));
				parameter.putParam("platform", "wechat");
				parameter.putParam("nickname", User.get("nickname"));
				parameter.putParam("avatar", User.get("headimgurl"));
				loginWay="wechat";
			}
			// The server reply comes back through SSOLoginResult.
			presenter.SSOLogin(parameter.getUrl(),parameter.getSignedMap(),parameter.getRespClass());
			Log.e("第三方登录请求参数:",gson.toJson(parameter.getSignedMap()));
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			showToast("获取授权资料错误");
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			showToast("授权已取消");
		}
	};

	/**
	 * This screen handles only SSOLoginResult; the other view callbacks are left empty.
	 */
	@Override
	public void loginResult(T data) {

	}

	@Override
	public void registerResult(T data) {

	}

	@Override
	public void resetPwdResult(T data) {

	}

	@Override
	public void getCodeResult(T data) {

	}

	@Override
	public void checkMobileResult(T data) {

	}

	@Override
	public void bindMobileResult(T data) {

	}

	@Override
	public void SSOLoginResult(T data) {
		// The instanceof test already rejects null. Other result types are ignored silently.
		if(data!=null&&data instanceof umLoginRespBean){
			umLoginRespBean mbean=(umLoginRespBean)data;
			// Success needs both code 200 and status 1. Any other pair shows the network toast.
			if(mbean.getCode()==200&&mbean.getResult().getStatus()==1){
				// A binding of 0 means no mobile number is linked, so the user goes to the bind
				// screen first. The nickname key is chosen by loginWay, as in getInfoListener.
				if(mbean.getResult().getBinding()==0){
					Intent intent=new Intent(XWPrepareBgActivity.this,XWBindMobileActivity.class);
					intent.putExtra("openid",mUser.get("openid"));
					intent.putExtra("loginWay",loginWay);
					if(loginWay!=null&&loginWay.equals("QQ")){
						intent.putExtra("nickname",mUser.get("screen_name"));
					}else if(loginWay!=null&&loginWay.equals("wechat")){
						intent.putExtra("nickname",mUser.get("nickname"));
					}
					// Request code 200 is the value onActivityResult checks before it loads
					// channels.
					startActivityForResult(intent,200);
					overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					AppPreference.setUserId(XWPrepareBgActivity.this, mbean.getResult().getData().getUid());
					AppPreference.setUUID(XWPrepareBgActivity.this, mbean.getResult().getData().getUuid());
					AppPreference.setUserMobile(XWPrepareBgActivity.this, mbean.getResult().getData().getMobile());
					AppPreference.setUserPlatform(XWPrepareBgActivity.this, loginWay,loginWay);
					AppPreference.setUserOpenId(XWPrepareBgActivity.this, loginWay, mUser.get("openid"));
					if(loginWay!=null&&loginWay.equals("QQ")){
						AppPreference.setUserNickname(XWPrepareBgActivity.this, loginWay, mUser.get("screen_name"));
					}else if(loginWay!=null&&loginWay.equals("wechat")){
						AppPreference.setUserNickname(XWPrepareBgActivity.this, loginWay, mUser.get("nickname"));
					}
					AppPreference.setUserAvatar(XWPrepareBgActivity.this, loginWay, mbean.getResult().getData().getImg());
					AppPreference.setBinding(XWPrepareBgActivity.this, loginWay, true);

					loadUserChannels(mbean.getResult().getData().getUid());
				}
				// The login way is saved on both branches, even before binding finishes.
				AppPreference.setUserLoginWay(XWPrepareBgActivity.this, loginWay);
			}else{
				showToast("网络不给力,请重新尝试");
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the share SDK so that its OAuth flow gets the platform
		// app's reply. This must happen whatever the request code is.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK&&requestCode==200&&data!=null){
			// The uid is read from preferences, because the bind branch saved none from the login
			// response.
			loadUserChannels(AppPreference.getUserId(XWPrepareBgActivity.this));
		}
	}

	private void loadUserChannels(String uid) {
		waitingDialog();
		ExPostParameterBuilder builder = new ExPostParameterBuilder("haipin.Table.lists", XWChannelEntity.class);
		builder.putParam("uid", uid);
		VolleyRequest request = new VolleyRequest<>(builder.getUrl(), builder.getRespClass(), builder.getSignedMap(),
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						dismissLoading();
						// A null response only closes the dialog and leaves the user on this
						// screen.
						if (data != null) {
							try {
								// A wrong response type throws here and ends in the sync-error
								// toast.
								XWChannelEntity mBean = (XWChannelEntity) data;
								if (mBean.getResult() != null && mBean.getResult().getShow() != null) {
									// 用户定义频道
									channelManage.saveUserChannel(mBean.getResult().getShow());
								}
								if (mBean.getResult() != null && mBean.getResult().getRemain() != null) {
									// 其他频道
									channelManage.saveOtherChannel(mBean.getResult().getRemain());
								}
								// The main screen opens even when both lists are missing.
								// Finishing removes the welcome screen from the back stack.
								startActivity(new Intent(XWPrepareBgActivity.this, XWMainActivity.class));
								overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据同步异常");
							}

						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				try {
					// The failure toast appears only when the error carries a message.
					if (error != null && error.getMessage() != null) {
						Log.e("获取用户定义频道请求发生错误:",error.getMessage());
						showToast("同步数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, false, 1500);
		// One queue is reused across calls and stopped in onDestroy.
		if (queue == null) {
			queue = Volley.newRequestQueue(this);
		}
		queue.add(request);
	}

}
