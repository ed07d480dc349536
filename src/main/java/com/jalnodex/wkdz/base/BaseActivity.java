/*
 * Base activity that gives every screen a null-safe toast and one reusable loading dialog,
 * implementing the BaseViewListener calls presenters make around requests.
 */
package com.jalnodex.wkdz.base;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.jalnodex.wkdz.widget.XWCustomDialog;

/**
 * Sets no content view, so subclasses may still request window features after super.onCreate.
 */
public class BaseActivity extends FragmentActivity implements BaseViewListener {
	private Dialog mLoadingDialog;

	protected void showToast(String msg) {
		// A null message shows nothing.
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void waitingDialog() {
		if (mLoadingDialog == null) {
			// The dialog is created once and then reused for every later request.
			mLoadingDialog = XWCustomDialog.showLoadingDialog(this);
		}
		// The dialog is not shown while the activity is finishing, and a second call while it is
		// already showing does nothing.
		if (!isFinishing() && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void dismissLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
