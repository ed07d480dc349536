/*
 * Shows a paged user ranking whose kind comes from the type argument: 1 lists users' shares and 2
 * lists users' earnings, each with its own adapter and backing list. loadData posts the type and
 * currentPage, and the presenter parses the reply as the matching entity class. loadUserRankResult
 * then replaces the list on page 1 or appends to it, and updates the load-more footer. Reaching
 * the last row requests the next page while the server reports more.
 */
package com.jalnodex.wkdz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.adapter.UserPhEarningsAdapter;
import com.jalnodex.wkdz.adapter.UserPhshareAdapter;
import com.jalnodex.wkdz.base.BaseFragment;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.XWBaowenEntity;
import com.jalnodex.wkdz.model.XWUserEarningEntity;
import com.jalnodex.wkdz.model.XWUserShareEntity;
import com.jalnodex.wkdz.presenter.UserRankMangerPresenter;
import com.jalnodex.wkdz.presenter.UserRankMangerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class XWFragmentShare<T> extends BaseFragment implements UserRankMangerView<T>{

	private int type ;//用来标志是用户分享的还是用户收益的。
	private View group ;
	private PullToRefreshListView  mPullRefreshListView ;
	private ListView mListView ;
	private View  moreView ,headview ;//"加载更多"的View
	private ImageView loadingView ;
	private XWUserShareEntity  userShareBean ; //用户分享的bean
	private UserPhshareAdapter usershareadapter ;//用户分享的适配器。
	/**
	 * Backing list for type 1; the share adapter gets this same list, and results are added here
	 * before it is notified.
	 */
	private List<XWUserShareEntity.Result.UserShareEntity> mlists = new ArrayList<XWUserShareEntity.Result.UserShareEntity>();
	private UserRankMangerPresenter<T> presenter = null;
	private int currentPage = 1 ;
	private boolean hasNext = false ;

	/**
	 * Backing list for type 2, passed to the earnings adapter in the same way.
	 */
	private List<XWUserEarningEntity.Result.UserRarningsEntity> mRaings = new ArrayList<XWUserEarningEntity.Result.UserRarningsEntity>();
	private UserPhEarningsAdapter userPhEarningsAdapter ;
	private XWUserEarningEntity userEarningBean ; //用户收益的bean
	
	/**
	 * onCreateView reads type back from the arguments bundle, so the fragment must be built here.
	 */
	public static XWFragmentShare newInstance(int type){
		XWFragmentShare fragment = new XWFragmentShare();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		group = inflater.inflate(R.layout.fragement_share, container , false);
		loadingView = (ImageView) group.findViewById(R.id.loadingView);
		//设置加载更多监听器
		mPullRefreshListView = (PullToRefreshListView) group.findViewById(R.id.pull_refresh_list );
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnLastItemVisibleListener(listener);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();
		moreView = inflater.inflate(R.layout.xw_footer_more, null) ;
		headview = inflater.inflate(R.layout.layout_headview, null);
		mListView.addFooterView(moreView);//加载底部loadingview要放在setAdapter之前
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});
			// Only types 1 and 2 get an adapter; with any other value the list has none, and
			// loadData sends no request.
			if(type == 1){
				usershareadapter = new UserPhshareAdapter(getActivity(), mlists) ;
				mListView.setAdapter(usershareadapter);
			}else if(type == 2){
				userPhEarningsAdapter = new UserPhEarningsAdapter(getActivity(), mRaings) ;
				mListView.setAdapter(userPhEarningsAdapter);
			}
		// Created before loadData, which uses it right away.
		presenter = new UserRankMangerPresenter<T>(this,getActivity());
		loadData();
		return group ;
	}
	private PullToRefreshBase.OnLastItemVisibleListener listener = new PullToRefreshBase.OnLastItemVisibleListener(){

		@Override
		public void onLastItemVisible() {
			// Example: page 1 reported hasNext true, so reaching the end requests page 2.
			if(hasNext){
				currentPage ++;
				loadData();
			}
		}

	};
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage =1 ;
			loadData();
		}
	};
	private void loadData(){
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"http://api.newsapp.example",
				"haipin.Rank.user",
				XWBaowenEntity.class);
		params.putParam("type", type);
		params.putParam("page", currentPage);
		// The class passed here is the type's entity class; the parsed reply comes back through
		// loadUserRankResult.
		if(type==1){
			presenter.getUserRank(params.getUrl(), params.getSignedMap(), (Class<T>) XWUserShareEntity.class);
		}else if(type ==2){
			presenter.getUserRank(params.getUrl(), params.getSignedMap(), (Class<T>) XWUserEarningEntity.class);
		}
	}
	
	@Override
	public void loadUserRankResult(Object data) {
		// A null result only shows a toast; the loading view stays visible and hasNext keeps its
		// value.
		if(data == null){
			showToast("数据为空");
		}else{
			loadingView.setVisibility(View.GONE);
			if(type==1){
				userShareBean =(XWUserShareEntity) data;
				// hasNext is set before the list is checked, so a page with a null list can still
				// end paging.
				onHasNext(userShareBean.getResult().hasNext());
				if(userShareBean != null && userShareBean.getResult().getList()!=null){
					// Page 1 drops old rows before appending, so a refresh replaces the list.
					if(currentPage == 1){
						mlists.clear();
						mPullRefreshListView.onRefreshComplete();
					}
					mlists.addAll(userShareBean.getResult().getList());
					usershareadapter.notifyDataSetChanged();
				}else{
					// The response has no list: nothing is added and only the refresh indicator is
					// stopped.
					mPullRefreshListView.onRefreshComplete();
				}
			}else if(type == 2){
				userEarningBean=(XWUserEarningEntity) data;
				onHasNext(userEarningBean.getResult().hasNext());
				if(userEarningBean != null && userEarningBean.getResult().getList()!=null){
					if(currentPage == 1){
						mRaings.clear();
						mPullRefreshListView.onRefreshComplete();
					}
					mRaings.addAll(userEarningBean.getResult().getList());
					userPhEarningsAdapter.notifyDataSetChanged();
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}
	

	/**
	 * Shows exactly one of the footer's load-more and end rows, and adds the footer again only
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
	
	
}
