/*
 * Shows a ranked list of users by share count, in the order the list is given, using the same row
 * layout as the earnings ranking. The first three positions get rank badge images, and later rows
 * hide the badge but keep its space. Each row shows the name, or the mobile number when the name
 * is null or empty, the share count followed by 分享, and an avatar loaded through XWBaseAdapter's
 * displayImage. Each new row caches its views in a holder stored as its tag, and a null list shows
 * no rows.
 */
package com.jalnodex.wkdz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.XWUserShareEntity;
import com.jalnodex.wkdz.utils.DisplayOption;
import com.jalnodex.wkdz.widget.RoundedImageView;

import java.util.List;

public class UserPhshareAdapter extends XWBaseAdapter {

	private Context context;
	private List<XWUserShareEntity.Result.UserShareEntity> mlist;

	public class ViewHolder {
		ImageView number;
		TextView tv_title;
		TextView tv_number;
		RoundedImageView iv_thumb_1;
	}

	public UserPhshareAdapter(Context context,
			List<XWUserShareEntity.Result.UserShareEntity> list) {
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The view lookups happen once per inflated row; a recycled row brings its holder in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xw_item_share, null);
			holder.number = (ImageView) convertView.findViewById(R.id.iv_ph);
			holder.iv_thumb_1 = (RoundedImageView) convertView
					.findViewById(R.id.imageView2);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_share);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XWUserShareEntity.Result.UserShareEntity entity = mlist
				.get(position);

		// Rank comes from position alone: positions 0, 1 and 2 get the three badge images. Each
		// branch sets visibility, so a recycled row that had its badge hidden shows it again.
		if (position == 0) {
			holder.number.setImageResource(R.drawable.ic_ph_one);
			holder.number.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			holder.number.setImageResource(R.drawable.ic_ph_two);
			holder.number.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			holder.number.setImageResource(R.drawable.ic_ph_three);
			holder.number.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's width, so rows below the top three line up with those
			// above.
			holder.number.setVisibility(View.INVISIBLE);
		}
		// The count is concatenated before the label, so 7 shows as "7分享".
		holder.tv_number.setText(entity.getNum() + "分享");
		// An empty or null name shows the mobile number instead.
		if(entity.getName() != null && !entity.getName().equals("")){
			holder.tv_title.setText(entity.getName());
		}else{
			holder.tv_title.setText(entity.getMobile());
		}
		// Reloaded on every bind so a reused row never keeps the earlier user's avatar;
		// R.drawable.ic_delfault_avatar is passed to DisplayOption as the default image.
		displayImage(
				entity.getImg(),
				holder.iv_thumb_1,
				DisplayOption
						.getDefaultInstance(R.drawable.ic_delfault_avatar));

		return convertView;
	}

}
