/*
 * Shows a full-width popup list of map POI search results. Tapping an item closes the popup and
 * passes the chosen PoiItem to the listener given to setOnListClickListener. The constructor that
 * takes a list creates the adapter before onCreate inflates the layout, so the ListView gets its
 * adapter at once. changePoiItems keeps the field and the adapter on the same list.
 */
package com.melretra.honda.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.services.core.PoiItem;
import com.melretra.honda.adapter.PoiSearchAdapter;
import com.melretra.honda.db.R;

import java.util.List;

/**
 * 显示高德POI搜索结果的弹出列表
 *
 */
public class PoiSearchResultPopuWindow extends PopupWindow implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	private View view;
	private List<PoiItem> poiItems;
	private PoiSearchAdapter adapter;
	private Context context;
	
	public PoiSearchResultPopuWindow(Context context) {
		super(context);
	}
	
	public PoiSearchResultPopuWindow(Context context, List<PoiItem> poiItems) {
		this(context);
		this.poiItems = poiItems;
		this.context = context;
		adapter = new PoiSearchAdapter(context, poiItems);
		// Must come after the adapter is created, since onCreate hands it to the ListView.
		onCreate();
	}
	
	private void onCreate() {
		view = LayoutInflater.from(context).inflate(R.layout.routesearch_list_poi, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView)view.findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses first, then looks up the tapped position in the current list; a
				// listener must be set before any tap.
				dismiss();
				mOnClickListener.onListItemClick(PoiSearchResultPopuWindow.this, poiItems.get(position));
			}
		});
	}
	
	/**
	 * 改变数据源 
	 */
	public void changePoiItems(List<PoiItem> poiItems) {
		// The field is updated as well, so click lookups by position match the rows the adapter
		// now shows.
		this.poiItems = poiItems;
		if(adapter != null) {
			adapter.changeData(poiItems);
		}
	}
	
	/**
	 * These class-level listener methods have empty bodies; the ListView uses the anonymous
	 * listener set in onCreate.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	public interface OnListItemClick {
		void onListItemClick(PoiSearchResultPopuWindow poiSearchResultPopuWindow, PoiItem poiItem);
	}
	
	protected OnListItemClick mOnClickListener;

	public void setOnListClickListener(OnListItemClick l) {
		this.mOnClickListener = l;
	}

}
