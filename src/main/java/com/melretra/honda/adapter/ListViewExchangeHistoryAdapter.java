/*
 * Shows gift exchange history rows built from string maps: gift name, exchange code, points spent,
 * exchange date formatted as year-month-day, pickup status and an image loaded through Universal
 * Image Loader. getView reads each row's map through a reused holder, and a private helper
 * reformats the date. The cancel view is hidden for each of the three known status codes.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewExchangeHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> listItems;
	private final LayoutInflater listContainer;
	private final int itemViewResource;
	private DfnApplication application;

	public ListViewExchangeHistoryAdapter(Context context,
			DfnApplication application,
			ArrayList<HashMap<String, String>> data, int resource) {
		super();
		this.application = application;
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	/**
	 * Empties the list it held before and then adopts data as the backing list; addNewData appends
	 * into whichever list was last adopted.
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		listItems.clear();
		listItems = data;
		notifyDataSetChanged();
	}

	public void addNewData(ArrayList<HashMap<String, String>> data) {
		listItems.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ListUtils.getSize(listItems);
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
		// Holder pattern: the inflated row keeps its child views as its tag, so a recycled row
		// does not look them up again.
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();

			listItemView.item_exchange_img = (ImageView) convertView.findViewById(R.id.item_exchange_img);
			listItemView.item_exchange_name = (TextView) convertView.findViewById(R.id.item_exchange_title);
			listItemView.item_exchange_code = (TextView) convertView.findViewById(R.id.item_exchange_code);
			listItemView.item_exchange_point = (TextView) convertView.findViewById(R.id.item_exchange_point);
			listItemView.item_exchange_time = (TextView) convertView.findViewById(R.id.item_exchange_time);
			listItemView.item_exchange_state = (TextView) convertView.findViewById(R.id.item_exchange_state);
			listItemView.item_exchange_cancel = (TextView) convertView.findViewById(R.id.item_exchange_cancel);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Each key read below has toString called on it, so every row must carry GIFT_CHANGE_NO,
		// GIFT_POINT, GIFT_NAME, GC_NO, CHANGE_DATE, STATUS and IMAGE_URL as non-null values.
		HashMap<String, String> map = listItems.get(position);

		// 兑换编号
		String order_no = map.get("GIFT_CHANGE_NO").toString();
		// 礼品积分
		String gift_point = map.get("GIFT_POINT").toString();

		// 设置各个控件的值
		listItemView.item_exchange_name.setText(map.get("GIFT_NAME").toString());

		listItemView.item_exchange_code.setText(""+ map.get("GC_NO").toString());

		// Example: a GIFT_POINT of "200" is shown as "兑换积分：200分".
		listItemView.item_exchange_point.setText("兑换积分："+ map.get("GIFT_POINT").toString() + "分");
		String changeDate = map.get("CHANGE_DATE").toString();
		changeDate = dateFromatToString(changeDate);
		listItemView.item_exchange_time.setText(changeDate);

		// 礼品的领取状态（0表示未领取，1表示已领取）
		String isget = map.get("STATUS").toString();
		// "0", "1" and "-1" map to unclaimed, claimed and cancelled labels. Any other status
		// leaves the label empty and keeps the cancel view's visibility from the recycled row.
		String state = "";
		if (isget.equals("0")) {
			state = "未领取";
			listItemView.item_exchange_cancel.setVisibility(View.GONE);
		} else if (isget.equals("1")) {
			state = "已领取";
			listItemView.item_exchange_cancel.setVisibility(View.GONE);
		} else if (isget.equals("-1")) {
			state = "取消领取";
			listItemView.item_exchange_cancel.setVisibility(View.GONE);
		}

		listItemView.item_exchange_state.setText(state);

		// 设置图片
		String path = map.get("IMAGE_URL").toString();
		// The image is loaded from the row's URL into the ImageView, off the list-building path.
		ImageLoader.getInstance().displayImage(path,
				listItemView.item_exchange_img);

		/**
		 * 取消订单的点击事件
		 */
		listItemView.item_exchange_cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						HashMap<String, Object> loginInfoMap = application
								.getDecryUserLoginInfo();
						String points = loginInfoMap.get("USER_POINT").toString();
						String info_no = loginInfoMap.get("USER_INFO_NO").toString();

					}
				});

		return convertView;
	}

	/**
	 * Parses the raw text with the legacy Date(String) parser, which throws
	 * IllegalArgumentException when it cannot read the text. It then reformats the value as
	 * dash-separated year-month-day, dropping any time of day, using the default locale and time
	 * zone.
	 */
	private String dateFromatToString(String date) {
		final String format = "yyyy-MM-dd";
		Date dates = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		date = sdf.format(dates);
		return date;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView item_exchange_img;
		public TextView item_exchange_name;
		public TextView item_exchange_code;
		public TextView item_exchange_point;
		public TextView item_exchange_time;
		public TextView item_exchange_state;
		public TextView item_exchange_cancel;

	}

}
