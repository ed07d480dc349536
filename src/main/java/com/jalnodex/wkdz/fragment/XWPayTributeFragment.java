/*
 * Lists one level of the user's apprentices page by page and reports their total. onCreateView
 * builds the list and requests page 1, and reaching the last item requests the next page while the
 * server says there is one. Each reply appends to mTributes, or replaces it for page 1, then
 * updates the footer and switches between the list and the empty view. The total goes to the
 * listener only while this page is the visible one, both when a reply arrives and when the page
 * becomes visible later.
 */
package com.jalnodex.wkdz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.adapter.PaytributeAdapter;
import com.jalnodex.wkdz.base.BaseFragment;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.PayTributeEntity;
import com.jalnodex.wkdz.presenter.IncomePresenter;
import com.jalnodex.wkdz.presenter.IncomeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一级徒弟的分页列表. 拿到的徒弟总数交给 InTOPaytributeListener.
 */
public class XWPayTributeFragment extends BaseFragment implements IncomeView<PayTributeEntity> {

	public interface InTOPaytributeListener {
		void loadPaytributeCount(int count);
	}

	private int level;
	/**
	 * Page numbers start at 1, and a reply arriving while this is 1 clears the list first.
	 */
	private int currentPage = 1;
	private boolean hasNext = false;
	private int paytributeCount = 0;
	/**
	 * Set once a reply with a result arrives, so the count is not reported before it is known.
	 */
	private boolean loaded = false;
	private InTOPaytributeListener listener;
	private IncomePresenter<PayTributeEntity> presenter = null;
	private List<PayTributeEntity.PayTributeResult.TributeEntity> mTributes = new ArrayList<PayTributeEntity.PayTributeResult.TributeEntity>();
	private PaytributeAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private View moreView;
	//无数据时显示view
	private View noDataView;

	public static XWPayTributeFragment newInstance(int level) {
		XWPayTributeFragment fragment = new XWPayTributeFragment();
		Bundle args = new Bundle();
		args.putInt("level", level);
		fragment.setArguments(args);
		return fragment;
	}

	public void setInTOPaytributeListener(InTOPaytributeListener listener) {
		this.listener = listener;
	}

	public int getPaytributeCount() {
		return paytributeCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		level = getArguments().getInt("level");
		View group = inflater.inflate(R.layout.fragment_paytribute, container, false);
		noDataView = group.findViewById(R.id.no_paytribute_view);
		mPullRefreshListView = (PullToRefreshListView) group.findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is off; the view is used only for its last-item callback, which drives
		// paging.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// hasNext is false until the first reply, so no page past page 1 is requested
				// before that reply arrives.
				if (hasNext) {
					currentPage++;
					loadData();
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		moreView = inflater.inflate(R.layout.xw_footer_more, null);
		mListView.addFooterView(moreView);
		adapter = new PaytributeAdapter(getActivity(), mTributes);
		mListView.setAdapter(adapter);
		presenter = new IncomePresenter<PayTributeEntity>(this, getActivity());
		// Resets paging when the view is recreated, so the reply to this request clears the old
		// rows.
		currentPage = 1;
		loadData();
		return group;
	}

	private void loadData() {
		// Passes its own host, so getUrl ignores the dynamic and default hosts for this call.
		ExPostParameterBuilder params = new ExPostParameterBuilder("http://api.service.example", "haipin.Center.paytribute", PayTributeEntity.class);
		params.putParam("uid", AppApplication.getUid());
		params.putParam("level", level);
		params.putParam("page", currentPage);
		presenter.getPayTribute(params.getUrl(), params.getSignedMap(), PayTributeEntity.class);
	}

	/**
	 * 页面被选中时才上报总数, 以免相邻的预加载页面改掉标题
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && loaded && listener != null) {
			listener.loadPaytributeCount(paytributeCount);
		}
	}

	@Override
	public void loadPayTributeResult(PayTributeEntity data) {
		// A missing result leaves the rows, count and paging state unchanged and only refreshes
		// the empty view.
		if (data == null || data.getResult() == null) {
			nodataView();
			return;
		}
		PayTributeEntity.PayTributeResult result = data.getResult();
		paytributeCount = result.getCount();
		loaded = true;
		if (listener != null && getUserVisibleHint()) {
			listener.loadPaytributeCount(paytributeCount);
		}
		if (currentPage == 1) {
			mTributes.clear();
		}
		if (result.getList() != null) {
			mTributes.addAll(result.getList());
		}
		adapter.notifyDataSetChanged();
		onHasNext(result.hasNext());
		nodataView();
	}

	private void onHasNext(boolean hasNext) {
		this.hasNext = hasNext;
		if (hasNext) {
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.GONE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(View.VISIBLE);
		} else {
			moreView.findViewById(R.id.rl_load_end).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.rl_load_more).setVisibility(View.GONE);
		}
	}

	/**
	 * 一个徒弟都没有时显示空页面, 否则显示列表
	 */
	@Override
	public void nodataView() {
		if (mTributes.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void loadIncomeResult(PayTributeEntity result) {
	}
}
