/*
 * Keeps a lazily created singleton list of open activities in the order they were added.
 * addActivity ignores null and repeated activities. destroyAll finishes each one but leaves the
 * list as it is.
 */
package com.jalnodex.wkdz;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class XWActivityManger {
	private static XWActivityManger instance = null;
	private List<Activity> mActivity = null;
	
	private XWActivityManger(){
		mActivity = new ArrayList<Activity>();
	}
	
	public static XWActivityManger getInstance(){
		if(instance == null){
			instance = new XWActivityManger();
		}
		return instance;
	}
	
	public void addActivity(Activity activity){
		if(activity != null && !mActivity.contains(activity)){
			mActivity.add(activity);
		}
	}
	
	public void removeActivity(Activity activity){
		mActivity.remove(activity);
	}
	
	/**
	 * Returns the manager's own list, so changes made by callers change its state.
	 */
	public List<Activity> getXWActivitys(){
		return mActivity;
	}
	
	/**
	 * Finished activities leave the list when they are destroyed.
	 */
	public void destroyAll(){
		for(Activity activity:mActivity){
			activity.finish();
		}
	}
}
