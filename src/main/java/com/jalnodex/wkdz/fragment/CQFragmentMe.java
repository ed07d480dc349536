/*
 * Implements the personal-center screen. It fetches the user's profile and earnings, shows them
 * under an auto-scrolling banner, and runs a sign-in red-packet flow through dialogs. Requests are
 * built with ExPostParameterBuilder and sent by UseInfoPresenter and SignPresenter, and the
 * responses come back through the UserInfoView and SignView callbacks. Those callbacks fill the
 * views, store times and amounts in AppPreference, and open follow-up dialogs. The fields imag,
 * currentPage, mDialog and mSignEntity are shared by the callbacks, the banner adapter and the tap
 * listener. A broadcast receiver and every successful packet opening both trigger a new profile
 * fetch.
 */
package com.jalnodex.wkdz.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.activity.XWIncomeActivity;
import com.jalnodex.wkdz.activity.XWLoadWebActivity;
import com.jalnodex.wkdz.activity.XWMainActivity;
import com.jalnodex.wkdz.activity.XWPayTributeActivity;
import com.jalnodex.wkdz.activity.XWSettingActivity;
import com.jalnodex.wkdz.activity.XWUpdateInfoActivity;
import com.jalnodex.wkdz.base.BaseFragment;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.PacketEntity;
import com.jalnodex.wkdz.model.SignEntity;
import com.jalnodex.wkdz.model.XWUserInfoEntity;
import com.jalnodex.wkdz.model.XWUserInfoEntity.MeResult.Banner;
import com.jalnodex.wkdz.presenter.SignPresenter;
import com.jalnodex.wkdz.presenter.SignView;
import com.jalnodex.wkdz.presenter.UseInfoPresenter;
import com.jalnodex.wkdz.presenter.UserInfoView;
import com.jalnodex.wkdz.utils.DisplayOption;
import com.jalnodex.wkdz.widget.AutoScrollViewPager;
import com.jalnodex.wkdz.widget.CirclePageIndicator;
import com.jalnodex.wkdz.widget.PacketDialogBuilder;
import com.jalnodex.wkdz.widget.RecyclingPagerAdapter;
import com.jalnodex.wkdz.widget.RoundedImageView;

import java.util.List;

public class CQFragmentMe<T> extends BaseFragment implements OnClickListener, UserInfoView<T>, SignView<T> {
	
	/***当前viewpager的条目位置*/
	private int currentPage = 0;
	
	/***viewPgare*/
	private AutoScrollViewPager mViewPager;
	/**
	 * Indicator dots, bound to mViewPager in initViewPager; its page-change listener keeps
	 * currentPage in step with the visible banner.
	 */
	private CirclePageIndicator mIndicator;
	/***viewpager 数据*/
	private List<Banner> imag = null;
	
	/***头像*/
	private RoundedImageView vtar;
	/***用户余额*/
	private TextView userMoney;
	/**
	 * Tapping it opens XWIncomeActivity with no type extra, unlike the today and yesterday tiles.
	 */
	private TextView moneyDetail;
	/**
	 * Tapping it runs signPrepare, which either shows the cached sign result or offers a dialog
	 * that calls sign().
	 */
	private ImageView signBtn;
	
	/***用户昨日，今日，师徒收益*/
	private TextView todayIn;
	private TextView yestodayIn;
	private TextView prenticeIn;
	private View todayView;
	private View yestView;
	private View prenticeView;
	
	/***个人资料*/
	private View schoolView;
	private View makeMoenyView;
	private View pushMoneyView;
	private View organizeView;
	private View callUsView;
	private View settingView;
	/***事物派发*/
	private UseInfoPresenter<T> presenter = null;
	
	/**
	 * Holds the last profile response; it is replaced on every successful loadUserInfoResult.
	 */
	private XWUserInfoEntity mUserInfoEntity;
	
