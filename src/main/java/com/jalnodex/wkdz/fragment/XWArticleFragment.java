/*
 * Shows one channel's article list, fetched page by page through a presenter that calls back into
 * this fragment, with an optional banner header and a load-more footer. onPrepared reads the
 * channel id and asks for the first page; each reply sets the page number and has-next flag that
 * the last-item listener uses to ask for the following page. Tapping a row or the banner opens the
 * detail screen. Sharing a row records the share with the server, and a reward in the reply leads
 * to a red-packet dialog that in turn asks the server to open the packet. A back-to-top button
 * appears during long downward scrolls and is hidden by a countdown thread after touches stop.
 */
package com.jalnodex.wkdz.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.activity.XWArtickeDetailsActivity;
import com.jalnodex.wkdz.adapter.ArticleAdapter;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.model.XWArticleEntity;
import com.jalnodex.wkdz.model.XWShareResultRntity;
import com.jalnodex.wkdz.presenter.ArticleMangerPresenter;
import com.jalnodex.wkdz.presenter.ArticleMangerView;
import com.jalnodex.wkdz.presenter.ShareMangerPresenter;
import com.jalnodex.wkdz.presenter.ShareMangerView;
import com.jalnodex.wkdz.widget.CustomShareBoard;
import com.jalnodex.wkdz.widget.PacketDialogBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.socialize.UMShareAPI;

