/*
 * Edits a nickname and returns it to the caller through the activity result. The starting intent
 * may carry the current nickname in "nickname"; save hands back the trimmed text under the same
 * key with RESULT_OK, while back sets no result.
 */
package com.jalnodex.wkdz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;

/**
 * 修改昵称: 保存时把新昵称放在 "nickname" 里返回
 */
public class XWEditNickNameActivity extends BaseActivity implements View.OnClickListener {

	private TextView backBtn;
	private TextView saveBtn;
	private EditText nameTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_editname);
		backBtn = (TextView) findViewById(R.id.tv_back);
		backBtn.setOnClickListener(this);
		saveBtn = (TextView) findViewById(R.id.tvsave);
		saveBtn.setOnClickListener(this);
		nameTxt = (EditText) findViewById(R.id.writename);
		String nickname = getIntent().getStringExtra("nickname");
		if (nickname != null) {
			nameTxt.setText(nickname);
			// Places the cursor after the existing text so typing continues at the end.
			nameTxt.setSelection(nameTxt.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.tvsave:
			Intent data = new Intent();
			// The text is trimmed and may be empty; the caller receives it as-is.
			data.putExtra("nickname", nameTxt.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
