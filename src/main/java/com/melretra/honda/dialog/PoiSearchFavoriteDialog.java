/*
 * Lists saved places through a PoiSearchAdapter with an empty-state view; a tap dismisses the
 * dialog and passes the tapped PoiItem to the listener set by setOnListClickListener.
 * changePoiItems updates both the dialog's list and the adapter's, which must stay the same list
 * because clicks index the dialog's list by adapter position.
 */
package com.melretra.honda.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.melretra.honda.adapter.PoiSearchAdapter;
import com.melretra.honda.db.R;

import java.util.List;

/**
 * 显示收藏夹中的地址 (the places CommonUtil saved). A tap closes the dialog and hands the place to the listener.
 */
public class PoiSearchFavoriteDialog extends Dialog {
	private List<PoiItem> poiItems;
	private PoiSearchAdapter adapter;
	private Context context;

	/**
	 * poiItems may be null (nothing saved yet): the dialog then shows its empty text.
	 */
	public PoiSearchFavoriteDialog(Context context, List<PoiItem> poiItems) {
		super(context);
		this.context = context;
		this.poiItems = poiItems;
		// The adapter is built before onCreate runs, so setAdapter there already has it.
		adapter = new PoiSearchAdapter(context, poiItems);
		onCreate();
	}

	private void onCreate() {
		setTitle(R.string.poi_favorite_title);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_poi_search_favorite, null);
		setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.poi_favorite_list);
		// Shown in place of the list while the adapter has no rows, which includes a null list.
		listView.setEmptyView(view.findViewById(R.id.poi_favorite_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The listener is read at tap time, so it must be set before the user can tap a
				// row.
				mOnClickListener.onListItemClick(PoiSearchFavoriteDialog.this, poiItems.get(position));
			}
		});
	}

	/**
	 * 改变数据源
	 */
	public void changePoiItems(List<PoiItem> poiItems) {
		// Kept in step with the adapter so poiItems.get(position) names the row that was tapped.
		this.poiItems = poiItems;
		adapter.changeData(poiItems);
	}

	public interface OnListItemClick {
		void onListItemClick(PoiSearchFavoriteDialog poiSearchFavoriteDialog, PoiItem poiItem);
	}

	protected OnListItemClick mOnClickListener;

	public void setOnListClickListener(OnListItemClick l) {
		this.mOnClickListener = l;
	}
}
