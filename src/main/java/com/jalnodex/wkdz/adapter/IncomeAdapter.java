/*
 * Shows a list of income records, one row per record with its type name, end time and amount. The
 * list given to the constructor is kept as passed, so changes to it show up the next time the list
 * redraws, and a null list shows no rows. Each new row gets its views looked up once and cached in
 * a holder kept as the view's tag.
 */
package com.jalnodex.wkdz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.model.UserIncomeEntity;

import java.util.List;

public class IncomeAdapter extends BaseAdapter{
	private List<UserIncomeEntity.IncomeResult.IncomeEntity> mlists;
	private Context cxt;
	private class ViewHolder{
		private TextView title;
		private TextView time;
		private TextView money;
	}
	public IncomeAdapter(Context ctx,List<UserIncomeEntity.IncomeResult.IncomeEntity> lists){
		this.cxt = ctx;
		this.mlists = lists;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView and getItem are never called for it.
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
		
		// Recycled views reuse the cached holder and skip inflation and findViewById; every field
		// is still rewritten below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.income_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.income_title);
			holder.time = (TextView) convertView.findViewById(R.id.income_time);
			holder.money = (TextView) convertView.findViewById(R.id.income_money);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		UserIncomeEntity.IncomeResult.IncomeEntity entity = mlists.get(position);
		holder.title.setText(entity.getStype_name());
		holder.time.setText(entity.getEnd_time());
		// Plain string concatenation, so an amount of 12.5 shows as "12.5元".
		holder.money.setText(entity.getAmount()+"元");
		
		return convertView;
	}

}
