/*
 * Shows a paged list of articles for the category id given at creation. Pages are fetched through
 * BaowenRankMangerPresenter and each result is appended to baowenList, which the adapter reads;
 * page 1 replaces the rows, and reaching the last row asks for the next page while the server
 * reports more. Tapping a row opens the article detail screen. A row's share action opens a share
 * board; when it completes, a share report is posted, and its result may offer a packet dialog
 * that posts an open request. A back-to-top button appears on downward drags past row 10 and is
 * hidden by drags back near the top, by settling at row 0, or by a background timer about five
 * seconds after the last finger release.
 */
package com.jalnodex.wkdz.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.activity.XWArtickeDetailsActivity;
import com.jalnodex.wkdz.adapter.XWBaowenListAdapter;
import com.jalnodex.wkdz.base.BaseFragment;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.model.XWBaowenEntity;
import com.jalnodex.wkdz.model.XWBaowenEntity.Result.BaowenEntity;
import com.jalnodex.wkdz.model.XWShareResultRntity;
import com.jalnodex.wkdz.presenter.BaowenRankMangerPresenter;
import com.jalnodex.wkdz.presenter.BaowenRankMangerView;
import com.jalnodex.wkdz.presenter.ShareMangerPresenter;
import com.jalnodex.wkdz.presenter.ShareMangerView;
import com.jalnodex.wkdz.widget.CustomShareBoard;
import com.jalnodex.wkdz.widget.PacketDialogBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the presenter view, share listener, share-board listener and scroll
 * listener, so all of these callbacks read and write the same fields below.
 */
public class XWBaowenDataListFragment <T>extends BaseFragment implements BaowenRankMangerView<T> , View.OnClickListener , XWBaowenListAdapter.ShareListener ,ShareMangerView,CustomShareBoard.ShareCompleteListener ,AbsListView.OnScrollListener{

	public static final String TAG = XWBaowenDataListFragment.class.getSimpleName();
	private View group = null;
	/**
	 * The same list object is handed to the adapter when it is created; later pages are added to
	 * it and the adapter is only notified.
	 */
	private List<BaowenEntity> baowenList = new ArrayList<BaowenEntity>();
	private XWBaowenListAdapter mAdapter;
	/**
	 * Holds the last list response; its ref is read when opening an article, reporting a share and
	 * opening a packet.
	 */
	private XWBaowenEntity mBean = null;
	private BaowenRankMangerPresenter<T> presenter = null;
	private int cid;
	/**
	 * The page loadData sends: reset to 1 for a fresh load or refresh, and incremented for each
	 * further page.
	 */
	private int currentPage = 1;
	private View  moreView ,headview ;//"加载更多"的View
	private ListView mListView ;
	private PullToRefreshListView mPullRefreshListView ;
	private Context activity ;
	private boolean scrollFlag = false;//标记是否滑动
	private int lastVisibleItemPosition = 0;//标记上次滑动位置
	/**
	 * Set from the latest response; it gates onLastItemVisible so no request goes past the last
	 * page.
	 */
	private boolean hasNext = false ;
	private ImageView topBtn;
	
	private Dialog mDialog;
	
	/**
	 * onCreate reads cid back from the arguments bundle, so the fragment must be built here;
	 * otherwise getArguments() returns null.
	 */
	public static XWBaowenDataListFragment newInstance(int cid){
		XWBaowenDataListFragment fragment = new XWBaowenDataListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("cid", cid);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cid = getArguments().getInt("cid");
	}
	

