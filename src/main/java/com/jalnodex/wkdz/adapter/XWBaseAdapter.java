/*
 * List adapter base: rows accumulate through appendData, and the count, item and id follow that
 * list; subclasses supply getView and can show images through ImageLoader with their own display
 * options.
 */
package com.jalnodex.wkdz.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rows appended with appendData; adapters that keep their own list override getCount,
 * getItem and getItemId.
 */
public abstract class XWBaseAdapter<T> extends BaseAdapter {
	/**
	 * Rows are held as Object, so the type parameter does not constrain what is stored.
	 */
	private List<Object> mData = new ArrayList<Object>();

	/**
	 * A null list is ignored; each call appends after the existing rows, and nothing here clears
	 * them.
	 */
	public void appendData(List<?> list) {
		if (list != null) {
			mData.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	protected void displayImage(String url, ImageView view, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
