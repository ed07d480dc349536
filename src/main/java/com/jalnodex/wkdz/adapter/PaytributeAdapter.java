/*
 * Shows a list of tribute payments, one row per entry with a round avatar, the payer's mobile
 * number, an end time and the amount. It extends XWBaseAdapter to use its displayImage helper for
 * the avatar, while keeping its own list and row counting. The list from the constructor is kept
 * as passed, and a null list shows no rows. Each new row caches its four views in a holder stored
 * as the view's tag, and every field is refilled on each bind.
 */
package com.jalnodex.wkdz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.PayTributeEntity;
import com.jalnodex.wkdz.utils.DisplayOption;
import com.jalnodex.wkdz.widget.RoundedImageView;

import java.util.List;

public class PaytributeAdapter extends XWBaseAdapter{
	private List<PayTributeEntity.PayTributeResult.TributeEntity> mlists;
	private Context cxt;
	private class ViewHolder{
		private TextView title;
		private TextView time;
		private TextView money;
		private RoundedImageView avtar;
	}
	public PaytributeAdapter(Context ctx,List<PayTributeEntity.PayTributeResult.TributeEntity> lists){
		this.cxt = ctx;
		this.mlists = lists;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView never reaches it.
		return mlists!=null?mlists.size():0;
	}
	@Override
	public Object getItem(int position) {
		return mlists.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflation and view lookups happen only for new rows; recycled rows take their holder
		// from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.paytribute_item, null);
			holder.avtar = (RoundedImageView) convertView.findViewById(R.id.user_avatar);
			holder.title = (TextView) convertView.findViewById(R.id.income_title);
			holder.time = (TextView) convertView.findViewById(R.id.income_time);
			holder.money = (TextView) convertView.findViewById(R.id.income_money);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		PayTributeEntity.PayTributeResult.TributeEntity entity = mlists.get(position);
		// The title slot shows the mobile number; nothing falls back to a name here.
		holder.title.setText(entity.getMobile());
		holder.time.setText(entity.getEnd_time());
		holder.money.setText(entity.getAmount()+"元");
		// The avatar is reloaded on every bind, so a recycled row drops the previous entry's
		// picture; R.drawable.ic_delfault_avatar is passed to DisplayOption as the default image.
		displayImage(entity.getImg(), holder.avtar,DisplayOption.getDefaultAvatarInstance(R.drawable.ic_delfault_avatar));
		return convertView;
	}

}
