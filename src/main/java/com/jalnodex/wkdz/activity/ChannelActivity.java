/*
 * Lets the user move channels between two grids, "mine" and "others", then saves the result when
 * leaving. Both lists are loaded from ChannelManage in onCreate and handed by reference to their
 * adapters, so onItemClick only moves one entry between the lists and notifies both adapters. Back
 * press, from the system or the back button, saves only if something moved: the lists are written
 * locally, a refresh broadcast is sent, the ids go to the server, and the page closes once the
 * presenter calls saveChannelResult.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.ResponeBaseEntity;
import com.jalnodex.wkdz.model.XWChannelEntity;
import com.jalnodex.wkdz.presenter.ArticleMangerPresenter;
import com.jalnodex.wkdz.presenter.ArticleMangerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理: 点我的频道移到更多频道, 点更多频道移回来. 离开时保存到本地和服务器, 并通知首页刷新频道.
 */
public class ChannelActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ArticleMangerView<ResponeBaseEntity> {

	/**
	 * Receivers of the refresh must register for exactly this action string.
	 */
	private static final String ACTION_REFRESH_CHANNEL = "com.jalnodex.xwang.refreshChannel";

	private TextView backBtn;
	private GridView userGridView;
	private GridView otherGridView;
	/**
	 * These two lists are the same objects the adapters display, so changing them and notifying
	 * the adapters is all a move needs.
	 */
	private List<XWChannelEntity.Result.Channel> userChannelList = new ArrayList<XWChannelEntity.Result.Channel>();
	private List<XWChannelEntity.Result.Channel> otherChannelList = new ArrayList<XWChannelEntity.Result.Channel>();
	private ChannelAdapter userAdapter;
	private ChannelAdapter otherAdapter;
	private ChannelManage channelManage;
	private ArticleMangerPresenter<ResponeBaseEntity> presenter = null;
	// 频道有变动才需要保存
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		backBtn = (TextView) findViewById(R.id.tv_back);
		backBtn.setOnClickListener(this);
		userGridView = (GridView) findViewById(R.id.userGridView);
		otherGridView = (GridView) findViewById(R.id.otherGridView);
		// Both lists come from local storage before the adapters are built; the adapters only ever
		// see these lists, never a copy.
		channelManage = ChannelManage.getManage(AppApplication.getApp().getSQLHelper());
		userChannelList.addAll(channelManage.getUserChannel());
		otherChannelList.addAll(channelManage.getOtherChannel());
		userAdapter = new ChannelAdapter(userChannelList);
		otherAdapter = new ChannelAdapter(otherChannelList);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);
		// The presenter calls back into this activity; of its callbacks, only saveChannelResult
		// does anything here.
		presenter = new ArticleMangerPresenter<ResponeBaseEntity>(this, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// remove(position) returns the tapped channel, and add puts it at the end of the other
		// list; for example, tapping position 2 of five user channels leaves four and appends that
		// channel as the last "other" one.
		switch (parent.getId()) {
		case R.id.userGridView:
			otherChannelList.add(userChannelList.remove(position));
			break;
		case R.id.otherGridView:
			userChannelList.add(otherChannelList.remove(position));
			break;
		// A click from any other view returns early, so changed stays as it was and nothing is
		// redrawn.
		default:
			return;
		}
		changed = true;
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// With changes, the page does not close here; saveChannel starts the request, and
		// saveChannelResult finishes the activity when the answer arrives.
		if (changed) {
			saveChannel();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 本地保存并通知首页后, 把两组频道的 id 按顺序提交给服务器; 服务器应答后关闭页面
	 */
	private void saveChannel() {
		// The local save comes before the broadcast, so anything reacting to the refresh can
		// already read the new lists.
		channelManage.saveUserChannel(userChannelList);
		channelManage.saveOtherChannel(otherChannelList);
		sendBroadcast(new Intent(ACTION_REFRESH_CHANNEL));
		ExPostParameterBuilder params = new ExPostParameterBuilder("haipin.Table.save", ResponeBaseEntity.class);
		params.putParam("uid", AppApplication.getUid());
		// show and remain carry the ids in their current list order, so the order the user built
		// is what the server receives.
		params.putParam("show", joinIds(userChannelList));
		params.putParam("remain", joinIds(otherChannelList));
		presenter.saveUserChannel(params.getUrl(), params.getSignedMap(), ResponeBaseEntity.class);
	}

	/**
	 * Joins ids with commas and no trailing comma: ids 3, 7 and 12 give "3,7,12", and an empty
	 * list gives an empty string.
	 */
	private String joinIds(List<XWChannelEntity.Result.Channel> channels) {
		StringBuilder ids = new StringBuilder();
		for (XWChannelEntity.Result.Channel channel : channels) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(channel.getId());
		}
		return ids.toString();
	}

	@Override
	public void saveChannelResult(ResponeBaseEntity result) {
		// A null answer, a code other than 200, a missing result or a status other than 1 only
		// shows a toast; the local save already happened, and the page closes either way.
		if (result == null || result.getCode() != 200 || result.getResult() == null
				|| result.getResult().getStatus() != 1) {
			showToast("频道同步失败");
		}
		// Clearing changed means a later back press will not try to save again.
		changed = false;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadChannelResult(ResponeBaseEntity result) {
	}

	@Override
	public void loadChannelListResult(ResponeBaseEntity result) {
	}

	@Override
	public void searchResult(ResponeBaseEntity data) {
	}

	@Override
	public void loadSearchKeyWord(ResponeBaseEntity data) {
	}

	/**
	 * Wraps a list by reference, so it shows whatever the activity has most recently moved into
	 * it.
	 */
	private class ChannelAdapter extends BaseAdapter {
		private List<XWChannelEntity.Result.Channel> channels;

		public ChannelAdapter(List<XWChannelEntity.Result.Channel> channels) {
			this.channels = channels;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever a channel is moved.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the grid supplies one and inflates only when it does not.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChannelActivity.this).inflate(R.layout.channel_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.text_item);
			name.setText(channels.get(position).getTypename());
			return convertView;
		}
	}
}
