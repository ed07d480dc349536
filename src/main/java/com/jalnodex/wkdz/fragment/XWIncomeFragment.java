/*
 * Shows a paged list of either personal income records (invite 1) or invitation income records
 * (invite 2), fetched through IncomePresenter. newInstance sets invite and type, and onCreateView
 * picks the matching adapter and requests page 1. loadData builds the request from invite, type
 * and currentPage; the presenter reports back through loadIncomeResult or nodataView. Page 1
 * results replace the list and later pages are appended. Scrolling to the last row requests the
 * next page while hasNext is true, and the footer switches between a load-more row and an end row.
 */
package com.jalnodex.wkdz.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.adapter.IncomeAdapter;
import com.jalnodex.wkdz.adapter.InviteAdapter;
import com.jalnodex.wkdz.base.BaseFragment;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.InviteIncomeEntity;
import com.jalnodex.wkdz.model.UserIncomeEntity;
import com.jalnodex.wkdz.presenter.IncomePresenter;
import com.jalnodex.wkdz.presenter.IncomeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the response type; loadData passes the chosen entity class as Class<T>, and
 * loadIncomeResult casts the data back according to invite.
 */
public class XWIncomeFragment<T> extends BaseFragment implements IncomeView<T> {
    private List<UserIncomeEntity.IncomeResult.IncomeEntity> mIncomes = new ArrayList<>();
    private UserIncomeEntity incomeBean;
    private IncomePresenter<T> presenter = null;
    /**
     * Chooses both the adapter and the response entity: 1 uses IncomeAdapter with
     * UserIncomeEntity, 2 uses InviteAdapter with InviteIncomeEntity.
     */
    private int invite;
    /**
     * When set, it selects the twodaysbalance method and is also sent as the type parameter; when
     * null, the earning method is used and no type is sent.
     */
    private String type = null;
    /**
     * Pages start at 1, and a result that arrives while this is 1 clears the list before adding
     * rows.
     */
    private int currentPage = 1;
    /**
     * Copied from the last response in onHasNext, and checked before the last-row listener asks
     * for another page.
     */
    private boolean hasNext = false;
    private ImageView loadingView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private View moreView;
    private View group;
    //无数据时显示view
    private View noDataView;
    private IncomeAdapter incomeAdapter;
    private InviteIncomeEntity inviteBean;
    private List<InviteIncomeEntity.InviteResult.InviteEntity> mInvites = new ArrayList<>();
    private InviteAdapter inviteAdapter;


    //获取实例
    public static XWIncomeFragment newInstance(int invite, String type) {
        XWIncomeFragment fragment = new XWIncomeFragment();
        fragment.invite = invite;
        fragment.type = type;
        if (type == null) {
            Log.e("type为空:", "***********");
        }
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        group = inflater.inflate(R.layout.fragment_income, container, false);
        loadingView = (ImageView) group.findViewById(R.id.loadingView);
        noDataView = group.findViewById(R.id.no_income_View);

        mPullRefreshListView = (PullToRefreshListView) group.findViewById(R.id.pull_refresh_list);
        // With mode DISABLED the pull gesture is off, so the last-row listener is what drives
        // paging here.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        //最后一个子项可见
        mPullRefreshListView.setOnLastItemVisibleListener(listener);
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mListView = mPullRefreshListView.getRefreshableView();
        //加载更多view
        moreView = inflater.inflate(R.layout.xw_footer_more, null);
        // The footer is added before setAdapter, because older Android versions only accept
        // footers added before the adapter.
        mListView.addFooterView(moreView);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        if (invite == 1) {
            incomeAdapter = new IncomeAdapter(getActivity(), mIncomes);
            mListView.setAdapter(incomeAdapter);
        } else if (invite == 2) {
            inviteAdapter = new InviteAdapter(getActivity(), mInvites);
            mListView.setAdapter(inviteAdapter);
        }
        presenter = new IncomePresenter<T>(this, getActivity());
        // The first page is requested as soon as the views and presenter exist.
        loadData();
        return group;
    }

