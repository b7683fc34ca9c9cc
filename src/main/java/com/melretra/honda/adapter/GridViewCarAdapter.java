/*
 * Fills grid cells with an image and a caption from a list of string maps. getView inflates the
 * cell layout only when there is no view to reuse and keeps its two views in a ListItemView set as
 * the view's tag. It then loads the TBD1 URL through Universal Image Loader, using options built
 * in the constructor, and sets the VALUE_NAME text. loadData replaces the list and addNewData
 * appends to it, and both refresh the grid.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.db.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewCarAdapter extends BaseAdapter {

	private final Context context;

	private final LayoutInflater listContainer;

	private final int itemViewResource;

	private ArrayList<HashMap<String, String>> listItems;

	private DisplayImageOptions options;

	
	
	public GridViewCarAdapter(Context context,
			ArrayList<HashMap<String, String>> listItems, int itemViewResource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		this.listItems = listItems;
		initDisplayOpton();
	}

	
	/**
	 * 装载数据
	 * 
	 * @param listItems
	 */
	public void loadData(ArrayList<HashMap<String, String>> listItems) {
		// Keeps the caller's list object itself, so later changes the caller makes to that list
		// show up after the next refresh.
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

	/**
	 * 数据增加
	 * 
	 * @param listItems
	 *            增加的项
	 */
	public void addNewData(ArrayList<HashMap<String, String>> listItems) {
		// Appends into the current list object in place, so that list must be non-null.
		this.listItems.addAll(listItems);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return listItems != null ? listItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// Only a new view is inflated; a recycled view reuses the holder in its tag and skips the
		// findViewById lookups.
		if (convertView == null) {
			// 获取列表项布局
			convertView = listContainer.inflate(itemViewResource, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.gridview_item_tv = (TextView) convertView.findViewById(R.id.gridview_item_tv);
			listItemView.gridview_item_iv = (ImageView) convertView.findViewById(R.id.gridview_item_iv);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		HashMap<String, String> item = listItems.get(position);
		// A missing TBD1 becomes an empty URI, which shows the drawable set by
		// showImageForEmptyUri.
		String imageUrl=item.get("TBD1")==null?"":item.get("TBD1").toString();
		ImageLoader.getInstance().displayImage(imageUrl, listItemView.gridview_item_iv, options);
		// VALUE_NAME must be present, because toString is called on the value without a null
		// check.
		listItemView.gridview_item_tv.setText(item.get("VALUE_NAME").toString());
	return convertView;
	}

	// ListItemView类：即封装了View中的各个组件
	static class ListItemView { // 自定义控件集合
		public TextView gridview_item_tv;
		public ImageView gridview_item_iv;
	}
	
	/**
	 * Images are cached in memory and on disk, decoded as ARGB_8888, and the default icon is shown
	 * while loading, on failure and for an empty URI.
	 */
	private void initDisplayOpton() {
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.item_gridview_icon_default)
				.showImageOnFail(R.drawable.item_gridview_icon_default)
				.showImageForEmptyUri(R.drawable.item_gridview_icon_default)
				.cacheOnDisk(true).decodingOptions(decodingOptions).build();
	}

}
