/*
 * Defers a page's data load until the page is visible: initViews builds the view, and onPrepared
 * runs from whichever comes last, view creation or the visibility hint turning on.
 */
package com.jalnodex.wkdz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnodex.wkdz.base.BaseFragment;

/**
 * A page whose data loads only when seen: onPrepared runs each time the page is visible to the
 * user while its views exist, so it can run more than once.
 */
public abstract class LazyFragment extends BaseFragment {

	protected abstract View initViews(LayoutInflater inflater, ViewGroup container);

	protected abstract void onPrepared();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initViews(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers the case where the hint arrived before the view existed, when setUserVisibleHint
		// skipped the call.
		if (getUserVisibleHint()) {
			onPrepared();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getView() != null) {
			onPrepared();
		}
	}
}
