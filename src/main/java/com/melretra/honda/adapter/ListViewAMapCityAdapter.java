package com.melretra.honda.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melretra.honda.db.R;
import com.melretra.honda.type.AMapCityComparator;

import java.util.ArrayList;

/**
 * 城市列表（已按拼音排序），按拼音首字母 A-Z 分节供 IndexableListView 索引.
 */
public class ListViewAMapCityAdapter extends BaseAdapter implements SectionIndexer {

	private static final String[] SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("(?!^)");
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
			convertView = mLayoutInflater.inflate(resLayoutId, null);
		}
		((TextView) convertView.findViewById(R.id.amapcity_listitem_name))
				.setText(listItems.get(position).getAmapcity().get("CITY"));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < listItems.size(); i++) {
			if (getSectionForPosition(i) >= section) {
				return i;
			}
		}
		return listItems.size() - 1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String pinyin = listItems.get(position).getPinyin();
		int section = TextUtils.isEmpty(pinyin) ? 0 : Character.toUpperCase(pinyin.charAt(0)) - 'A';
		return Math.max(0, Math.min(SECTIONS.length - 1, section));
	}
}
