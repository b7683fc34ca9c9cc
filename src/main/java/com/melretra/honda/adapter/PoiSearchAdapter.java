/*
 * Shows each PoiItem as a row of its title and its snippet (the address text). changeData swaps in
 * a new list and redraws, and getCount treats a null list as zero rows.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.melretra.honda.db.R;

import java.util.List;

/**
 * Rows of POI search results and of saved places: the place's title and its address. A null list shows no rows.
 */
public class PoiSearchAdapter extends BaseAdapter {

	private List<PoiItem> poiItems;
	private LayoutInflater mLayoutInflater;

	public PoiSearchAdapter(Context context, List<PoiItem> poiItems) {
		mLayoutInflater = LayoutInflater.from(context);
		this.poiItems = poiItems;
	}

	/**
	 * 改变数据源
	 */
	public void changeData(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		// Replacing the list without this call would leave the ListView drawing stale rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return poiItems == null ? 0 : poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// The holder caches both TextViews in the row's tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_poi_search, null);
			listItemView = new ListItemView();
			listItemView.item_title = (TextView) convertView.findViewById(R.id.poi_search_item_title);
			listItemView.item_snippet = (TextView) convertView.findViewById(R.id.poi_search_item_snippet);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		PoiItem poiItem = poiItems.get(position);
		listItemView.item_title.setText(poiItem.getTitle());
		listItemView.item_snippet.setText(poiItem.getSnippet());
		return convertView;
	}

	/**
	 * Holder stored in each row's tag by getView.
	 */
	static class ListItemView {
		TextView item_title;
		TextView item_snippet;
	}
}
