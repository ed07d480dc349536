/*
 * Backs a list of BaowenEntity rows with two row layouts, one with a single thumbnail and one with
 * three. getItemViewType picks the layout from the entry's image array. getView inflates that
 * layout only when no recycled view is passed in, keeps its child views in a holder stored as the
 * view's tag, and then binds the title, click text, thumbnails and a share click handler.
 * Thumbnails go through displayImage, inherited from XWBaseAdapter. Besides the list and context
 * set in the constructor, the only state is the share callback, which is read each time a share
 * area is clicked.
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

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.XWBaowenEntity.Result.BaowenEntity;
import com.jalnodex.wkdz.utils.DisplayOption;

import java.util.List;

public class XWBaowenListAdapter<T> extends XWBaseAdapter<T> {
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), because each
     * view type has to be below getViewTypeCount.
     */
    private final int StyleCount = 2;
    private List<BaowenEntity> mlist = null;
    private Context context;
    private ShareListener shareListener;
    /**
     * The list is stored as given, not copied; a null list gives zero rows through getCount.
     */
    public XWBaowenListAdapter(Context context,List<BaowenEntity> list){
        this.context = context;
        mlist = list;
    }
    @Override
    public int getCount() {
        return mlist != null ? mlist.size(): 0;
    }

    @Override
    public int getItemViewType(int position) {
        BaowenEntity entity = (BaowenEntity) getItem(position);
        // A non-null array whose length is not exactly one gives type 1 (multi), so lengths 0, 2
        // and 3 or more all use the multi layout. For example, two URLs give 1, one URL gives 0,
        // and a null array gives 0.
        return entity.getImg()!=null&&entity.getImg().length!=1 ? 1:0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check: positions are only requested below getCount, which is 0 for a
        // null list.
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
        final BaowenEntity entity = mlist.get(position);
        // A non-null convertView was built by an earlier call for the same view type, so only a
        // fresh view needs inflating and its holder filling.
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
                mSingleHolder.shareIcon = (ImageView) convertView.findViewById(R.id.share);
                mSingleHolder.shareTxt = (TextView) convertView.findViewById(R.id.share_title);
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
                mMultiHolder.shareIcon = (ImageView) convertView.findViewById(R.id.share);
                mMultiHolder.shareTxt = (TextView) convertView.findViewById(R.id.share_title);
                convertView.setTag(mMultiHolder);
            }
        }
        if(style==0){
            // The cast relies on the view type, since a recycled view reaching this branch was
            // built by the style 0 branch above.
            SingleStyleHolder mSingleHolder = (SingleStyleHolder) convertView.getTag();
            mSingleHolder.tv_title.setText(entity.getTitle());
            mSingleHolder.tv_number.setText(entity.getClick());
            String url = null;
            // Style 0 means the array is null or has exactly one entry, so index 0 is in range
            // whenever the array exists; a null array passes a null URL.
            if(entity.getImg()!=null)
                url = entity.getImg()[0];
            displayImage(url,mSingleHolder.iv_thumb_1, DisplayOption.EmptyDefaultOptions());
            // The icon and the text colour are applied on every bind, not only when the view is
            // inflated.
            mSingleHolder.shareIcon.setImageResource(R.drawable.xw_share);
            mSingleHolder.shareTxt.setTextColor(Color.parseColor("#999999"));
            // A new listener is attached on every bind so that a recycled row shares the entity
            // now at this position, not the one it showed before. shareListener is read when the
            // click happens, so a listener set after binding still applies; with none set, the
            // click does nothing.
            mSingleHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.shareTo(entity);
                    }
                }
            });
        }else{
            // Same recycling rule as the single branch, here with a MultiStyleHolder as the tag.
            MultiStyleHolder mMultiHolder = (MultiStyleHolder) convertView.getTag();
            mMultiHolder.tv_title.setText(entity.getTitle());
            mMultiHolder.tv_number.setText(entity.getClick());
            mMultiHolder.shareIcon.setImageResource(R.drawable.xw_share);
            mMultiHolder.shareTxt.setTextColor(Color.parseColor("#999999"));
            String[] imaurl = entity.getImg();
            // Three or more URLs fill all three thumbnails and any extra URLs are ignored. Exactly
            // two URLs fill the first two. Thumbnails without a URL are cleared, so an empty array
            // clears all three.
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
            // Rebound on each call for the same reason as the single-style handler.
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
        ImageView shareIcon;
        TextView shareTxt;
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
        ImageView shareIcon;
        TextView shareTxt;
    }
    /**
     * Can be called before or after rows are bound, since handlers read the field at click time;
     * null makes share clicks do nothing.
     */
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }
    /**
     * shareTo receives the bound BaowenEntity, typed as Object.
     */
    public interface ShareListener{
        void shareTo(Object entity);
    }
}