    private void loadData() {
        ExPostParameterBuilder params = null;
        if (invite == 1) {
            // For example, invite 2 with a non-null type gives method twodaysbalance with
            // InviteIncomeEntity, and invite 1 with a null type gives earning with
            // UserIncomeEntity.
            if (type != null) {
                params = new ExPostParameterBuilder("http://api.service.example", "haipin.Center.twodaysbalance", UserIncomeEntity.class);
            } else {
                params = new ExPostParameterBuilder("http://api.service.example", "haipin.Center.earning", UserIncomeEntity.class);

            }

        } else if (invite == 2) {
            if (type != null) {
                params = new ExPostParameterBuilder("http://api.service.example", "haipin.Center.twodaysbalance", InviteIncomeEntity.class);
            } else {
                params = new ExPostParameterBuilder("http://api.service.example", "haipin.Center.earning", InviteIncomeEntity.class);

            }
        }
        // Every request carries invite, page and uid, plus type only when it is set, and the
        // presenter sends the URL with the signed parameter map.
        params.putParam("invite", invite);
        params.putParam("page", currentPage);
        if (type != null) {
            params.putParam("type", type);
        }
        params.putParam("uid", AppApplication.getUid());
        presenter.getIncomeService(params.getUrl(), params.getSignedMap(), (Class<T>) params.getRespClass());
    }

    /**
     * Shows the load-more row when more pages exist and the end row otherwise.
     */
    private void onHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        if (hasNext) {
            moreView.findViewById(R.id.rl_load_end).setVisibility(View.GONE);
            moreView.findViewById(R.id.rl_load_more).setVisibility(View.VISIBLE);
        } else {
            moreView.findViewById(R.id.rl_load_end).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.rl_load_more).setVisibility(View.GONE);
        }

        if (mListView.getFooterViewsCount() == 1) {
            mListView.addFooterView(moreView);
        }
    }

    @Override
    public void loadIncomeResult(T data) {
        if (data == null) {
            nodataView();
        } else {
            if (invite == 1) {
                loadingView.setVisibility(View.GONE);
                incomeBean = (UserIncomeEntity) data;
                // hasNext is recorded before the list is checked, so the footer state follows even
                // a response that has no rows.
                onHasNext(incomeBean.getResult().hasNext());
                if (incomeBean != null && incomeBean.getResult().getList() != null) {
                    // For example, page 1 with 10 rows replaces the list with 10 rows, and page 2
                    // with 10 more makes 20; ending the refresh here stops the refresh indicator.
                    if (currentPage == 1) {
                        mIncomes.clear();
                        mPullRefreshListView.onRefreshComplete();
                    }
                    mIncomes.addAll(incomeBean.getResult().getList());
                    incomeAdapter.notifyDataSetChanged();
                } else {
                    // A response without a list ends the refresh and shows the empty view only if
                    // nothing has been loaded so far.
                    mPullRefreshListView.onRefreshComplete();
                    nodataView();
                }
            } else if (invite == 2) {
                loadingView.setVisibility(View.GONE);
                inviteBean = (InviteIncomeEntity) data;
                onHasNext(inviteBean.getResult().hasNext());
                if (inviteBean != null && inviteBean.getResult().getList() != null) {
                    if (currentPage == 1) {
                        mInvites.clear();
                        mPullRefreshListView.onRefreshComplete();
                    }
                    mInvites.addAll(inviteBean.getResult().getList());
                    inviteAdapter.notifyDataSetChanged();
                } else {
                    mPullRefreshListView.onRefreshComplete();
                    nodataView();

                }
            }
        }
    }

    @Override
    public void loadPayTributeResult(T t) {
    }

    @Override
    public void nodataView() {

        Log.e("没有数据:", "************");
        if (invite == 1) {
            // The empty view appears only when no rows have been collected, so an empty later page
            // keeps the rows already shown.
            if (mIncomes.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                // Hiding and removing the footer stops the load-more and end rows from showing
                // under the empty view.
                mListView.removeFooterView(moreView);
            } else {
                noDataView.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
            }
        } else if (invite == 2) {
            if (mInvites.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                mListView.removeFooterView(moreView);
            } else {
                noDataView.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private PullToRefreshBase.OnLastItemVisibleListener listener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            if (hasNext) {
                // The page is raised before the request, for example from 2 to 3, and the reply is
                // appended because it is not page 1.
                currentPage++;
                loadData();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Going back to page 1 makes the next result replace the whole list.
            currentPage = 1;
            loadData();
        }
    };

}
