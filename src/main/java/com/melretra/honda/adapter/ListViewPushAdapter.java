/*
 * Lists push messages from string-keyed maps, showing title, content, a formatted time, a
 * new-message mark and a dealer-store mark. loadData replaces the list after clearing the old one,
 * addNewData appends to it, and both then trigger a redraw. getView reuses a tag-cached holder and
 * sets each mark's visibility from the STATUS and IS_ESP_SHOP values.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretra.honda.db.R;
import com.melretra.honda.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewPushAdapter extends BaseAdapter {

	private final static String TAG = ListViewPushAdapter.class.getSimpleName();
	private ArrayList<HashMap<String, String>> mLvData;
	private LayoutInflater mLayoutInflater;
	private int resLayoutId;

	public ListViewPushAdapter(Context context,
			ArrayList<HashMap<String, String>> mLvData, int resLayoutId) {
		// 创建布局容器
		mLayoutInflater = LayoutInflater.from(context);
		this.mLvData = mLvData;
		this.resLayoutId = resLayoutId;
	}

	/**
	 * 刷新数据
	 * 
	 * @param data
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		// The old list is cleared before the reference moves, so a caller still holding it sees it
		// empty.
		mLvData.clear();
		mLvData = data;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	public void addNewData(ArrayList<HashMap<String, String>> data) {
		this.mLvData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ListUtils.getSize(mLvData);
	}

	@Override
	public Object getItem(int position) {
		return mLvData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Inflation and view lookup happen only for a new row; recycled rows reuse the holder kept
		// in their tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(this.resLayoutId, null);
			listItemView = new ListItemView();

			listItemView.item_new_img = (ImageView) convertView
					.findViewById(R.id.item_new_img);

			listItemView.item_title = (TextView) convertView
					.findViewById(R.id.item_push_title);
			listItemView.item_content = (TextView) convertView
					.findViewById(R.id.item_push_content);
			listItemView.item_time = (TextView) convertView
					.findViewById(R.id.item_push_time);
			listItemView.item_store = (TextView) convertView
					.findViewById(R.id.item_push_store);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final HashMap<String, String> listItem = mLvData.get(position);

		// Every key read here must be present, since calling toString on a missing value throws
		// NullPointerException.
		String pushstatus = listItem.get("STATUS").toString();
		String isEspShop = listItem.get("IS_ESP_SHOP").toString();
		String date = listItem.get("LAST_UPDATED_DATE").toString();

		listItemView.item_title.setText(listItem.get("MSG_TITLE").toString());
		listItemView.item_content
				.setText(listItem.get("MSG_CONTENT").toString());
		// A LAST_UPDATED_DATE that new Date(String) cannot parse is shown as given.
		listItemView.item_time.setText(dateFromatToString(date));

		// 是否为新消息的黄色标记
		if (pushstatus.equals("1")) {
			// A STATUS of "1" shows the new-message mark and "0" removes it from the layout with
			// GONE.
			listItemView.item_new_img.setVisibility(View.VISIBLE);
		} else if (pushstatus.equals("0")) {
			listItemView.item_new_img.setVisibility(View.GONE);
		}

		// 是否为HONDA专营店推送的消息图标标记
		if (isEspShop.equals("0")) {
			// Only "0" hides the store mark; every other IS_ESP_SHOP value shows it.
			listItemView.item_store.setVisibility(View.GONE);
		} else {
			listItemView.item_store.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ListItemView {
		public TextView item_title;// 标题
		public TextView item_content;// 内容
		public TextView item_time;// 时间
		public TextView item_store;
		public ImageView item_new_img;// 新消息标记
	}

	/**
	 * Parses with the legacy Date(String) constructor, which throws IllegalArgumentException for
	 * text it cannot read. A parsed value is rewritten in the default time zone as year-month-day
	 * and 24-hour hours:minutes:seconds.
	 */
	private String dateFromatToString(String date) {
		Date dateFromat;
		try {
			dateFromat = new Date(date);
		} catch (IllegalArgumentException e) {
			return date;
		}
		// A new formatter is made on every call, and the pattern pads each field to a fixed width,
		// so month 3 becomes "03".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(dateFromat);
	}

}