	@Override
	public void onAttach(Activity activity) {
		// Kept as a Context for building the adapter when the first result arrives.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before the loadData call at the end of this method, which needs it.
		presenter = new BaowenRankMangerPresenter<T>(this,getActivity());
		group = inflater.inflate(R.layout.news_fragment, container ,false);
		topBtn = (ImageView) group.findViewById(R.id.top_btn);
		topBtn.setOnClickListener(this);
		//设置加载更多监听器
		mPullRefreshListView = (PullToRefreshListView) group.findViewById(R.id.mListView);
		// Pull gestures are off, so paging is driven by the last-item listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnLastItemVisibleListener(listener);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		// Pauses image loading while the user drags but not during a fling, and forwards scroll
		// events to this fragment's onScroll and onScrollStateChanged.
		mPullRefreshListView.setOnScrollListener(new  PauseOnScrollListener(ImageLoader.getInstance(), true, false,this));
		mListView = mPullRefreshListView.getRefreshableView();
		// Each finger release restarts the hide countdown; the first release creates the timer
		// thread. Returning false lets the list handle the touch as usual.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					startCountTimeThread();
				}
				return false;
			}
		});
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.xw_footer_more, null) ;
		headview = LayoutInflater.from(getActivity()).inflate(R.layout.layout_baowenlists_headview, null);
		mListView.addFooterView(moreView);//加载底部loadingview要放在setAdapter之前
		iv_head = (ImageView) headview.findViewById(R.id.iv_head);
		tv_title = (TextView) headview.findViewById(R.id.tv_title);
		read_to = (RelativeLayout) headview.findViewById(R.id.read_to);
		share_to = (RelativeLayout) headview.findViewById(R.id.share_to);
		money_to = (RelativeLayout) headview.findViewById(R.id.money_to);
		read_to.setOnClickListener(this);
		share_to.setOnClickListener(this);
		money_to.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// getItemAtPosition goes through the list's wrapped adapter, so tapping the footer
				// gives null and, like a row without a detail URL, ends in the toast branch.
				BaowenEntity baowen = (BaowenEntity) parent.getItemAtPosition(position);
				if(baowen != null && baowen.getDetail_url() != null){
					Intent intent = new Intent(getActivity(), XWArtickeDetailsActivity.class);
					intent.putExtra("aid", baowen.getAid());
					intent.putExtra("url", baowen.getDetail_url());
					intent.putExtra("title", baowen.getTitle());
					intent.putExtra("typeid", baowen.getTypeid());
					// Expects mBean set by an earlier load result; rows only exist after such a
					// result.
					intent.putExtra("imag_url", baowen.getImg() != null && baowen.getImg().length > 0 ? baowen.getImg()[0] : null);
					intent.putExtra("ref",mBean.getResult().getRef());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
				}else{
					showToast("该文章没有详细");
				}
			}
		});
		// Set on every view creation, so the first result clears any rows kept in baowenList from
		// an earlier view.
		currentPage = 1;
		loadData();
		return group ;
	}
	
	private PullToRefreshBase.OnLastItemVisibleListener listener = new PullToRefreshBase.OnLastItemVisibleListener(){

		@Override
		public void onLastItemVisible() {
			// Example: page 2 reported hasNext true, so reaching the end raises currentPage to 3
			// and requests it.
			if(hasNext){
				currentPage ++;
				loadData();
			}
		}
		
	};
	
	private void loadData(){
		
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"http://api.newsapp.example",
				"haipin.Rank.baowen",
				XWBaowenEntity.class);
		// type carries the category id, and page is whatever currentPage holds when this is
		// called.
		params.putParam("type", cid);
		params.putParam("uid", AppApplication.getUid());
		params.putParam("page", currentPage);
		// The reply is parsed as XWBaowenEntity and comes back through loadBaowenRankResult.
		presenter.getBaowenRank(params.getUrl(), params.getSignedMap(), (Class<T>) XWBaowenEntity.class);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the adapter gone, the next result builds a new one on the new ListView instead of
		// notifying one tied to the destroyed view.
		mAdapter = null ;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null if the list was never touched, because the thread is only created on the first
		// finger release.
		if(mCountTimeThread != null){
			mCountTimeThread.interrupt();
		}
	}
	
	private MyCountTimeThread mCountTimeThread;
    /**
     * Countdown thread: once more than maxVisibleTime has passed since the last reset, it sends
     * message 0 and starts a new window. While no touch resets it, the button is hidden again
     * after each interval.
     */
    private class MyCountTimeThread extends Thread {
        /**
         * volatile because reset writes it on the UI thread while run reads it on this thread.
         */
        private volatile long startVisibleTime;
        private final long maxVisibleTime;
        public MyCountTimeThread(int second){
            // Converts seconds to milliseconds; the fragment passes 5, which gives 5000 ms.
            maxVisibleTime = second * 1000 ;
            setDaemon(true);//守护线程,后台线程,不影响程序JVM结束
        }
        public synchronized void reset(){//syn保证原子性,调用同一对象的同步方法时,同步方法会依次执行
            startVisibleTime = System.currentTimeMillis();//重新复赋值给该类的变量
        }
        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            // The loop ends when onDestroy interrupts the thread. Being a daemon, it does not keep
            // the process alive.
            while(true){
                // Checked once per one-second sleep, so with 5000 ms the message goes out between
                // 5 and about 6 seconds after the last reset.
                if(startVisibleTime + maxVisibleTime < System.currentTimeMillis()){
                	// The view change runs through the updaeui handler rather than on this thread.
                	updaeui.sendEmptyMessage(0);
                    startVisibleTime = System.currentTimeMillis();
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
    
    /**
     * Later calls only move the countdown start, so one thread serves the fragment until
     * onDestroy.
     */
    private void startCountTimeThread(){
        if(mCountTimeThread != null){
              mCountTimeThread.reset();//重置
        }else{
              mCountTimeThread = new MyCountTimeThread(5);
              mCountTimeThread.start();
        }
    }
    private Handler updaeui = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
				// INVISIBLE keeps the button's layout space, unlike the GONE used in the scroll
				// and click paths.
				topBtn.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		
			super.handleMessage(msg);
		}
    	
    };

	@Override
	public void shareTo(Object obj) {
		/**
		 * 友盟分享
		 */
		CustomShareBoard shareBoard = new CustomShareBoard(getActivity());
		shareBoard.setCanceledOnTouchOutside(true);
		shareBoard.setCancelable(true);
		shareBoard.setShareCompleteListener(this);
		// The shared row is kept so updateShareAction can report it once the board completes.
		entity = (BaowenEntity) obj; 
		// A null or empty image array throws here; the exception is swallowed and the board is
		// shown without an image.
		try{
			shareBoard.setImageUrl(entity.getImg()[0]);
		}catch(Exception e){
			
		}
		shareBoard.setContent(entity.getTitle());
		shareBoard.setTitle(entity.getTitle());
		shareBoard.setLink(entity.getDetail_url());
		shareBoard.setShareContent();
		shareBoard.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn:
			// Jumps to the first row and hides the button at once instead of waiting for the
			// scroll callbacks.
			mListView.setSelection(0);
			topBtn.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		// Passes activity results to the Umeng share SDK, which needs them to finish shares done
		// through other apps.
		UMShareAPI.get( getActivity() ).onActivityResult( requestCode, resultCode, data) ;  
		}

	@Override
	public void loadBaowenRankResult(T data) {
		// A null result changes no rows and leaves hasNext as it was.
		if(data != null){
			mBean = (XWBaowenEntity) data ;
			// Page 1 means a fresh load or refresh, so old rows are dropped before appending;
			// later pages append.
			if(currentPage == 1){
				baowenList.clear();
				mPullRefreshListView.onRefreshComplete();
			}
			if(mBean.getResult().getList() != null){
				baowenList.addAll(mBean.getResult().getList());
			}
			if(mAdapter == null){
				mAdapter = new XWBaowenListAdapter<XWBaowenEntity.Result.BaowenEntity>(activity, baowenList);
				mAdapter.setShareListener(this);
				mListView.setAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChanged();
			}
			// Only the first ref received is stored; later results do not overwrite it.
			if(AppPreference.getRef(getActivity()) == null){
				AppPreference.setRef(getActivity(), mBean.getResult().getRef());
			}
			onHasNext(mBean.getResult().hasNext());
		}
	}
	
	private RelativeLayout read_to;
	private RelativeLayout share_to; 
	private RelativeLayout money_to; 
	
	private TextView tv_title;
	
	private ImageView iv_head;

	/**
	 * Shows exactly one of the footer's load-more and end rows. The footer is added again only
	 * when the list reports exactly one footer view.
	 */
	private void onHasNext(boolean hasNext){
		this.hasNext = hasNext ;
		if(hasNext){//"加载更多"
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.GONE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(View.VISIBLE);
		}else{
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(View.GONE);
		}
		if(mListView.getFooterViewsCount() == 1){
			mListView.addFooterView(moreView);
		}
	}
	
	private BaowenEntity entity;
	
	@Override
	public void updateShareAction(final String source) {
		// entity is null if no row share was started, or if shareResult already cleared it; in
		// that case nothing is sent.
		if(entity!=null){
			ShareMangerPresenter<T> presenter = new ShareMangerPresenter<T>( this  , getActivity());
			ExPostParameterBuilder  params = new ExPostParameterBuilder("http://api.newsapp.example" , "haipin.share.index" ,XWShareResultRntity.class);
			params.putParam("aid", entity.getAid());
			params.putParam("destination", source);
			params.putParam("typeid", entity.getTypeid());
			// Falls back to the application-wide ref when the last list response has none.
			params.putParam("ref", mBean.getResult().getRef() != null ?  mBean.getResult().getRef() : AppApplication.getRef());
			presenter.share(params.getUrl(), params.getSignedMap(), params.getRespClass());
		}
	}
	private XWShareResultRntity mShareEntity = null;
	@Override
	public void shareResult(Object data) {
		if(data instanceof XWShareResultRntity){
			mShareEntity = (XWShareResultRntity) data;
			// Returning here skips the reset of entity at the end of this method.
			if(mShareEntity.getResult() == null){
				showToast("服务器忙!");
				return;
			}
			int code = mShareEntity.getResult().getStatus();
			double money = mShareEntity.getResult().getAmount();
			// Status 1 is the success case. An amount above zero also opens the packet dialog,
			// whose button calls openPacket with this result's id.
			if(code == 1 ){
				showToast("分享成功啦!");
				if(money > 0){
					mDialog = PacketDialogBuilder.showPacketDialog(getActivity(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openPacket(mShareEntity.getResult().getId() , 8 , mBean.getResult().getRef() != null ? mBean.getResult().getRef() : AppApplication.getRef());
						}
					} , 2);
					mDialog.show();
				}
			}
		}else{
			showToast("分享错误");
		}
		// From here on, updateShareAction sends nothing until shareTo stores a new row.
		this.entity = null ;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only drags move the button, because scrollFlag is true only in the touch-scroll state.
		if(scrollFlag){
            // Example: with last at 4, a drag down to row 10 shows the button and sets last to 10;
            // a drag back up to row 3 hides it and sets last to 3. Positions in between return
            // early, so last stays unchanged.
            if(firstVisibleItem > lastVisibleItemPosition && firstVisibleItem>=10){
                topBtn.setVisibility(View.VISIBLE);
            }else if(firstVisibleItem < lastVisibleItemPosition && firstVisibleItem <= 3){
                topBtn.setVisibility(View.GONE);
            }else{
                return;
            }
            lastVisibleItemPosition = firstVisibleItem;
        }
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            scrollFlag = true;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            scrollFlag = false;
            // Settling at the top hides the button however the list got there, for example after a
            // fling.
            if(mListView.getFirstVisiblePosition() == 0){
                topBtn.setVisibility(View.GONE);
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            scrollFlag = false;
            break;
		}
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Restarts from page 1, so the rows are cleared when that result arrives.
			currentPage =1 ;
			loadData();
		}
	};
	@Override
	public void openPacketResult(Object data) {
		// Only a ResponeBaseEntity with code 200 and a result status of 1 counts as opened.
		if(data == null || !(data instanceof ResponeBaseEntity)){
			showToast("服务器忙,请稍后再试");
			return;
		}
		ResponeBaseEntity entity = (ResponeBaseEntity) data;
		if(entity.getCode() != 200 || entity.getResult() == null || entity.getResult().getStatus() != 1){
			showToast("开红包失败,请重新尝试");
			return ;
		}
		// mShareEntity still holds the share that offered the packet; it is cleared after the
		// amount is shown, so a repeated result shows nothing.
		if(mShareEntity != null){
			mDialog.dismiss();
			PacketDialogBuilder.showSevenPacketDialog(getActivity(), mShareEntity.getResult().getAmount() , 2);
			mShareEntity = null ;
		}
	}
	
	private void openPacket(int id , int type , String ref){
		// This fragment is the view, so the reply comes back through openPacketResult.
		ShareMangerPresenter<ResponeBaseEntity> presenter = new ShareMangerPresenter<ResponeBaseEntity>(this  , getActivity());
		ExPostParameterBuilder  params = new ExPostParameterBuilder("http://api.newsapp.example" , "haipin.Hongbao.open" ,ResponeBaseEntity.class);
		params.putParam("id", id);
		params.putParam("type", type);
		params.putParam("ref", ref);
		presenter.openPacket(params.getUrl(), params.getSignedMap(), params.getRespClass());
	}
	
}
