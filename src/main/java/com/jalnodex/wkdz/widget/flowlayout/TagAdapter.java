/*
 * Supplies TagFlowLayout's tag count, items and views from a list it keeps by reference, so later
 * changes to that list show through getCount and getItem.
 */
package com.jalnodex.wkdz.widget.flowlayout;

import java.util.List;

import android.view.View;

/**
 * TagFlowLayout的数据适配器。
 */
public abstract class TagAdapter<T> {

	private final List<T> mTagDatas;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public int getCount() {
		return mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
