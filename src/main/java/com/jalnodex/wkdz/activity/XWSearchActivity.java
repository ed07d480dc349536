/*
 * Search entry screen that, on creation, asks the presenter for hot keywords; the presenter's
 * loadSearchKeyWord callback then fills a tag cloud with them. Typing switches the single action
 * button between a cancel label and a search label. onClick later reads that label to decide
 * between leaving the screen and searching. A tapped tag and a typed query both end in
 * searchAction, which opens the result screen with the keyword as the "keyWord" extra.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.ExPostParameterBuilder;
import com.jalnodex.wkdz.model.XWKeyWordEntity;
import com.jalnodex.wkdz.presenter.ArticleMangerPresenter;
import com.jalnodex.wkdz.presenter.ArticleMangerView;
import com.jalnodex.wkdz.widget.flowlayout.FlowLayout;
import com.jalnodex.wkdz.widget.flowlayout.TagAdapter;
import com.jalnodex.wkdz.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class XWSearchActivity<T> extends BaseActivity implements
		View.OnClickListener, ArticleMangerView<T> {
	private ImageView cleanBtn;
	private EditText searchTxt;
	private TextView searchBtn;
	private TagFlowLayout mFlowLayout;
	/**
	 * Holds the hot keywords in the order the tag cloud shows them, so a tag's click position
	 * indexes straight into this list.
	 */
	private List<String> mVals = new ArrayList<String>();
	private LayoutInflater mInflater = null;
	private ArticleMangerPresenter<T> presenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_search);
		mInflater = getLayoutInflater();
		searchBtn = (TextView) findViewById(R.id.search_button);
		cleanBtn = (ImageView) findViewById(R.id.ic_clean_search);
		searchTxt = (EditText) findViewById(R.id.search_text);
		mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		searchBtn.setOnClickListener(this);
		cleanBtn.setOnClickListener(this);
		// Starts with the cancel label because the field is empty; onClick treats this exact label
		// as a request to close the screen.
		searchBtn.setText("取消");
		presenter = new ArticleMangerPresenter<T>(this, this);
		searchTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the cancel label and any character, even a space, switches
				// to search. A whitespace-only query therefore reaches onClick's trim check and
				// gets the toast instead of closing.
				if (s.toString().length() > 0) {
					searchBtn.setText("搜索");
				} else {
					searchBtn.setText("取消");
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
		mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				String text = mVals.get(position);// 获取文字
				searchAction(text);
				return true;
			}
		});
		// Requested after the tag click listener is set, so tags built from the reply respond to
		// taps as soon as they appear.
		getHotKeyWord();
	}

	private void getHotKeyWord() {
		ExPostParameterBuilder params = new ExPostParameterBuilder(
				"http://api.newsapp.example", "haipin.Article.keyword",
				XWKeyWordEntity.class);
		// The unchecked cast lets the typed presenter hand the parsed reply back to
		// loadSearchKeyWord as T.
		presenter.getHotKeyWord(params.getUrl(), params.getSignedMap(),
				(Class<T>) params.getRespClass());
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// The label text is the only record of whether the field is empty; changing the
			// wording here means changing it in the watcher and the clear button too.
			if (searchBtn.getText().toString().equals("取消")) {
				onBackPressed();
				return;
			}
			if (searchTxt.getText().toString().trim().length() > 0) {
				searchAction(searchTxt.getText().toString().trim());
			} else {
				showToast("请输入搜索内容");
			}
			break;
		case R.id.ic_clean_search:
			searchTxt.setText("");
			searchBtn.setText("取消");
			break;
		}
	}

	/**
	 * Blank or null text stops here, so tag values and typed queries share the same guard before
	 * the result screen opens.
	 */
	private void searchAction(String text) {
		if (text == null || text.trim().length() <= 0)
			return;
		Intent intent = new Intent(this, XWSearchResultActivity.class);
		intent.putExtra("keyWord", text);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
	public void loadSearchKeyWord(T data) {
		if (data != null && data instanceof XWKeyWordEntity) {
			XWKeyWordEntity en = (XWKeyWordEntity) data;
			// A null key array means nothing to show, and any tags already set stay as they were.
			if (en.getResult().getKey() == null) {
				return;
			}
			for (String key : en.getResult().getKey()) {
				// Keys are appended to mVals, and the adapter below reads that same list by
				// position.
				mVals.add(key);
			}
			mFlowLayout.setAdapter(new TagAdapter<String>(mVals) {

				@Override
				public View getView(FlowLayout parent, int position, String s) {
					// Passing mFlowLayout with attachToRoot false gives the tag view matching
					// layout params without attaching it, leaving placement to the flow layout.
					View view = mInflater.inflate(R.layout.search_tag,
							mFlowLayout, false);
					TextView tv = (TextView) view
							.findViewById(R.id.search_text_item);
					tv.setText(s);
					return view;
				}
			});
		}
	}

	@Override
	public void searchResult(T data) {

	}

}
