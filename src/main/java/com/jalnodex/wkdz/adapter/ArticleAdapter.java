/*
 * Binds article entities to list rows in one of two layouts: a single-thumbnail row for articles
 * with exactly one image, and a three-thumbnail row for any other image count. getItemViewType
 * picks the layout from the image count, and getViewTypeCount tells the list that there are two
 * layouts. getView inflates the chosen layout only when no recycled view is given, caches its
 * child views in a holder stored as the view's tag, and refills every field on each call. Tapping
 * a row's share area passes that row's article to the listener registered through
 * setShareListener, if one is set.
 */
package com.jalnodex.wkdz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.XWArticleEntity;
import com.jalnodex.wkdz.utils.DisplayOption;

import java.util.List;

public class ArticleAdapter<T> extends XWBaseAdapter<T>{

	private Context context;
	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1), because the list
	 * keeps a separate recycle pool per type and expects each type to lie in 0 to count minus 1.
	 */
	private final int StyleCount = 2;
	/**
	 * Read at click time rather than at bind time, so a listener set after rows are shown still
	 * receives taps; while it is null, taps on share are ignored.
	 */
	private ShareListener shareListener;
	/**
	 * Caches the child views of the single-image layout so a recycled row is refilled without
	 * repeating findViewById.
	 */
	public class SingleStyleHolder{
		ImageView iv_thumb_1;
		TextView tv_title;
		TextView tv_number;
		RelativeLayout read;
		RelativeLayout share;
		TextView moneyIcon;
		TextView moneyTxt;
		ImageView shareIcon;
		TextView shareTxt;
	}
	
	/**
	 * Same role as SingleStyleHolder for the multi-image layout, with three thumbnail slots.
	 */
	public class MultiStyleHolder{
		ImageView iv_thumb_1;
		ImageView iv_thumb_2;
		ImageView iv_thumb_3;
		TextView tv_title;
		TextView tv_number;
		RelativeLayout read;
		RelativeLayout share;
		TextView moneyTxt;
		TextView moneyIcon;
		ImageView shareIcon;
		TextView shareTxt;
	}
	
	private List<XWArticleEntity.Result.ArticleEntity> mlist;
	
	public ArticleAdapter(){
	}
	
	// 0: single-image layout, 1: multi-image layout
	@Override
	public int getItemViewType(int position) {
		// getImg() must return a non-null array, because its length is read directly.
		XWArticleEntity.Result.ArticleEntity entity = (XWArticleEntity.Result.ArticleEntity)getItem(position);
		int style;
		int length = entity.getImg().length;
		// Only an array of length exactly 1 uses the single layout; lengths 0, 2, 3 or more all
		// return 1, so for example a two-image article gets the multi layout with its third
		// thumbnail cleared.
		if(length == 1){
			style = 0;
		}else{
			style = 1;
		}
		return style;
	}

	@Override
	public int getViewTypeCount() {
		return StyleCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int style = getItemViewType(position);
		SingleStyleHolder mSingleHolder = null;
		MultiStyleHolder mMultiHolder = null;
		final XWArticleEntity.Result.ArticleEntity entity = (XWArticleEntity.Result.ArticleEntity) getItem(position);
		
		// The list hands back a view only of the same type as this position, so a non-null
		// convertView already carries a holder of the matching class in its tag.
		if(convertView == null){
			if(style == 0){
				// Inflated with a null parent, so the list later attaches the row itself.
				convertView = LayoutInflater.from(AppApplication.getAppContext()).inflate(R.layout.xw_item_article_single, null);
				mSingleHolder = new SingleStyleHolder();
				mSingleHolder.iv_thumb_1 = (ImageView) convertView.findViewById(R.id.image_1);
				mSingleHolder.tv_title = (TextView) convertView.findViewById(R.id.article_title);
				mSingleHolder.tv_number = (TextView) convertView.findViewById(R.id.read_num);
				mSingleHolder.read = (RelativeLayout) convertView.findViewById(R.id.read_to);
				mSingleHolder.share = (RelativeLayout) convertView.findViewById(R.id.share_to);
				mSingleHolder.moneyIcon = (TextView) convertView.findViewById(R.id.money_icon);
				mSingleHolder.moneyTxt = (TextView) convertView.findViewById(R.id.money_count);
				mSingleHolder.shareIcon = (ImageView) convertView.findViewById(R.id.share);
				mSingleHolder.shareTxt = (TextView) convertView.findViewById(R.id.share_title);
				convertView.setTag(mSingleHolder);
			}
			
			if(style == 1){
				convertView = LayoutInflater.from(AppApplication.getAppContext()).inflate(R.layout.xw_item_article_multi, null);
				mMultiHolder = new MultiStyleHolder();
				mMultiHolder.iv_thumb_1 = (ImageView) convertView.findViewById(R.id.image_1);
				mMultiHolder.iv_thumb_2 = (ImageView) convertView.findViewById(R.id.image_2);
				mMultiHolder.iv_thumb_3 = (ImageView) convertView.findViewById(R.id.image_3);
				mMultiHolder.tv_title = (TextView) convertView.findViewById(R.id.article_title);
				mMultiHolder.tv_number = (TextView) convertView.findViewById(R.id.read_num);
				mMultiHolder.read = (RelativeLayout) convertView.findViewById(R.id.read_to);
				mMultiHolder.share = (RelativeLayout) convertView.findViewById(R.id.share_to);
				mMultiHolder.moneyTxt = (TextView) convertView.findViewById(R.id.money_count);
				mMultiHolder.moneyIcon = (TextView) convertView.findViewById(R.id.money_icon);
				mMultiHolder.shareIcon = (ImageView) convertView.findViewById(R.id.share);
				mMultiHolder.shareTxt = (TextView) convertView.findViewById(R.id.share_title);
				convertView.setTag(mMultiHolder);
			}
		}
		
		// Runs for both new and recycled views; every field is rewritten here, so nothing from the
		// row's previous article remains on screen.
		if(style == 0){
			mSingleHolder = (SingleStyleHolder) convertView.getTag();
			mSingleHolder.tv_title.setText(entity.getTitle());
			mSingleHolder.tv_number.setText(entity.getClick());
			// The colours and share icon are set on every bind rather than once at inflation, so a
			// recycled row shows them no matter what was set on it before.
			mSingleHolder.moneyIcon.setTextColor(Color.parseColor("#999999"));
			mSingleHolder.moneyTxt.setTextColor(Color.parseColor("#999999"));
			mSingleHolder.shareIcon.setImageResource(R.drawable.xw_share);
			mSingleHolder.shareTxt.setTextColor(Color.parseColor("#999999"));
			// A non-empty amount is parsed and printed as a double, so "5" shows as "5.0" and
			// "2.50" as "2.5"; a null or empty amount shows "0.0", and text that is not a number
			// throws NumberFormatException.
			if(entity.getAmount()!=null && !entity.getAmount().equals("")){
				mSingleHolder.moneyTxt.setText(""+Double.valueOf(entity.getAmount()));
			}else{
				mSingleHolder.moneyTxt.setText("0.0");
			}
			// The single layout has one thumbnail, filled from the first and only URL.
			displayImage(entity.getImg()[0], mSingleHolder.iv_thumb_1, DisplayOption.EmptyDefaultOptions());
			// A new listener is attached on each bind and replaces the one from the view's earlier
			// use; it captures this position's entity, so a tap reports the article now shown.
			mSingleHolder.share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(shareListener != null){
						shareListener.shareTo(entity);
					}
				}
			});
		}
		
		// Mirrors the single-layout binding, then fills up to three thumbnails.
		if(style == 1){
			mMultiHolder = (MultiStyleHolder) convertView.getTag();
			mMultiHolder.tv_title.setText(entity.getTitle());
			mMultiHolder.tv_number.setText(entity.getClick());
			mMultiHolder.moneyIcon.setTextColor(Color.parseColor("#999999"));
			mMultiHolder.moneyTxt.setTextColor(Color.parseColor("#999999"));
			mMultiHolder.shareIcon.setImageResource(R.drawable.xw_share);
			mMultiHolder.shareTxt.setTextColor(Color.parseColor("#999999"));
			if(entity.getAmount()!=null && !entity.getAmount().equals("")){
				mMultiHolder.moneyTxt.setText(""+Double.valueOf(entity.getAmount()));
			}else{
				mMultiHolder.moneyTxt.setText("0.0");
			}
			String[] imaurl = entity.getImg();
			// Three or more URLs fill all three thumbnails and two fill the first two. Thumbnails
			// without a URL are cleared, so an empty array clears all three.
			if(imaurl.length >= 3){
				displayImage(imaurl[0], mMultiHolder.iv_thumb_1, DisplayOption.EmptyDefaultOptions());
				displayImage(imaurl[1], mMultiHolder.iv_thumb_2, DisplayOption.EmptyDefaultOptions());
				displayImage(imaurl[2], mMultiHolder.iv_thumb_3, DisplayOption.EmptyDefaultOptions());
			}else if(imaurl.length == 2){
				displayImage(imaurl[0], mMultiHolder.iv_thumb_1, DisplayOption.EmptyDefaultOptions());
				displayImage(imaurl[1], mMultiHolder.iv_thumb_2, DisplayOption.EmptyDefaultOptions());
				displayImage(null, mMultiHolder.iv_thumb_3, DisplayOption.EmptyDefaultOptions());
			}else{
				displayImage(null, mMultiHolder.iv_thumb_1, DisplayOption.EmptyDefaultOptions());
				displayImage(null, mMultiHolder.iv_thumb_2, DisplayOption.EmptyDefaultOptions());
				displayImage(null, mMultiHolder.iv_thumb_3, DisplayOption.EmptyDefaultOptions());
			}
			// Same per-bind replacement as the single layout, so a recycled multi row reports its
			// current article.
			mMultiHolder.share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(shareListener != null){
						shareListener.shareTo(entity);
					}
				}
			});
		}
		return convertView;
	}
	
	public void setShareListener(ShareListener l){
		shareListener = l;
	}
	
	/**
	 * The article is passed as Object; receivers get an XWArticleEntity.Result.ArticleEntity and
	 * cast it to read its fields.
	 */
	public interface ShareListener{
		void shareTo(Object data);
	}
}
