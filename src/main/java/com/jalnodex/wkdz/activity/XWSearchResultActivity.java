/*
 * Shows paged search results for the keyword passed in the "keyWord" extra and lets the user open
 * or share an article. loadData sends a signed request for currentPage. searchResult replaces the
 * list on page 1 and appends on later pages, then onHasNext stores whether more pages exist for
 * the last-item listener. Sharing runs from the adapter's shareTo through the share board's
 * updateShareAction to shareResult, and a paid share opens a packet dialog that ends in
 * openPacketResult. The entity, mBean and mShareEntity fields carry state between these
 * asynchronous steps.
 */
package com.jalnodex.wkdz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.adapter.XWSearchListAdapter;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.model.XWSearchArticleEntity;
import com.jalnodex.wkdz.model.XWShareResultRntity;
import com.jalnodex.wkdz.presenter.ArticleMangerPresenter;
import com.jalnodex.wkdz.presenter.ArticleMangerView;
import com.jalnodex.wkdz.presenter.ShareMangerPresenter;
import com.jalnodex.wkdz.presenter.ShareMangerView;
import com.jalnodex.wkdz.widget.CustomShareBoard;
import com.jalnodex.wkdz.widget.PacketDialogBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class XWSearchResultActivity<T> extends BaseActivity implements
		ArticleMangerView<T>, View.OnClickListener,
		XWSearchListAdapter.ShareListener, ShareMangerView,
		CustomShareBoard.ShareCompleteListener {
	private ImageView backBtn;
	private String keyWord = null;
	private TextView textTitle;
	private View moreView, headview;
	private ImageView headerIv;
	private TextView headerTitle;
	private RelativeLayout readBtn;
	private RelativeLayout shareBtn;
	private RelativeLayout moneyBtn;
	private PullToRefreshListView refreshView;
	private XWSearchListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter; it is changed in place and the adapter notified, so
	 * the adapter keeps seeing the same list.
	 */
	private List<XWSearchArticleEntity.Result.Article> searchList = new ArrayList<XWSearchArticleEntity.Result.Article>();
	/**
	 * Latest page reply, whose ref is read by item clicks, share updates and packet opening, so
	 * those need at least one reply to have arrived.
	 */
	private XWSearchArticleEntity mBean = null;
	private ArticleMangerPresenter<T> presenter = null;
	/**
	 * Page number sent as "page", starting at 1; a reply that arrives while it is 1 clears earlier
	 * rows.
	 */
	private int currentPage = 1;
	private boolean hasNext = false;
	/**
	 * Article being shared, set in shareTo and cleared when the share reply arrives, so
	 * updateShareAction sends nothing without a pending article.
	 */
	private XWSearchArticleEntity.Result.Article entity;
	private Dialog mDialog;
	private XWShareResultRntity mShareEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_search_result);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		textTitle = (TextView) findViewById(R.id.title_seatch);
		backBtn.setOnClickListener(this);
		refreshView = (PullToRefreshListView) findViewById(R.id.mListView);
		// Pull gestures are off, so new pages are requested only by the last-item listener.
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		moreView = LayoutInflater.from(this).inflate(
				R.layout.xw_footer_more, null);
		headview = LayoutInflater.from(this).inflate(
				R.layout.layout_baowenlists_headview, null);
		mListView = refreshView.getRefreshableView();
		// Added before setAdapter so the footer row is part of the list from the first layout.
		mListView.addFooterView(moreView);
		headerIv = (ImageView) headview.findViewById(R.id.iv_head);
		headerTitle = (TextView) headview.findViewById(R.id.tv_title);
		readBtn = (RelativeLayout) headview.findViewById(R.id.read_to);
		shareBtn = (RelativeLayout) headview.findViewById(R.id.share_to);
		moneyBtn = (RelativeLayout) headview.findViewById(R.id.money_to);
		readBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		moneyBtn.setOnClickListener(this);
		keyWord = getIntent().getStringExtra("keyWord");
		textTitle.setText(keyWord != null ? keyWord : "");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				XWSearchArticleEntity.Result.Article item = (XWSearchArticleEntity.Result.Article) parent
						.getItemAtPosition(position);
				// the footer row carries no article
				if (item == null) {
					return;
				}
				Intent intent = new Intent(XWSearchResultActivity.this,
						XWArtickeDetailsActivity.class);
				intent.putExtra("aid", item.getAid());
				intent.putExtra("url", item.getDetail_url());
				intent.putExtra("title", item.getTitle());
				// Sends only the first image URL, or null when the article has no images.
				intent.putExtra("imag_url", item.getImg() != null && item.getImg().length > 0 ? item.getImg()[0] : null);
				intent.putExtra("ref", mBean.getResult().getRef());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		presenter = new ArticleMangerPresenter<T>(this, this);
		mAdapter = new XWSearchListAdapter<T>(this, searchList);
		mListView.setAdapter(mAdapter);
		mAdapter.setShareListener(this);
		refreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Pages only while the last reply said more exist. For example, page 1
						// arrives with hasNext true, the user scrolls to the end, currentPage
						// becomes 2, and that page's reply is appended.
						if (hasNext) {
							currentPage = currentPage + 1;
							loadData();
						}
					}
				});
		// First request, for page 1 with the keyword from the intent.
		loadData();
	}

	private void loadData() {
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"http://api.newsapp.example", "haipin.Article.search",
				XWSearchArticleEntity.class);
		// The uid and keyword pick the query and page picks the slice, all signed together by
		// getSignedMap.
		params.putParam("uid", AppApplication.getUid());
		params.putParam("keyword", keyWord);
		params.putParam("page", currentPage);
		// The cast lets the presenter return the parsed XWSearchArticleEntity to searchResult as
		// T.
		presenter.searchArt(params.getUrl(), params.getSignedMap(),
				(Class<T>) XWSearchArticleEntity.class);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		}
	}

	@Override
	public void shareTo(Object obj) {
		CustomShareBoard shareBoard = new CustomShareBoard(this);
		shareBoard.setCanceledOnTouchOutside(true);
		shareBoard.setCancelable(true);
		shareBoard.setShareCompleteListener(this);
		// Kept for updateShareAction, which the share board calls after the user picks a
		// destination.
		entity = (XWSearchArticleEntity.Result.Article) obj;
		// A null or empty image array throws here; the catch lets the board go on with only title,
		// content and link.
		try {
			shareBoard.setImageUrl(entity.getImg()[0]);
		} catch (Exception e) {

		}
		shareBoard.setContent(entity.getTitle());
		shareBoard.setTitle(entity.getTitle());
		shareBoard.setLink(entity.getDetail_url());
		shareBoard.setShareContent();
		shareBoard.show();
	}

	@Override
	public void shareResult(Object data) {
		// Cleared first, so a later updateShareAction without a fresh shareTo sends nothing.
		entity = null;
		if (data instanceof XWShareResultRntity) {
			mShareEntity = (XWShareResultRntity) data;
			if (mShareEntity.getResult() == null) {
				showToast("服务器忙!");
			} else {
				int code = mShareEntity.getResult().getStatus();
				double money = mShareEntity.getResult().getAmount();
				// Status 1 counts as success, and the packet dialog appears only when the amount
				// is also positive; status 1 with amount 0 shows only the toast.
				if (code == 1) {
					showToast("分享成功啦!");
					if (money > 0) {
						mDialog = PacketDialogBuilder.showPacketDialog(
								this, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog button opens the packet with the share
										// reply's id and the search reply's ref, so mShareEntity
										// must still hold that reply when tapped.
										openPacket(mShareEntity.getResult().getId(),
												8, mBean.getResult()
														.getRef());
									}
								}, 2);
						mDialog.show();
					}
				}
			}
		}
	}

	@Override
	public void updateShareAction(String source) {
		if (entity != null) {
			ShareMangerPresenter presenter = new ShareMangerPresenter<T>(this,
					this);
			ExPostParameterBuilder params = new ExPostParameterBuilder(
					"http://api.newsapp.example", "haipin.share.index",
					XWShareResultRntity.class);
			params.putParam("aid", entity.getAid());
			params.putParam("destination", source);
			params.putParam("typeid", entity.getTypeid());
			// Falls back to the application-wide ref when the search reply carried none.
			params.putParam("ref",
					mBean.getResult().getRef() != null ? mBean.getResult()
							.getRef() : AppApplication.getRef());
			presenter.share(params.getUrl(), params.getSignedMap(),
					params.getRespClass());
		}
	}

	@Override
	public void loadChannelResult(T data) {
	}

	@Override
	public void loadChannelListResult(T data) {
	}

	@Override
	public void saveChannelResult(T data) {
	}

	@Override
	public void searchResult(T data) {
		if (data != null) {
			mBean = (XWSearchArticleEntity) data;
			// The first page replaces any earlier rows and ends the refresh view's refreshing
			// state.
			if (currentPage == 1) {
				searchList.clear();
				refreshView.onRefreshComplete();
			}
			if (mBean.getResult().getList() != null) {
				searchList.addAll(mBean.getResult().getList());
			}
			// onCreate builds mAdapter before the first request, so normally only the notify
			// branch runs. The first branch rebuilds the adapter and its share listener if it is
			// missing.
			if (mAdapter == null) {
				mAdapter = new XWSearchListAdapter<T>(this, searchList);
				mAdapter.setShareListener(this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			onHasNext(mBean.getResult().hasNext());
		}

	}

	/**
	 * Stores the flag read by the last-item listener and shows either the load-more row or the
	 * end-of-list row in the footer.
	 */
	private void onHasNext(boolean hasNext) {
		this.hasNext = hasNext;
		if (hasNext) {
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.GONE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(
					View.VISIBLE);
		} else {
			moreView.findViewById(R.id.rl_load_end).setVisibility(
					View.VISIBLE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(
					View.GONE);
		}
		if (mListView.getFooterViewsCount() == 1) {
			mListView.addFooterView(moreView);
		}
	}

	@Override
	public void loadSearchKeyWord(T data) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI, which the share flow started from the board
		// relies on to finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void openPacketResult(Object data) {
		if (data == null || !(data instanceof ResponeBaseEntity)) {
			showToast("服务器忙,请稍后再试");
			return;
		}
		ResponeBaseEntity entity = (ResponeBaseEntity) data;
		// Only code 200 with a non-null result whose status is 1 counts as opened; any other reply
		// shows the retry toast.
		if (entity.getCode() == 200 && entity.getResult() != null
				&& entity.getResult().getStatus() == 1) {
			// The follow-up dialog shows the amount from the stored share reply. Clearing
			// mShareEntity afterwards stops a second open reply from showing it again.
			if (mShareEntity != null) {
				mDialog.dismiss();
				PacketDialogBuilder.showSevenPacketDialog(this,
						mShareEntity.getResult().getAmount(), 2);
				mShareEntity = null;

			}
		} else {
			showToast("开红包失败,请重新尝试");
		}
	}

	/**
	 * Builds a signed open request for the given packet id, type and ref; the reply arrives in
	 * openPacketResult.
	 */
	private void openPacket(int id, int type, String ref) {
		ShareMangerPresenter presenter = new ShareMangerPresenter<T>(this,
				this);
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"http://api.newsapp.example", "haipin.Hongbao.open",
				ResponeBaseEntity.class);
		params.putParam("id", id);
		params.putParam("type", type);
		params.putParam("ref", ref);
		presenter.openPacket(params.getUrl(), params.getSignedMap(),
				params.getRespClass());
	}

}
