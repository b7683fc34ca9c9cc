/*
 * Feeds a list with one text row per city, showing the CITY entry of each item's map, in the order
 * the given list already has.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melretra.honda.db.R;
import com.melretra.honda.type.AMapCityComparator;

import java.util.ArrayList;

/**
 * 城市列表（已按拼音排序）: one row per city name.
 */
public class ListViewAMapCityAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show once notifyDataSetChanged is called.
	 */
	private ArrayList<AMapCityComparator> listItems;
	private LayoutInflater mLayoutInflater;
	private int resLayoutId;

	public ListViewAMapCityAdapter(Context context, ArrayList<AMapCityComparator> listItems, int resLayoutId) {
		mLayoutInflater = LayoutInflater.from(context);
		this.listItems = listItems;
		this.resLayoutId = resLayoutId;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the row layout's own layout params are not applied;
			// recycled rows skip this and only get new text.
			convertView = mLayoutInflater.inflate(resLayoutId, null);
		}
		((TextView) convertView.findViewById(R.id.amapcity_listitem_name))
				.setText(listItems.get(position).getAmapcity().get("CITY"));
		return convertView;
	}
}
