/*
 * Signs a user in, either with a mobile number and password or through QQ or WeChat authorization,
 * then syncs the user's channel lists before opening the main screen. Phone login checks the input
 * and sends a signed request through UserMangerPresenter, which replies to loginResult.
 * Third-party login runs from umAuthListener to getInfoListener, then presenter.SSOLogin, then
 * SSOLoginResult; mUser and loginWay carry the platform profile between those steps. An account
 * that is not yet bound goes to XWBindMobileActivity with request code 200, and onActivityResult
 * picks up from there. Each path that succeeds ends in loadUserChannels, which saves the returned
 * lists through channelManage and finishes this activity.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalnodex.wdkz.bean.umLoginRespBean;
import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.base.VolleyRequest;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.XWChannelEntity;
import com.jalnodex.wkdz.model.XWLoginEntity;
import com.jalnodex.wkdz.presenter.UserMangerPresenter;
import com.jalnodex.wkdz.presenter.UserMangerView;
import com.jalnodex.wkdz.utils.SdkUtil;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * T is the response type the presenter hands back to the result callbacks; each callback checks
 * the concrete class with instanceof before casting.
 */
public class XWLoginActivity<T>  extends BaseActivity implements View.OnClickListener,UserMangerView<T>{

	private ImageView backBtn;
	private TextView regisBtn;
	private EditText countTxt;
	private EditText pwdTxt;
	private ImageView cleanCountBtn;
	private ImageView cleanPwdBtn;
	private ImageView pwdVisableBtn;
	private TextView loginBtn;
	private LinearLayout QQLoginBtn;
	private LinearLayout WXLoginBtn;
	/**
	 * Flipped only in the pwd_check_select branch of onClick, which also sets the button's
	 * selected state to match.
	 */
	private int selectState = 1;//1,代表密码不可见，0代表密码可见
	
	/**
	 * Built in onCreate with this activity as its view, so login and SSO replies come back through
	 * loginResult and SSOLoginResult.
	 */
	private UserMangerPresenter<T> presenter=null;
	
