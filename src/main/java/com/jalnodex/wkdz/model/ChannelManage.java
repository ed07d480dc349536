/*
 * Reads and writes the user's shown and other channels in the channel table. A save for one kind
 * deletes every row of that kind and inserts the list in one transaction, storing each item's list
 * position as orderId. Reads return that kind's rows sorted by orderId, so a list reads back in
 * the order it was saved. The selected column keeps the kinds apart, so saving one kind never
 * touches the other's rows.
 */
package com.jalnodex.wkdz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnodex.wkdz.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's channels in SQLHelper's channel table. Saving a list replaces the stored list of the
 * same kind (shown or other) and keeps its order.
 */
public class ChannelManage {
	private static ChannelManage channelManage;
	private SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
	}

	public static ChannelManage getManage(SQLHelper helper) {
		// One shared instance, replaced whenever a different helper object is passed in.
		if (channelManage == null || channelManage.helper != helper) {
			channelManage = new ChannelManage(helper);
		}
		return channelManage;
	}

	public void deleteAllChannel() {
		helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, null, null);
	}

	public void saveUserChannel(List<XWChannelEntity.Result.Channel> list) {
		saveChannel(list, 1);
	}

	public void saveOtherChannel(List<XWChannelEntity.Result.Channel> list) {
		saveChannel(list, 0);
	}

	private void saveChannel(List<XWChannelEntity.Result.Channel> list, int selected) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
		// as well, and the previous list stays.
		db.beginTransaction();
		try {
			db.delete(SQLHelper.TABLE_CHANNEL, SQLHelper.SELECTED + " = ?",
					new String[] { String.valueOf(selected) });
			for (int i = 0; i < list.size(); i++) {
				XWChannelEntity.Result.Channel channel = list.get(i);
				ContentValues values = new ContentValues();
				values.put(SQLHelper.ID, channel.getId());
				values.put(SQLHelper.NAME, channel.getTypename());
				// Example: saving [A, B] stores orderId 0 for A and 1 for B.
				values.put(SQLHelper.ORDERID, i);
				values.put(SQLHelper.SELECTED, selected);
				db.insert(SQLHelper.TABLE_CHANNEL, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 用户选中的频道, 按顺序 */
	public List<XWChannelEntity.Result.Channel> getUserChannel() {
		return getChannel(1);
	}

	/** 其余未选中的频道, 按顺序 */
	public List<XWChannelEntity.Result.Channel> getOtherChannel() {
		return getChannel(0);
	}

	private List<XWChannelEntity.Result.Channel> getChannel(int selected) {
		ArrayList<XWChannelEntity.Result.Channel> list = new ArrayList<XWChannelEntity.Result.Channel>();
		Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_CHANNEL,
				new String[] { SQLHelper.ID, SQLHelper.NAME }, SQLHelper.SELECTED + " = ?",
				new String[] { String.valueOf(selected) }, null, null, SQLHelper.ORDERID + " ASC");
		try {
			while (cursor.moveToNext()) {
				// Only id and typename are restored; other channel fields stay at their defaults.
				XWChannelEntity.Result.Channel channel = new XWChannelEntity.Result.Channel();
				channel.setId(cursor.getInt(0));
				channel.setTypename(cursor.getString(1));
				list.add(channel);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