	/**
	 * Created with the fragment, so onCreateView registers and onDestroy unregisters the same
	 * instance.
	 */
	private PageRefreshReceiver receiver = new PageRefreshReceiver();
	private SignPresenter<T> signPresenter = null;
	/**
	 * Holds the last sign response. openSignPacketResult reads its id to pick the congratulation
	 * style, and the second-packet click handler reads it only when the click happens.
	 */
	private SignEntity mSignEntity = null;
	/**通过手势识别banner图片的点击*/
	private GestureDetector tapGestureDetector;
	
	/**
	 * Holds whichever packet dialog is open, so a successful callback can dismiss it; it is set
	 * back to null after dismissing so a later callback does not touch a stale dialog.
	 */
	private Dialog mDialog = null;
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_5, container, false);
		// Both presenters get this fragment as their view, which is how results reach the
		// callbacks below; they must exist before getUserInfo runs a few lines later.
		presenter = new UseInfoPresenter<T>(this, getActivity());
		signPresenter = new SignPresenter<T>(this, getActivity());
		mViewPager = (AutoScrollViewPager) view.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		vtar = (RoundedImageView) view.findViewById(R.id.user_avatar);
		userMoney = (TextView) view.findViewById(R.id.user_money);
		moneyDetail = (TextView) view.findViewById(R.id.money_deatial);
		moneyDetail.setOnClickListener(this);
		signBtn = (ImageView) view.findViewById(R.id.get_sign_packet);
		signBtn.setOnClickListener(this);
		
		todayIn = (TextView) view.findViewById(R.id.today_in);
		yestodayIn = (TextView) view.findViewById(R.id.yesterday_in);
		prenticeIn = (TextView) view.findViewById(R.id.prentice_in);
		
		todayView = view.findViewById(R.id.today);
		todayView.setOnClickListener(this);
		yestView = view.findViewById(R.id.yestertoday);
		yestView.setOnClickListener(this);
		prenticeView =  view.findViewById(R.id.prentice);
		prenticeView.setOnClickListener(this);
		
		schoolView = view.findViewById(R.id.xwan_school);
		schoolView.setOnClickListener(this);
		makeMoenyView = view.findViewById(R.id.make_moeny);
		makeMoenyView.setOnClickListener(this);
		pushMoneyView = view.findViewById(R.id.push_money);
		pushMoneyView.setOnClickListener(this);
		organizeView = view.findViewById(R.id.organize_info);
		organizeView.setOnClickListener(this);
		callUsView = view.findViewById(R.id.call_us);
		callUsView.setOnClickListener(this);
		settingView = view.findViewById(R.id.params_setting);
		settingView.setOnClickListener(this);
		
		// Fetches the profile every time the view is created; this relies on presenter having been
		// assigned above.
		getUserInfo();
		
		//注册进入页面后更新余额，昨日，今日开红包收益的消息接收器
		IntentFilter filter = new IntentFilter(PageRefreshReceiver.ACTION);
		// Registered on the host activity, so broadcasts with PageRefreshReceiver.ACTION re-run
		// getUserInfo while the fragment lives.
		getActivity().registerReceiver(receiver, filter);
		
		return view;
	}
	
	/***
	 * 拉取用户信息
	 ***/
	private void getUserInfo(){
		// The request identifies the user by uid and is typed to XWUserInfoEntity; the unchecked
		// cast only satisfies the generic T of the presenter.
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"haipin.Center.centre", XWUserInfoEntity.class);
		params.putParam("uid", AppApplication.getUid());
		presenter.getUserInfo(params.getUrl(), params.getSignedMap(),
				(Class<T>) XWUserInfoEntity.class);
	}
	
	/***
	 * 设置banner图片的数据和样式
	 ***/
	private void initViewPager() {
		// Runs again each time a profile response carries banners, so a fresh adapter and gesture
		// detector replace the previous ones.
		mViewPager.startAutoScroll();
		mViewPager.setAdapter(new ImagePagerAdapter());
		mIndicator.setViewPager(mViewPager);
		mViewPager.setCycle(true);
		mViewPager.setInterval(2000);
		mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
		mViewPager.setBorderAnimation(false);
		//设置手势识别监听
		tapGestureDetector = new GestureDetector(getActivity(),new TapGestureListener());
		mViewPager.setGestureDetector(tapGestureDetector);
		
		
		// currentPage is recorded here because TapGestureListener uses it to find the link of the
		// tapped banner.
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				Log.e("当前index:", currentPage+"");
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	
	/****
	 * 签到
	 ****/
	private void sign(){
		// Unlike getUserInfo, the sign request sends ref rather than uid, and its response class
		// comes from the builder.
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"haipin.Hongbao.sign", SignEntity.class);
		params.putParam("ref", AppApplication.getRef());
		signPresenter.sign(params.getUrl(), params.getSignedMap(),
				(Class<T>) params.getRespClass());
	}
	/****
	 * 开签到红包
	 * @param id   红包id
	 * @param type  彩蛋参数
	 ****/
	private void openSignPacket(String id,int type){
		// Used both for the packet offered in the profile response and for the second packet after
		// signing; id and type are passed through as the server sent them.
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"haipin.Hongbao.take", PacketEntity.class);
		params.putParam("ref", AppApplication.getRef());
		params.putParam("id", id);
		params.putParam("type", type);
		signPresenter.openSignPacket(params.getUrl(), params.getSignedMap(),
				(Class<T>) params.getRespClass());
	}
	
	private void signPrepare(){
		// If the stored server time is still before the limit time saved by the last successful
		// sign, the cached amount and day count are shown without a request. For example,
		// serviceTime 1000 with limitTime 1500 shows the cached dialog; after a refresh stores
		// 1600, the default dialog appears and its click calls sign().
		long serviceTime = AppPreference.getServiceTime(getActivity());
		long limitTime = AppPreference.getLimitTime(getActivity());
		if( serviceTime < limitTime ){
			String money = AppPreference.getSignMoney(getActivity());
			double amount = 0.00D;
			// A missing stored amount shows as 0.00; a stored value that is not a number makes
			// Double.parseDouble throw NumberFormatException.
			if( money != null ){
				amount = Double.parseDouble(money);
			}
			int day = AppPreference.getSignDay(getActivity());
			PacketDialogBuilder.showSignPacketDialog(getActivity(), amount, true,day);
		}else{
			// Kept in mDialog so signResult can dismiss it once the sign succeeds.
			mDialog = PacketDialogBuilder.showDefaultPacketDialog(getActivity(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					sign();
				}
			});
			mDialog.show();
		}
	}
	
	/***
	 * 设置banner的页面控件
	 ***/
	private class ImagePagerAdapter extends RecyclingPagerAdapter {
		/**
		 * With isInfiniteLoop false, getPosition returns the position unchanged, and getView
		 * indexes imag directly.
		 */
		private int size = 0;
		private boolean isInfiniteLoop = false;

		@Override
		public int getCount() {
			// The count follows imag, which loadUserInfoResult only replaces with a non-empty list
			// before it builds this adapter.
			return imag.size();
		}

		/**
		 * get really position
		 * 
		 * @param position
		 * @return
		 */
		private int getPosition(int position) {
			return isInfiniteLoop ? position % size : position;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder;
			// A recycled view reuses the ImageView cached in its tag, so only new views are
			// inflated and looked up.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.banner_item, null);
				holder.mivImage = (ImageView) view
						.findViewById(R.id.user_bannear);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			displayImage(imag.get(position).getSrc(), holder.mivImage, DisplayOption.hotZoneDefaultOptions(R.drawable.ic_delfault_avatar) );

			return view;
		}

		private class ViewHolder {
			private ImageView mivImage;
		}

		/**
		 * @return the isInfiniteLoop
		 */
		public boolean isInfiniteLoop() {
			return isInfiniteLoop;
		}

		/**
		 * @param isInfiniteLoop
		 *            the isInfiniteLoop to set
		 */
		public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.isInfiniteLoop = isInfiniteLoop;
			return this;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered on the activity in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}
	
	
	@Override
	public void onClick(View v) {
		// Most entries open their screen with a right-to-left slide; make_moeny instead opens
		// XWMainActivity with index 0 and keeps the default transition.
		switch (v.getId()) {
		//进入用户总收益
		case R.id.money_deatial:
			Intent intent = new Intent(getActivity(),XWIncomeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.get_sign_packet:
			signPrepare();
			break;
		case R.id.today:
			Intent todayInt = new Intent(getActivity(),XWIncomeActivity.class);
			// The type extra is what sets the today tile apart from the yesterday tile, since both
			// open the same income screen.
			todayInt.putExtra("type", "today");
			startActivity(todayInt);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.yestertoday:
			Intent yestodayInt = new Intent(getActivity(),XWIncomeActivity.class);
			yestodayInt.putExtra("type", "yesterday");
			startActivity(yestodayInt);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.prentice:
			Intent apprentIntent = new Intent(getActivity(),XWPayTributeActivity.class);
			startActivity(apprentIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.xwan_school:     
			Intent webIntent = new Intent(getActivity(),XWLoadWebActivity.class);
			// Each web page gets AppScheme.getWebEncode() appended as its query string.
			webIntent.putExtra("url", "http://a.app-host.example/school/index.html?"+AppScheme.getWebEncode());
			startActivity(webIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.make_moeny:
			Intent makeMoneyInt = new Intent(getActivity(),XWMainActivity.class);
			makeMoneyInt.putExtra("index", 0);
			startActivity(makeMoneyInt);
			break;
		case R.id.push_money: 
			Intent pushMoneyIntent = new Intent(getActivity(),XWLoadWebActivity.class);
			pushMoneyIntent.putExtra("url", "http://a.app-host.example/withdraw/index.html?"+AppScheme.getWebEncode());
			startActivity(pushMoneyIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.organize_info:
			Intent organizeIntent = new Intent(getActivity(),XWUpdateInfoActivity.class);
			startActivity(organizeIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.call_us:
			Intent callIntent = new Intent(getActivity(),XWLoadWebActivity.class);
			callIntent.putExtra("url", "http://a.app-host.example/index/linkus.html?"+AppScheme.getWebEncode());
			startActivity(callIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.params_setting:
			Intent settingIntent = new Intent( getActivity(),XWSettingActivity.class );
			startActivity(settingIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}
	
	/***
	 * 通过手势识别监听每个viewpager的图片点击
	 ***/
	private class TapGestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			try {
				// Any exception thrown while reading or opening the link is printed and swallowed,
				// and the tap is still reported as consumed.
				String url = imag.get(currentPage).getLink();
				Log.e("viewPage的link:", url);
				if( url != null && !"".equals(url)){
					// The encoded query is appended only to a non-empty link, and only links
					// starting with http open XWLoadWebActivity; any other link is ignored after
					// being logged.
					url += "?"+AppScheme.getWebEncode();
					if (url.startsWith("http") || url.startsWith("https")) {
						Intent intent = new Intent(getActivity(),XWLoadWebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}
			return true;
		}
	}
	
	/***
	 * 拉取用户信息后的处理结果回调
	 ***/
	@Override
	public void loadUserInfoResult(Object data) {
		if(data != null && data instanceof XWUserInfoEntity){
			mUserInfoEntity = (XWUserInfoEntity)data;
			final XWUserInfoEntity.MeResult result = mUserInfoEntity.getResult();
			if( result == null ){
				showToast("服务器忙");
			}else{
				// The server time stored here is what signPrepare compares against the limit time.
				AppPreference.setServiceTime(getActivity(), result.getTime() );
				//获取广告; 没有广告时保留已显示的广告, 因为其适配器仍读取 imag
				if( result.getImg() != null && result.getImg().size() > 0 ){
					imag = result.getImg();
					//初始化广告
					initViewPager();
				}
				//填充页面元素
				displayImage(result.getUserImg(), vtar, DisplayOption.getDefaultAvatarInstance(R.drawable.ic_delfault_avatar));
				userMoney.setText(result.getMoney()+"");
				todayIn.setText(result.getTodayBenefit()+"");
				yestodayIn.setText(result.getYesterdayBenefit()+"");
				prenticeIn.setText(result.getTotalBenefit()+"");
				
				
				// A positive reghongbaoid shows a packet dialog with style argument 3; its click
				// opens that packet using the type the server sent.
				if(result.getReghongbaoid() > 0 ){
					mDialog = PacketDialogBuilder.showPacketDialog(getActivity(),new OnClickListener() {
						@Override
						public void onClick(View v) {
							openSignPacket(result.getReghongbaoid()+"", result.getType());
						}
					},3);
					mDialog.show();
				}
			}
		}
	}
	@Override
	public void updateUserInfoResult(Object data) {
		//更新用户信息:无
	}
	
	/***
	 * 接收签到回调
	 ***/
	@Override
	public void signResult(T data) {
		if( data != null && data instanceof SignEntity ){
			mSignEntity = (SignEntity)data;
			// Success needs code 200, a non-null result and status 1; anything else only shows a
			// retry toast. On success the limit time, amount and day count are stored so
			// signPrepare can show them again without a request.
			if( mSignEntity.getCode() == 200 && mSignEntity.getResult() != null && mSignEntity.getResult().getStatus()==1 ){
				AppPreference.setLimitTime(getActivity(), mSignEntity.getResult().getTime() );
				AppPreference.setSignMoney(getActivity(), mSignEntity.getResult().getAmount()+"");
				AppPreference.setSignDay(getActivity(), mSignEntity.getResult().getDays());
				// Closes the default sign dialog opened by signPrepare before the result dialog
				// appears.
				if( mDialog != null ){
					mDialog.dismiss();
					mDialog = null;
				}
				boolean hasSign = false;
				// The server's sign value 1 becomes the hasSign flag passed to the result dialog.
				if( mSignEntity.getResult().getSign() == 1 ){
					hasSign = true;
				}
				//显示签到红包
				PacketDialogBuilder.showSignPacketDialog(getActivity(), mSignEntity.getResult().getAmount(), hasSign,mSignEntity.getResult().getDays());
				// An id other than "0" means a second packet is offered, so a style-4 dialog is
				// shown after the sign result.
				if( !mSignEntity.getResult().getId().equals("0") ){
					//继续显示第二次开奖提示框
					mDialog = PacketDialogBuilder.showPacketDialog(getActivity(),new OnClickListener() {
						@Override
						public void onClick(View v) {
							// mSignEntity is read when the click happens, so a newer sign response
							// would change which id is opened.
							openSignPacket(mSignEntity.getResult().getId(), mSignEntity.getResult().getType());
						}
					},4);
					mDialog.show();
				}
			}else{
				//服务器连接失败
				showToast("服务器忙,请重试");
			}
		}
	}
	
	/***
	 * 接收签到后的开奖回调
	 ***/
	@Override
	public void openSignPacketResult(T data) {
		if(data != null && data instanceof PacketEntity){
			PacketEntity entity = (PacketEntity)data;
			// Uses the same success rule as signResult: code 200, a non-null result and status 1.
			if( entity.getCode() == 200 && entity.getResult() != null && entity.getResult().getStatus()==1 ){
				if( mDialog != null ){
					mDialog.dismiss();
					mDialog = null;
				}
				//显示开签到后的祝贺信息
				if( mSignEntity != null && mSignEntity.getResult() != null && !mSignEntity.getResult().getId().equals("0") ){
					PacketDialogBuilder.showSevenPacketDialog(getActivity(), entity.getResult().getAmount(), 1);
				}else{
					PacketDialogBuilder.showSevenPacketDialog(getActivity(), entity.getResult().getAmount(), 3);
				}
				//余额刷新
				getUserInfo();
			}else{
				//服务器连接失败
				showToast("开红包失败,请重试");
			}
		}
	}
	
	
	/***
	 * 进入红包页面开始后更新余额和昨日，今日开红包的收益，注册一个消息接收器接收启动指令
	 ***/
	private class PageRefreshReceiver extends BroadcastReceiver{
		/**
		 * Senders must use exactly this action string, since the IntentFilter in onCreateView is
		 * built from it.
		 */
		public static final String ACTION = "com.xwan.persional.refresh";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action triggers a refetch, and the filter already limits delivery to it.
			if( intent != null && intent.getAction().equals(ACTION)){
				getUserInfo();
			}
		}
	}
}