	private UMShareAPI mShareAPI = null;
	/**
	 * Profile map from the last successful getInfoListener call; SSOLoginResult reads openid and
	 * the nickname key from it.
	 */
	private Map<String, String> mUser = null;
	/**
	 * Set to "QQ" or "wechat" by getInfoListener and then used as the key for the AppPreference
	 * entries written after a third-party login.
	 */
	private String loginWay = null;//第三方登录途径
	private ChannelManage channelManage=null;
	/**
	 * Created lazily by the first loadUserChannels call and reused after that; onDestroy stops it
	 * if it exists.
	 */
	private RequestQueue queue=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_login);
		this.initView();
		presenter = new UserMangerPresenter<T>(this, this);
		mShareAPI = UMShareAPI.get(this);
	    channelManage=ChannelManage.getManage(AppApplication.getApp().getSQLHelper());
		// Stored channels are cleared on every creation, so the lists saved later by
		// loadUserChannels start from an empty store.
		channelManage.deleteAllChannel();
	}
	
	private void initView(){
		this.backBtn = (ImageView)this.findViewById(R.id.cancle_login);
		this.backBtn.setOnClickListener(this);
		
		this.regisBtn = (TextView)this.findViewById(R.id.register_action);
		this.regisBtn.setOnClickListener(this);
		
		this.countTxt = (EditText)this.findViewById(R.id.conut_text);
		this.pwdTxt = (EditText)this.findViewById(R.id.pwd_text);
		this.cleanCountBtn = (ImageView)this.findViewById(R.id.ic_clean_login);
		this.cleanCountBtn.setOnClickListener(this);
		this.cleanPwdBtn = (ImageView)this.findViewById(R.id.ic_clean_pwd);
		this.cleanPwdBtn.setOnClickListener(this);
		this.pwdVisableBtn = (ImageView)this.findViewById(R.id.pwd_check_select);
		this.pwdVisableBtn.setOnClickListener(this);
		
		this.loginBtn = (TextView)this.findViewById(R.id.login_action);
		this.loginBtn.setOnClickListener(this);
		
		this.QQLoginBtn = (LinearLayout)this.findViewById(R.id.QQ_login);
		this.QQLoginBtn.setOnClickListener(this);
		this.WXLoginBtn = (LinearLayout)this.findViewById(R.id.WX_login);
		this.WXLoginBtn.setOnClickListener(this);
		
		// Each clear button is shown only while its trimmed text is non-empty, so a field that
		// holds only spaces keeps its button hidden.
		this.countTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null && s.toString().trim().length()>0){
					cleanCountBtn.setVisibility(View.VISIBLE);
				}else{
					cleanCountBtn.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
		
		this.pwdTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null && s.toString().trim().length()>0){
					cleanPwdBtn.setVisibility(View.VISIBLE);
				}else{
					cleanPwdBtn.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
	}
	
	/**
	 * 手机号码登录
	 */
	private void login(){	
		// Checks run in a fixed order: empty number, number format, empty password, password
		// length. The first failure shows a toast and returns before any request, e.g. a
		// 5-character password stops at 密码不少于6位.
		String  count = countTxt.getText().toString().trim();
		if(TextUtils.isEmpty(count)){
			this.showToast("请输入手机号码");
			return;
		}if(!SdkUtil.isMobileNO(count)){
			showToast("请输入正确的手机号码");
			return;
		}
		String  pwd = pwdTxt.getText().toString().trim();
		if(TextUtils.isEmpty(pwd)){
			this.showToast("请输入密码");
			return;
		}if(pwd.length()<6){
			this.showToast("密码不少于6位");
			return;
		}	
		ExPostParameterBuilder builder=new ExPostParameterBuilder("haipin.User.login", XWLoginEntity.class);
		builder.putParam("mobile", count);
		builder.putParam("password",pwd);
		// The reply arrives asynchronously in loginResult, parsed as XWLoginEntity.
		presenter.login(builder.getUrl(),builder.getSignedMap(), (Class<T>) XWLoginEntity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is null unless loadUserChannels has run.
		if(queue!=null){
			queue.stop();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ic_clean_login:
		    countTxt.setText("");
			break;
		case R.id.cancle_login:
			this.onBackPressed();
			break;
		case R.id.register_action:
			Intent intent = new Intent(XWLoginActivity.this,XWRegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			// Finishing here means Back from the register screen does not return to this login
			// screen.
			this.finish();
			break;
		case R.id.ic_clean_pwd:
			pwdTxt.setText("");
			break;
		case R.id.pwd_check_select:
			if(selectState==1){
				v.setSelected(true);
				selectState=0;
				pwdTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwdTxt.setSelection(pwdTxt.getText().toString().length());//将光标移至文字末尾
			}else{
				v.setSelected(false);
				selectState=1;
				pwdTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwdTxt.setSelection(pwdTxt.getText().toString().length());//将光标移至文字末尾
			}		
			break;
		case R.id.login_action:
			this.login();
			break;
		case R.id.QQ_login:
			// If the client app is missing, the flow stops before authorization; the QQ branch
			// shows no waiting dialog.
			if (!mShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
				showToast("你未安装QQ");
				return;
			}
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);		
			break;
		case R.id.WX_login:
			if (!mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
				showToast("你未安装微信");
				return;
			}
			// Only WeChat shows the waiting dialog. umAuthListener dismisses it however the auth ends.
			waitingDialog();
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN,umAuthListener);	
			break;
		}
	}

	@Override
	public void loginResult(T data) {
		// Null or other response types are ignored without a toast.
		if(data!=null&&data instanceof XWLoginEntity){
			XWLoginEntity entity = (XWLoginEntity)data;
			// Success needs both code 200 and status 1. Otherwise the server's message is shown if
			// present, else a generic busy message. On success the avatar and nickname are stored
			// under the "mobile" key.
			if(entity.getCode()==200&&entity.getResult().getStatus()==1){
				XWLoginEntity.LoginResult.LoginEntity loginEntity=entity.getResult().getData();
				AppPreference.setUserId(this, loginEntity.getUid());
				AppPreference.setUUID(this, loginEntity.getUuid());
				AppPreference.setUserMobile(this, loginEntity.getMobile());
				AppPreference.setUserLoginWay(this, "mobile");//手机登录的方式 
				AppPreference.setUserAvatar(this, "mobile", loginEntity.getImg());
				AppPreference.setUserNickname(this, "mobile", loginEntity.getUsername());
				this.loadUserChannels(loginEntity.getUid());//加载用户频道数据
			}else if(entity.getResult()!=null && entity.getResult().getMessage()!=null){
				this.showToast(entity.getResult().getMessage());
			}else{
				this.showToast("服务器忙,请稍后再试");
			}
		}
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

	/**
	 * First stage of third-party login: when authorization completes, the platform profile is
	 * requested with getInfoListener as the callback.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,Map<String, String> data) {
			dismissLoading();
			mShareAPI.getPlatformInfo(XWLoginActivity.this, platform,
					getInfoListener);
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

	/**
	 * Second stage: turns the platform profile into a thirdPartyLogin request for the server.
	 */
	private UMAuthListener getInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> User) {
			mUser = User;
		    Gson gson = new Gson();
			ExPostParameterBuilder parameter = new ExPostParameterBuilder("haipin.User.thirdPartyLogin",umLoginRespBean.class);
			// QQ and WeChat return the nickname and avatar under different keys
			// (screen_name/profile_image_url versus nickname/headimgurl), but both send the same
			// request fields.
			if (platform == SHARE_MEDIA.QQ) {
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
			// The reply is parsed as umLoginRespBean and delivered to SSOLoginResult.
			presenter.SSOLogin(parameter.getUrl(), parameter.getSignedMap(), (Class<T>) umLoginRespBean.class);// 第三方用户登陆请求
			Log.e("第三方登录请求参数:", gson.toJson(parameter.getSignedMap()));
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

	@Override
	public void SSOLoginResult(T data) {
		if (data != null && data instanceof umLoginRespBean) {
			umLoginRespBean mbean = (umLoginRespBean) data;
			// Binding 0 opens the bind page with the openid, loginWay and nickname, using request
			// code 200 to match onActivityResult. Any other value stores the account and loads
			// channels at once.
			if (mbean.getCode() == 200 && mbean.getResult().getStatus() == 1) {
				if (mbean.getResult().getBinding() == 0) {// 未绑定,跳转到绑定页面
					Intent intent = new Intent(this, XWBindMobileActivity.class);
					intent.putExtra("openid", mUser.get("openid"));
					intent.putExtra("loginWay", loginWay);
					if (loginWay != null && loginWay.equals("QQ")) {
						intent.putExtra("nickname", mUser.get("screen_name"));
					} else if (loginWay != null && loginWay.equals("wechat")) {
						intent.putExtra("nickname", mUser.get("nickname"));
					}
					startActivityForResult(intent, 200);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					
				} else {// 绑定成功,则从服务器端获取用户频道参数
					AppPreference.setUserId(this, mbean.getResult().getData().getUid());
					AppPreference.setUUID(this, mbean.getResult().getData().getUuid());
					AppPreference.setUserMobile(this,mbean.getResult().getData().getMobile());
					AppPreference.setUserPlatform(this, loginWay, loginWay);
					AppPreference.setUserOpenId(this, loginWay, mUser.get("openid"));
					if (loginWay != null && loginWay.equals("QQ")) {
						AppPreference.setUserNickname(this, loginWay,mUser.get("screen_name"));
					} else if (loginWay != null && loginWay.equals("wechat")) {
						AppPreference.setUserNickname(this, loginWay,mUser.get("nickname"));
					}
					AppPreference.setUserAvatar(this, loginWay, mbean.getResult().getData().getImg());
					AppPreference.setBinding(this, loginWay, true);
					this.loadUserChannels(mbean.getResult().getData().getUid());//加载用户频道数据
				}	
				// The login way is saved in both branches, including before binding has finished.
				AppPreference.setUserLoginWay(this, loginWay);//保存登录的方式 
			} else {
				this.showToast("网络不给力,请重新尝试");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI so its authorization callbacks can complete.
		mShareAPI.onActivityResult(requestCode, resultCode, data);// 即socialAPI需要
		// Only a RESULT_OK reply from the bind page (code 200) with a non-null intent reloads
		// channels. The user id comes from AppPreference, not from the returned intent.
		if(resultCode == RESULT_OK && requestCode == 200 && data != null){
			this.loadUserChannels(AppPreference.getUserId(this));//重新加载用户的频道
		}
	}
	
	/**
	 * 获取用户定义频道
	 */
	private void loadUserChannels(final String uid){
		this.waitingDialog();
		ExPostParameterBuilder builder=new ExPostParameterBuilder("haipin.Table.lists", XWChannelEntity.class);
		builder.putParam("uid", uid);
		VolleyRequest<T> request=new VolleyRequest<T>(builder.getUrl(),(Class<T>) builder.getRespClass(), builder.getSignedMap(),
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						dismissLoading();
						if(data!=null){
							try{
								XWChannelEntity mBean=(XWChannelEntity)data;
								if(mBean.getResult()!=null&&mBean.getResult().getShow()!=null){
									channelManage.saveUserChannel(mBean.getResult().getShow());
								}
								if(mBean.getResult()!=null&&mBean.getResult().getRemain()!=null){
									channelManage.saveOtherChannel(mBean.getResult().getRemain());
								}
								Intent intent = new Intent(XWLoginActivity.this,XWMainActivity.class);
								startActivity(intent);
								XWLoginActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
								XWLoginActivity.this.finish();
							}catch(Exception e){
								e.printStackTrace();
								showToast("数据同步异常");
							}
						}			
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						try{
							// A toast appears only when the error has a message; other errors only
							// dismiss the dialog.
							if(error!=null && error.getMessage()!=null){
								Log.e("获取用户定义频道请求发生错误:", error.getMessage());
								showToast("同步数据失败");
							}

						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}, false, 1500);
		if(queue==null){
			queue=Volley.newRequestQueue(this);
		}
		queue.add(request);
	}
}
