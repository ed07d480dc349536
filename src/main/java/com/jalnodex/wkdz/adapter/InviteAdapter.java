/*
 * Shows a list of invite rewards, one row per invited user with the username, creation time and
 * money earned. The layout reuses the income row's view ids, filling them with invite fields
 * instead. The list from the constructor is kept as passed, a null list shows no rows, and each
 * row caches its views in a holder stored as its tag.
 */
package com.jalnodex.wkdz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.InviteIncomeEntity;

import java.util.List;

public class InviteAdapter extends BaseAdapter{
	private List<InviteIncomeEntity.InviteResult.InviteEntity> mlists;
	private Context cxt;
	private class ViewHolder{
		private TextView title;
		private TextView time;
		private TextView money;
	}
	public InviteAdapter(Context ctx,List<InviteIncomeEntity.InviteResult.InviteEntity> lists){
		this.cxt = ctx;
		this.mlists = lists;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so no row is ever requested from it.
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
		
		// A new row is inflated and its three text views are cached once; a recycled row fetches
		// them from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.invite_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.income_title);
			holder.time = (TextView) convertView.findViewById(R.id.income_time);
			holder.money = (TextView) convertView.findViewById(R.id.income_money);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		InviteIncomeEntity.InviteResult.InviteEntity entity = mlists.get(position);
		holder.title.setText(entity.getUsername());
		holder.time.setText(entity.getCreate_time());
		// The money value is concatenated with the unit, so 3 shows as "3元".
		holder.money.setText(entity.getMoney()+"元");
		
		return convertView;
	}

}