@SuppressWarnings({ "rawtypes", "hiding", "unchecked" })
public class XWArticleFragment<T> extends LazyFragment implements
		ArticleMangerView<T>, ArticleAdapter.ShareListener,
		CustomShareBoard.ShareCompleteListener,ShareMangerView,AbsListView.OnScrollListener {
	/** mBean **/
	private XWArticleEntity mBean;
	/** headerView **/
	private View headerView = null;
	/** moreView **/
	private View moreView; 
	/** mPullToListView **/
	private PullToRefreshListView mPullToListView;
	/** mlistView **/
	private ListView mlistView;
	/** next **/
	private boolean next = false;
	/** loading **/
	private boolean loading = false;
	/** cuurentpage **/
	private int cuurentpage = 1;
	/** channeldId **/
	private String channeldId = "";
	/** entity **/
	private XWArticleEntity.Result.ArticleEntity entity = null;
	/** presenter **/
	private ArticleMangerPresenter<T> presenter = null;
	/** mListAdapter **/
	private ArticleAdapter<T> mListAdapter = new ArticleAdapter<T>();
	/** 返回顶部按钮 **/
	private ImageView topBtn;
	/** 是否滚动 **/
	private boolean scrollFlag = false;
	/** 最后可视化位置 **/
	private int lastVisibleItemPosition = 0;
	/** 当前区域的分享实体 **/
	private XWShareResultRntity mShareEntity = null;
	
	// Stores the channel id under "id", which onPrepared reads back as the cid for every page
	// request.
	public static XWArticleFragment newInstance(String channelId) {
		XWArticleFragment mf = new XWArticleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", channelId);
		mf.setArguments(bundle);
		return mf;
	}

	@SuppressLint("InflateParams")
	@Override
	public View initViews(LayoutInflater inflater, ViewGroup container) {
		View group = inflater.inflate(R.layout.xw_fragment_article,container, false);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.xw_item_article_header, null);  
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.xw_footer_more, null); 
		mPullToListView = (PullToRefreshListView) group.findViewById(R.id.pull_refresh_list);
		// Pull gestures are turned off; new pages come only from the last-item listener below.
		mPullToListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToListView.setOnLastItemVisibleListener(listener);
		mPullToListView.setOnItemClickListener(ItemCLick);
		mlistView = mPullToListView.getRefreshableView();
		topBtn = (ImageView) group.findViewById(R.id.top_btn);
		topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlistView.setSelection(0);
				topBtn.setVisibility(View.GONE);

			}
		});
		// Image loads pause while the finger drags the list but continue during a fling; scroll
		// events are also passed on to this fragment's onScroll and onScrollStateChanged.
		mPullToListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,false,this));
		mlistView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Each lift of the finger restarts the five-second countdown that hides the
					// top button; returning false leaves the touch to the list.
					startCountTimeThread();
				}
				return false;
			}
		});
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header opens the banner it shows, kept as its tag when it was added.
				XWArticleEntity.Result.Banner info = (XWArticleEntity.Result.Banner) v.getTag();
				if (info != null) {
					Intent intent = new Intent(getActivity(),XWArtickeDetailsActivity.class);
					intent.putExtra("aid", info.getAid());
					intent.putExtra("url", info.getDetail_url());
					intent.putExtra("title", info.getTitle());
					intent.putExtra("imag_url", info.getLitpic());
					intent.putExtra("typeid", info.getTypeid());
					intent.putExtra("ref", mBean.getResult().getRef());
					startActivity(intent);
					getActivity().overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
				}
			}
		});
		mListAdapter.setShareListener(this);
		return group;
	}

	private PullToRefreshBase.OnLastItemVisibleListener listener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// next and cuurentpage come from the last response. The page requested is the
			// server-reported page plus 1, and none is requested while a page is loading.
			if (next && !loading) {
				getDataByPage(cuurentpage+1);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			cuurentpage = 1;
			getDataByPage(cuurentpage);
		}
	};

	private AdapterView.OnItemClickListener ItemCLick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header and footer rows report id -1 from the list's wrapping adapter, so this check
			// limits taps to article rows; the banner header has its own click listener.
			if (id >= 0) {
				XWArticleEntity.Result.ArticleEntity item = (XWArticleEntity.Result.ArticleEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),XWArtickeDetailsActivity.class);
				intent.putExtra("aid", item.getAid());
				intent.putExtra("url", item.getDetail_url());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("typeid", item.getTypeid());
				// Passes the first image, or null when the article has no images.
				intent.putExtra("imag_url", item.getImg().length > 0 ? item.getImg()[0] : null);
				intent.putExtra("ref", mBean.getResult().getRef());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		}
	};

	private void getDataByPage(int page) {
		// Set before the request so the last-item listener does not ask again; cleared by
		// dismissLoading or a list result.
		loading = true;
		ExPostParameterBuilder params = new ExPostParameterBuilder("http://api.server.example",
				"haipin.Article.index", XWArticleEntity.class);
		params.putParam("cid", channeldId);
		params.putParam("page", page);
		params.putParam("uid", AppApplication.getUid());
		presenter.getChannelDataLists(params.getUrl(), params.getSignedMap(), (Class<T>) XWArticleEntity.class);

	}

	@Override
	protected void onPrepared() {
		channeldId = getArguments().getString("id");
		presenter = new ArticleMangerPresenter<T>(this, getActivity());
		// Fetches only when the adapter is empty, so preparing again over loaded data does not
		// append the first page twice.
		if (mListAdapter.getCount() <= 0) {
			getDataByPage(cuurentpage);
		}
		mPullToListView.setAdapter(mListAdapter);
	}

	@Override
	public void loadingView() {
	}

	@Override
	public void dismissLoading() {
		loading = false;
		mPullToListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void nodataView() {
	}

	@Override
	public void loadChannelListResult(T data) {
		loading = false;
		mBean = (XWArticleEntity) data;
		// A reply with any code other than 200 leaves the list, page and flags unchanged apart
		// from clearing loading.
		if (mBean != null && mBean.getCode() == 200) {
			cuurentpage = mBean.getResult().page;
			next = mBean.getResult().hasNext();
			// The first ref seen is kept in preferences; later replies don't overwrite it.
			if (AppPreference.getRef(getActivity()) == null) {
				AppPreference.setRef(getActivity(), mBean.getResult().getRef());
			}
			if (cuurentpage == 1) {
				if (mBean.getResult().banner != null&&mBean.getResult().banner.size()>0) {
					// The banner is added only while the list reports exactly one header, so a
					// repeated first-page reply doesn't add it twice; a first page without banners
					// removes it again.
					if (mlistView.getHeaderViewsCount() == 1) {
						mlistView.addHeaderView(headerView);
						XWArticleEntity.Result.Banner info = mBean.getResult().banner.get(0);
						headerView.setTag(info);
						ImageView thumb = (ImageView) headerView.findViewById(R.id.image_1);
						TextView tvTitle = (TextView) headerView.findViewById(R.id.article_title);
						tvTitle.setText(info.title);
						ImageLoader.getInstance().displayImage(info.litpic,thumb);
					}
				} else if (mlistView.getHeaderViewsCount() > 1) {
					mlistView.removeHeaderView(headerView);
				}
			}
			onhasNext(mBean.getResult().hasNext());
			// Rows are appended, never replaced, so each page extends the list.
			mListAdapter.appendData(mBean.result.list);
			mListAdapter.notifyDataSetChanged();
		}
	}

	public void onhasNext(boolean hasnext) {
		next = hasnext;
		if (next) {
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.GONE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(View.VISIBLE);
		} else {
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(View.GONE);
		}
		// Same guard as the header: the footer is added once, while the list reports exactly one
		// footer.
		if (mlistView.getFooterViewsCount() == 1) {
			mlistView.addFooterView(moreView);
		}
	}
	
	@Override
	public void saveChannelResult(T data) {
	}

	@Override
	public void netWorkError() {
	}

	@Override
	public void shareTo(Object obj) {
		CustomShareBoard shareBoard = new CustomShareBoard(getActivity());
		shareBoard.setCanceledOnTouchOutside(true);
		shareBoard.setCancelable(true);
		shareBoard.setShareCompleteListener(this);
		// Kept so updateShareAction knows which article was shared; shareResult clears it.
		entity = (XWArticleEntity.Result.ArticleEntity) obj;
		// An article without images throws here and is caught, so the board is shown without an
		// image.
		try {
			shareBoard.setImageUrl(entity.getImg()[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareBoard.setContent(entity.getTitle());
		shareBoard.setTitle(entity.getTitle());
		shareBoard.setLink(entity.getDetail_url());
		shareBoard.setShareContent();
		shareBoard.show();
	}

	@Override
	public void loadChannelResult(T data) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	public void updateShareAction(String source) {
		// Only reports a share started from this fragment's board; entity is null otherwise and
		// after a reply.
		if (entity != null) {
			/**
			 * 调用分享统计上传方法
			 */
			ShareMangerPresenter presenter = new ShareMangerPresenter(this, getActivity());
			ExPostParameterBuilder params = new ExPostParameterBuilder("http://api.server.example",
					"haipin.share.index", XWShareResultRntity.class);
			params.putParam("aid", entity.getAid());
			params.putParam("destination", source);
			params.putParam("typeid", entity.getTypeid());
			// Uses the ref from the last list reply, falling back to the application's stored ref.
			params.putParam("ref", mBean.getResult().getRef() != null ? mBean.getResult().getRef() : AppApplication.getRef());
			presenter.share(params.getUrl(), params.getSignedMap(), params.getRespClass());
		}

	}

	@Override
	public void shareResult(Object data) {
		entity = null;
		// 上传分享统计结果
		if (data instanceof XWShareResultRntity) {
			mShareEntity = (XWShareResultRntity) data;
			if (mShareEntity.getResult() == null) {
				showToast("服务器忙!");
				return;
			}
			int code = mShareEntity.getResult().getStatus();
			double money = mShareEntity.getResult().getAmount();
			// Status 1 means the share counted; a positive amount shows the red-packet dialog,
			// whose button asks to open packet type 8 for this share's id.
			if (code == 1) { //成功
				showToast("分享成功啦!");
				if (money > 0) {
					//成功拿到红包
					mDialog = PacketDialogBuilder.showPacketDialog(getActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 区域分享
							openPacket(mShareEntity.getResult().getId(), 8,
									mBean.getResult().getRef() != null ? mBean
											.getResult().getRef() : AppApplication
											.getRef());
						}
					},2);
					mDialog.show();
				}
			}
		}
	}
	
	@Override
	public void searchResult(T data) {
		
	}

	@Override
	public void loadSearchKeyWord(T data) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only finger-driven scrolls move the button. Moving down shows it once row 10 or later is
		// first, e.g. from 9 to 12, and the position is then recorded for the next comparison.
		if (scrollFlag) {
			// 滚动条滚动
			if (firstVisibleItem > lastVisibleItemPosition && firstVisibleItem >= 10) {
				// 向上滚动
				topBtn.setVisibility(View.VISIBLE);
			} else {
				// Moving back up hides the button only once row 3 or above is first: with a last
				// position of 12, a first row of 5 returns early without updating it, while 3
				// hides the button and records 3.
				if (firstVisibleItem >= lastVisibleItemPosition || firstVisibleItem > 3) {
					return;
				}
				topBtn.setVisibility(View.GONE);
			}
			lastVisibleItemPosition = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE: // 滚动停止
			scrollFlag = false;
			// Stopping with the first row at the top hides the button.
			if (mlistView.getFirstVisiblePosition() == 0) {
				topBtn.setVisibility(View.GONE);
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL: // 触摸后滚动
			scrollFlag = true;
			break;
		case SCROLL_STATE_FLING: // 滚动惯性
			scrollFlag = false;
			break;
		}
	}
	
	/**
	 * @Description 开始按钮倒计时消失线程
	 */
	private void startCountTimeThread() {
		// Only one countdown thread is started; later touches just push its start time forward.
		if (mCountTimeThread != null) {
			mCountTimeThread.reset();
		} else {
			mCountTimeThread = new CountTimeThread(5);
			mCountTimeThread.start();
		}
	}
	
	
	/** mCountTimeThread **/
	private CountTimeThread mCountTimeThread;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCountTimeThread != null) {
			mCountTimeThread.interrupt();
		}
	}
	
	
	 /**
	  * @Description 按钮倒计时消失线程
	  */
	 private class CountTimeThread extends Thread {
         
         /**
          * Daemon loop that ends when onDestroy interrupts it. It checks once per second, so the hide
          * message arrives 5–6 s after the last reset. Without touches it repeats every cycle.
          */
         private final long maxVisibleTime;
         /**
          * Written by reset() from the UI thread and read by the loop, hence volatile.
          */
         private volatile long startVisibleTime;
         
         public CountTimeThread(int second) {
                 // Seconds converted to milliseconds: 5 gives 5000.
                 maxVisibleTime = second * 1000;
                 setDaemon(true);
         }
         
         public synchronized void reset() {
                 startVisibleTime = System.currentTimeMillis();
         }
         
         @Override
         public void run() {
                 startVisibleTime = System.currentTimeMillis();
                 while (true) {
                         if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                        	 updaeui.sendEmptyMessage(0);
                             startVisibleTime = System.currentTimeMillis();
                         }
                         try {
                                 Thread.sleep(1000);
                         } catch (Exception e) {
                                 // Interruption from onDestroy wakes the sleep with an exception
                                 // and ends the thread.
                                 return;
                         }
                 }
         }
	 }
	 
	// The counting thread posts here instead of touching topBtn itself, so the view change runs on
	// the thread whose looper the handler was created with.
	private Handler updaeui = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// INVISIBLE keeps the button's space in the layout, unlike the GONE used
				// elsewhere.
				topBtn.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void openPacketResult(Object data) {
		if (data != null && data instanceof ResponeBaseEntity) {
			ResponeBaseEntity entity = (ResponeBaseEntity) data;
			// Only a 200 reply with status 1 counts as opened; the dialog is closed, the amount
			// from the share reply is shown, and mShareEntity is cleared so a second result is
			// ignored.
			if (entity.getCode() == 200 && entity.getResult() != null && entity.getResult().getStatus() == 1) {
				//开红包成功
				if (mShareEntity != null) {
					mDialog.dismiss();
					PacketDialogBuilder.showSevenPacketDialog(getActivity(), mShareEntity.getResult().getAmount(), 2);
					mShareEntity = null;
				}
			}else {
				showToast("开红包失败,请重新尝试");
			}
		}else {
			showToast("服务器忙,请稍后再试");
		}
	}
	
	private Dialog mDialog;
	/**
	 * @param id
	 * @param type 类型  8 区域分享
	 * @param ref
	 */
	private void openPacket(int id,int type,String ref) {
		ShareMangerPresenter presenter = new ShareMangerPresenter(this, getActivity());
		ExPostParameterBuilder params = new ExPostParameterBuilder("http://api.server.example",
				"haipin.Hongbao.open", ResponeBaseEntity.class);
		params.putParam("id", id);
		params.putParam("type", type);
		params.putParam("ref", ref);
		presenter.openPacket(params.getUrl(), params.getSignedMap(), params.getRespClass());
	}
	
}
