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
		// Null and repeated activities are ignored.
		if(activity != null && !mActivity.contains(activity)){
			mActivity.add(activity);
		}
	}
	
	public List<Activity> getXWActivitys(){
		return mActivity;
	}
	
	/**
	 * Finished activities are not removed, so the list still holds them afterwards.
	 */
	public void destroyAll(){
		for(Activity activity:mActivity){
			activity.finish();
		}
	}
}
