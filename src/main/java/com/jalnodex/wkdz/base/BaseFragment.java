/*
 * Base fragment giving pages the same toast and loading-dialog calls as BaseActivity, plus default
 * loading, no-data and network-error reactions built on them. The toast and dialog calls check
 * getActivity() first, so a detached fragment shows nothing.
 */
package com.jalnodex.wkdz.base;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnodex.wkdz.widget.XWCustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pages that show their own loading, empty or offline state override loadingView, nodataView and
 * netWorkError; by default they use the waiting dialog and a toast.
 */
public class BaseFragment extends Fragment implements BaseViewListener {
	private Dialog mLoadingDialog;

	protected void showToast(String msg) {
		// getActivity() is null while the fragment is detached; the toast is then skipped.
		if (msg != null && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void waitingDialog() {
		if (getActivity() == null) {
			return;
		}
		// The dialog is bound to the activity present the first time it is created and reused
		// afterwards.
		if (mLoadingDialog == null) {
			mLoadingDialog = XWCustomDialog.showLoadingDialog(getActivity());
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void dismissLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * By default loading shows the waiting dialog, while no data and network errors close it and
	 * show a toast.
	 */
	public void loadingView() {
		waitingDialog();
	}

	public void nodataView() {
		dismissLoading();
		showToast("数据为空");
	}

	public void netWorkError() {
		dismissLoading();
		showToast("网络不给力,请重新尝试");
	}

	/**
	 * Images are shown through the shared ImageLoader instance with the options the caller passes.
	 */
	protected void displayImage(String url, ImageView view, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
