/*
 * Backs a list of PDF materials filtered by one DATUM_LENGTH value at a time. Records are grouped
 * into buckets in lists, one per entry of dateLengths at the same index, and getCount and getItem
 * read the bucket whose label equals datum_length. setDateLengthStrings must come before loadData
 * or addNewData, because grouping only uses the labels known when it runs and setting labels does
 * not regroup. Rows show name, size and a download label derived from DOWNLOADID. Label clicks
 * send LOAD, CANCEL or DELETE to the inherited onDownloadListener, and image taps open finished
 * downloads.
 */
package com.melretra.honda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.UIHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 按资料长度（DATUM_LENGTH）分类显示PDF资料的适配器
 * 
 */
public class ListViewGuidPdfAdapter extends BaseOnDownloadAdapter {
	private TextView empty_tv;

	private ArrayList<HashMap<String, String>> listItems;

	private String datum_length;

	/**
	 * Buckets run parallel to dateLengths by index; they are created on demand during grouping and
	 * are never removed, only emptied.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> lists = new ArrayList<ArrayList<HashMap<String, String>>>();
	private String type = "2";
	/**
	 * Category labels; the constructor's grouping runs before these exist, so it puts nothing into
	 * any bucket.
	 */
	private ArrayList<String> dateLengths;

	public ListViewGuidPdfAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String type) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		itemViewResource = resource;
		this.type = type;
		setItems(data);
	}

	/**
	 * Also selects the first label as the current filter; an empty or null list keeps the previous
	 * filter.
	 */
	public void setDateLengthStrings(ArrayList<String> dateLengthStrings) {
		this.dateLengths = dateLengthStrings;
		if (dateLengths != null && dateLengths.size() > 0) {
			datum_length = dateLengths.get(0);
		}
	}

	public void loadData(ArrayList<HashMap<String, String>> data) {
		setItems(data);
		showEmpty_tv();
		notifyDataSetChanged();
	}

	/**
	 * Unlike setItems, starts a fresh list when none exists, then regroups every record, old and
	 * new.
	 */
	public void addNewData(ArrayList<HashMap<String, String>> data) {
		if (listItems == null) {
			listItems = new ArrayList<HashMap<String, String>>();
		}
		listItems.addAll(data);
		clearTypedData();
		getDatumLengthData();
		showEmpty_tv();
		notifyDataSetChanged();
	}

	private void clearTypedData() {
		if (lists != null && lists.size() > 0) {
			int size = lists.size();
			for (int i = 0; i < size; i++) {
				ArrayList<HashMap<String, String>> item = lists.get(i);
				item.clear();
			}
		}
	}

	private void setItems(ArrayList<HashMap<String, String>> data) {
		listItems = data;
		getDatumLengthData();
	}

	/**
	 * Each record goes into every bucket whose label equals its DATUM_LENGTH, and into none if
	 * nothing matches. For example, with labels ["10","20"] a record with "20" lands in
	 * lists.get(1). Buckets are added while looping over labels for each record, so with no
	 * records no bucket is created.
	 */
	private synchronized void getDatumLengthData() {
		clearTypedData();

		if (listItems != null) {

			int size = listItems.size();
			int dateLengthSize = 0;
			if (dateLengths != null) {
				dateLengthSize = dateLengths.size();
			}
			for (int i = 0; i < size; i++) {
				HashMap<String, String> hashMap = listItems.get(i);
				String type = hashMap.get("DATUM_LENGTH").toString();
				if (type != null) {
					for (int j = 0; j < dateLengthSize; j++) {
						if (lists.size() <= j) {
							ArrayList<HashMap<String, String>> dateLengthTypeList = new ArrayList<HashMap<String, String>>();
							lists.add(dateLengthTypeList);
						}
						if (type.equals(dateLengths.get(j))) {
							ArrayList<HashMap<String, String>> dateLengthTypeList = lists.get(j);
							dateLengthTypeList.add(hashMap);
						}
					}
				}
			}
		} else {
			// With no data, every existing bucket is left empty.
			if (lists != null && lists.size() > 0) {
				int size = lists.size();
				for (int i = 0; i < size; i++) {
					ArrayList<HashMap<String, String>> item = lists.get(i);
					item.clear();
				}
			}
		}
	}

	/**
	 * Changes the filter and refreshes the empty label before redrawing.
	 */
	public void setDatum_length(String datum_length) {
		this.datum_length = datum_length;
		showEmpty_tv();
		notifyDataSetChanged();
	}

	public void setEmpty_tv(TextView empty_tv) {
		this.empty_tv = empty_tv;
	}

	private void showEmpty_tv() {
		if (empty_tv != null) {
			if (listItems == null || getCount() == 0) {
				empty_tv.setVisibility(View.VISIBLE);
				empty_tv.setText(R.string.data_empty);
			} else {
				empty_tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getCount() {
		// Finds the first label equal to datum_length and returns its bucket's size; a null
		// datum_length, an unknown label or a bucket not yet created gives 0.
		if (dateLengths != null && dateLengths.size() > 0) {
			int size = dateLengths.size();
			int size1 = lists.size();
			for (int i = 0; i < size && i < size1; i++) {
				if (dateLengths.get(i).equals(datum_length)) {
					ArrayList<HashMap<String, String>> item = lists.get(i);
					return item != null ? item.size() : 0;

				}
			}
		}
		return 0;

	}

	@Override
	public HashMap<String, String> getItem(int index) {
		if (dateLengths != null && dateLengths.size() > 0) {
			int size = dateLengths.size();
			for (int i = 0; i < size; i++) {
				// Uses the same label lookup as getCount; an index past the end of the bucket
				// returns null.
				if (dateLengths.get(i).equals(datum_length)) {
					ArrayList<HashMap<String, String>> item = lists.get(i);
					return item != null && index < item.size() ? lists.get(i).get(index) : null;

				}
			}
		}
		return null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取listitem视图
			convertView = listContainer.inflate(itemViewResource, null);

			// 获取布局中对应的图片控件
			listItemView = new ListItemView();
			listItemView.item_iv = (ImageView) convertView.findViewById(R.id.item_guide_iv);
			listItemView.item_tv_title = (TextView) convertView.findViewById(R.id.item_guide_tv);
			listItemView.item_control = (TextView) convertView.findViewById(R.id.item_guide_control);
			listItemView.item_tv_size = (TextView) convertView.findViewById(R.id.item_guide_tv_size);

			listItemView.item_guid_iv_tv_title = (TextView) convertView.findViewById(R.id.item_guid_iv_tv_title);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final HashMap<String, String> map = getItem(position);

		final String title = map.get("DATUM_NAME").toString();
		String image_url = map.get("IMAGE_URL").toString();
		if (title != null) {
			listItemView.item_tv_title.setText(title);
			listItemView.item_guid_iv_tv_title.setText(title);

		}
		// Bytes become megabytes with two decimals, rounded half up: "2621440" shows "2.50MB",
		// while missing or unparsable sizes show "0MB".
		String sizeStr = map.get("DATUM_SIZE");
		if (!TextUtils.isEmpty(sizeStr)) {
			try {
				float size = Float.valueOf(sizeStr) / 1024 / 1024;
				BigDecimal bd = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
				listItemView.item_tv_size.setVisibility(View.VISIBLE);
				listItemView.item_tv_size.setText(bd + "MB");
			} catch (NumberFormatException e) {
				LogUtils.e("size is wrong:" + sizeStr);
				e.printStackTrace();
				listItemView.item_tv_size.setText("0MB");
			}
		} else {
			listItemView.item_tv_size.setText("0MB");
		}

		final ImageView iv = listItemView.item_iv;
		final TextView tv = listItemView.item_control;

		// Tapping the image opens the PDF only for a finished download; every other state does
		// nothing.
		listItemView.item_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String downloadid = map.get("DOWNLOADID");
				if (!TextUtils.isEmpty(downloadid) && !"0".equals(downloadid)) {
					if (isFinishDownload(downloadid)) {
						UIHelper.showPDF(context, map);
					}
				}

			}
		});
		// The label encodes state: no DOWNLOADID or "0" means load, started but unfinished means
		// cancel, and finished means delete; the click handler below reads this text back.
		String downloadid = map.get("DOWNLOADID");
		if (TextUtils.isEmpty(downloadid) || "0".equals(downloadid)) {
			listItemView.item_control.setText(R.string.guide_control_load);

		} else {
			if (!isFinishDownload(downloadid)) {
				listItemView.item_control.setText(R.string.guide_control_cancel);

			} else {
				listItemView.item_control.setText(R.string.guide_control_delete);
			}
		}

		listItemView.item_control.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(final View v) {
				// textView的点击事件在接口中执行操作
				if (onDownloadListener != null) {
					String text = tv.getText().toString();

					// Load checks connectivity first: with no connection a message is shown, on
					// Wi-Fi the download starts at once, and on other networks a dialog asks for
					// confirmation. v is the label itself, the same view as tv.
					if (text.equals(context.getResources().getString(R.string.guide_control_load))) {
						/* 判断网络连接状态 */
						if (!DfnApplication.getInstance().isNetworkConnected()) {
							showUnDownloadDialog("", context.getString(R.string.getloading_nonetwork_label));
							return;
						} else if (DfnApplication.getInstance().isWifiNetWork()) {
							if (onDownloadListener != null) {
								onDownloadListener.onOperation(map, iv, (TextView) v, 1); // 下载
							}
						} else {
							showNotWifiBaseDialog(R.string.beginLoad_label_2G, map, iv, (TextView) v, OnOperationListener.LOAD);
						}

					} else if (text.equals(context.getResources().getString(R.string.guide_control_cancel))) {
						// Cancel and delete always go through confirmation dialogs carrying the
						// matching operation.
						showisLoadingBaseDialog(R.string.isdownLoading_label, map, iv, (TextView) v, OnOperationListener.CANCEL);
					} else if (text.equals(context.getResources().getString(R.string.guide_control_delete))) {
						showisDeleteBaseDialog(R.string.getDelete_label, map, iv, (TextView) v, OnOperationListener.DELETE);
					}

				}
			}
		});

		return convertView;

	}

}
