/*
 * Shows saved point accounts by phone number in a ListView that fills this layout. The inner
 * adapter reads saveUserInfoList on every call and reports zero rows while that field is still
 * null. setSaveUserInfoList stores the new list, or an empty one for null, and tells the adapter
 * to refresh. setOnItemSelectListener forwards row clicks straight to the ListView.
 */
package com.melretra.honda.view.pointview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melretra.honda.bean.pointBean.PointSaveUserInfo;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;

public class PointHistoryView extends LinearLayout {

	private AdapterView.OnItemClickListener onItemClickListener;
	private ArrayList<PointSaveUserInfo> saveUserInfoList;
	private AccountHistoryAdapter adapter;
	private Context context;
	private ListView listView;
	
	public PointHistoryView(Context context) {
		super(context);
		this.context = context;
		listView = new ListView(context);
		adapter = new AccountHistoryAdapter();
		listView.setAdapter(adapter);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(listView, params);
	}
	
	/**
	 * The list is stored by reference and is not copied. Edits the caller makes afterwards appear
	 * only after this method is called again, since the refresh is issued only here.
	 */
	public void setSaveUserInfoList(ArrayList<PointSaveUserInfo> saveUserInfoList) {
		if (saveUserInfoList == null) {
			this.saveUserInfoList = new ArrayList<PointSaveUserInfo>();
		} else {
			this.saveUserInfoList = saveUserInfoList;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passing null leaves the current listener in place instead of removing it.
	 */
	public void setOnItemSelectListener(AdapterView.OnItemClickListener onItemClickListener) {
		if (onItemClickListener != null) {
			this.onItemClickListener = onItemClickListener;
			
			listView.setOnItemClickListener(onItemClickListener);
		}
	}
	
	class AccountHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return saveUserInfoList == null ? 0:saveUserInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return saveUserInfoList == null ? null:saveUserInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView brings its ViewHolder in the tag, so inflation and the
		 * findViewById lookup happen only for new rows. The account text is set on every call,
		 * blank when the phone is empty, so reused rows never show stale numbers.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_point_account_list_history, null);
				holder = new ViewHolder();
				holder.account = (TextView) convertView.findViewById(R.id.account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//处理显示内容
			String account = saveUserInfoList.get(position).getPhone();
			if (!StringUtils.isEmpty(account)) {
				holder.account.setText(account);
			} else {
				holder.account.setText("");
			}
			return convertView;
		}
		
		class ViewHolder {
			public TextView account;
		} 
	}

}
