/*
 * Backs a list of search-result Article rows with the same single and multi item layouts that the
 * Baowen list uses. getItemViewType chooses the layout from the article's image array. getView
 * inflates a layout only when no recycled view is supplied, caches its child views in a holder set
 * as the view's tag, then binds the title, click text, thumbnails and a share handler. Thumbnails
 * load through displayImage from XWBaseAdapter. The share callback is the only state set after
 * construction and is read on each click.
 */
package com.jalnodex.wkdz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.XWSearchArticleEntity;
import com.jalnodex.wkdz.utils.DisplayOption;

import java.util.List;

public class XWSearchListAdapter<T> extends XWBaseAdapter<T> {
    /**
     * Has to match the two values getItemViewType can return, 0 and 1, so that every type stays
     * below getViewTypeCount.
     */
    private final int StyleCount = 2;
    private List<XWSearchArticleEntity.Result.Article> mlist = null;
    private Context context;
    private ShareListener shareListener;
    /**
     * Keeps the caller's list itself rather than a copy; passing null yields an empty adapter
     * through getCount.
     */
    public XWSearchListAdapter(Context context,List<XWSearchArticleEntity.Result.Article> list){
        this.context = context;
        mlist = list;
    }
    @Override
    public int getCount() {
        return mlist != null ? mlist.size(): 0;
    }

    @Override
    public int getItemViewType(int position) {
        XWSearchArticleEntity.Result.Article entity = (XWSearchArticleEntity.Result.Article) getItem(position);
        // Returns 1 (multi) when the array exists and its length is not one, so empty, two-entry
        // and three-or-more arrays use the multi layout. Returns 0 for a null array or a single
        // URL; for example, three URLs give 1.
        return entity.getImg()!=null&&entity.getImg().length!=1 ? 1:0;
    }

    @Override
    public Object getItem(int position) {
        // Unchecked access: callers only ask for positions below getCount, and that is 0 when the
        // list is null.
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return StyleCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int style = getItemViewType(position);
        final XWSearchArticleEntity.Result.Article entity = mlist.get(position);
        // Recycled views come back for the same view type, so inflation and holder setup happen
        // only for new views.
        if(convertView==null){
            if(style==0){
                convertView = LayoutInflater.from(context).inflate(R.layout.xw_item_baowen_single,null);
                SingleStyleHolder mSingleHolder = new SingleStyleHolder();
                mSingleHolder.iv_thumb_1 = (ImageView) convertView.findViewById(R.id.image_1);
                mSingleHolder.tv_title = (TextView) convertView.findViewById(R.id.article_title);
                mSingleHolder.tv_number = (TextView) convertView.findViewById(R.id.read_num);
                mSingleHolder.tv_money = (TextView) convertView.findViewById(R.id.money_count);
                mSingleHolder.read = (RelativeLayout) convertView.findViewById(R.id.read_to);
                mSingleHolder.share = (RelativeLayout) convertView.findViewById(R.id.share_to);
                convertView.setTag(mSingleHolder);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.xw_item_baowen_multi,null);
                MultiStyleHolder mMultiHolder = new MultiStyleHolder();
                mMultiHolder.iv_thumb_1 = (ImageView) convertView.findViewById(R.id.image_1);
                mMultiHolder.iv_thumb_2 = (ImageView) convertView.findViewById(R.id.image_2);
                mMultiHolder.iv_thumb_3 = (ImageView) convertView.findViewById(R.id.image_3);
                mMultiHolder.tv_title = (TextView) convertView.findViewById(R.id.article_title);
                mMultiHolder.tv_number = (TextView) convertView.findViewById(R.id.read_num);
                mMultiHolder.tv_money = (TextView) convertView.findViewById(R.id.money_count);
                mMultiHolder.read = (RelativeLayout) convertView.findViewById(R.id.read_to);
                mMultiHolder.share = (RelativeLayout) convertView.findViewById(R.id.share_to);
                convertView.setTag(mMultiHolder);
            }
        }
        if(style==0){
            // This tag is a SingleStyleHolder because this view was inflated under style 0.
            SingleStyleHolder mSingleHolder = (SingleStyleHolder) convertView.getTag();
            mSingleHolder.tv_title.setText(entity.getTitle());
            mSingleHolder.tv_number.setText(entity.getClick());
            String url = null;
            // Under style 0 a non-null array has exactly one entry, so reading index 0 stays in
            // bounds; a null array leaves the URL null.
            if(entity.getImg()!=null)
                url = entity.getImg()[0];
            displayImage(url,mSingleHolder.iv_thumb_1, DisplayOption.EmptyDefaultOptions());
            // The handler is replaced on each bind so that a reused row shares its current
            // article. It reads shareListener only when clicked, and does nothing while the field
            // is null.
            mSingleHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.shareTo(entity);
                    }
                }
            });
        }else{
            // For style 1 the recycled tag is a MultiStyleHolder.
            MultiStyleHolder mMultiHolder = (MultiStyleHolder) convertView.getTag();
            mMultiHolder.tv_title.setText(entity.getTitle());
            mMultiHolder.tv_number.setText(entity.getClick());
            String[] imaurl = entity.getImg();
            // Three or more URLs use three thumbnails and ignore the rest. Two URLs use the first
            // two. Thumbnails without a URL are cleared, so an empty array clears all three.
            if(imaurl!=null&&imaurl.length>=3){
                displayImage(imaurl[0],mMultiHolder.iv_thumb_1,DisplayOption.EmptyDefaultOptions());
                displayImage(imaurl[1],mMultiHolder.iv_thumb_2,DisplayOption.EmptyDefaultOptions());
                displayImage(imaurl[2],mMultiHolder.iv_thumb_3,DisplayOption.EmptyDefaultOptions());
            }else if(imaurl!=null&&imaurl.length==2) {
                displayImage(imaurl[0],mMultiHolder.iv_thumb_1,DisplayOption.EmptyDefaultOptions());
                displayImage(imaurl[1],mMultiHolder.iv_thumb_2,DisplayOption.EmptyDefaultOptions());
                displayImage(null,mMultiHolder.iv_thumb_3,DisplayOption.EmptyDefaultOptions());
            }else{
                displayImage(null,mMultiHolder.iv_thumb_1,DisplayOption.EmptyDefaultOptions());
                displayImage(null,mMultiHolder.iv_thumb_2,DisplayOption.EmptyDefaultOptions());
                displayImage(null,mMultiHolder.iv_thumb_3,DisplayOption.EmptyDefaultOptions());
            }
            // Replaced on every bind, like the single-style handler, so a reused row never shares
            // a stale article.
            mMultiHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.shareTo(entity);
                    }
                }
            });
        }
        return convertView;
    }
    public class SingleStyleHolder {
        ImageView iv_thumb_1;
        TextView tv_title;
        TextView tv_number;
        TextView tv_money;
        RelativeLayout read;
        RelativeLayout share;
    }
    public class MultiStyleHolder {
        ImageView iv_thumb_1;
        ImageView iv_thumb_2;
        ImageView iv_thumb_3;
        TextView tv_title;
        TextView tv_number;
        TextView tv_money;
        RelativeLayout read;
        RelativeLayout share;
    }
    /**
     * Takes effect for rows that are already bound, because the click handlers read the field when
     * a click happens.
     */
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }
    /**
     * shareTo receives the bound Article as an Object.
     */
    public interface ShareListener{
        void shareTo(Object entity);
    }
}
