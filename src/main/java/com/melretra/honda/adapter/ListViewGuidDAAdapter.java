/*
 * Backs a list of downloadable materials that shows one category at a time. Records are maps keyed
 * by column names; they are split by DATUM_TYPE into video, picture and PDF lists, and getCount,
 * getItem and getView read whichever list datum_type selects. setItems and addNewData rebuild the
 * split through getDatumLengthData, which for picture records also loads their sub-records into
 * datum_d for the image viewer. Each row's control label encodes its download state (load, cancel
 * or delete), taken from DOWNLOADID and the inherited isFinishDownload check. Clicks hand LOAD,
 * CANCEL, DELETE or PLAY to the inherited onDownloadListener, either directly or after a dialog.
 */
package com.melretra.honda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.FileInfoSubDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.UIHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 资料的适配器，可以根据资料的类型分类显示资料
 * 
 * 
 */
public class ListViewGuidDAAdapter extends BaseOnDownloadAdapter {

	/**
	 * These values are compared against each record's DATUM_TYPE and against datum_type; any value
	 * other than the three types, such as DATUM_ALL, makes getCount and getItem fall back to the
	 * whole unsplit list.
	 */
	private static final String DATUM_ALL = "0";
	public static final String DATUM_TYPE_VIDEO = "1";
	public static final String DATUM_TYPE_PIC = "2";
	public static final String DATUM_TYPE_PDF = "3";

	private TextView empty_tv;

	/**
	 * The caller's list is kept by reference, so addNewData appends into the caller's own object;
	 * the three typed lists below hold the same map instances, not copies.
	 */
	private ArrayList<HashMap<String, String>> listItems;
	private ArrayList<HashMap<String, String>> listItemsVideo = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> listItemsPic = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> listItemsPdf = new ArrayList<HashMap<String, String>>();
	/**
	 * Selects which list the adapter exposes; it starts on PDF until setDatum_length changes it.
	 */
	private String datum_type = DATUM_TYPE_PDF;

	private FileInfoSubDownloadHelper fileInfoSubDownloadHelper;
	/**
	 * Holds sub-records per DATUM_NO for picture records, filled during regrouping and read when a
	 * picture row's image is tapped; a repeated DATUM_NO overwrites the earlier entry.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> datum_d = new HashMap<String, ArrayList<HashMap<String, String>>>();

	public ListViewGuidDAAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String datum_type) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

		itemViewResource = resource;
		fileInfoSubDownloadHelper = new FileInfoSubDownloadHelper(context);
		fileInfoDownloadHelper = new FileInfoDownloadHelper(context);
		setItems(data);
	}

	/**
	 * Replaces the data wholesale, regroups it, refreshes the empty-state label and then redraws;
	 * the empty check must follow regrouping because getCount reads the typed lists.
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		setItems(data);
		showEmpty_tv();
		notifyDataSetChanged();
	}

	private void clearTypedData() {
		if (listItemsVideo.size() > 0) {
			listItemsVideo.clear();
		}
		if (listItemsPic.size() > 0) {
			listItemsPic.clear();
		}
		if (listItemsPdf.size() > 0) {
			listItemsPdf.clear();
		}
	}

	/**
	 * Needs listItems to be non-null, so the adapter must already hold a list; the whole list is
	 * regrouped, not just the new part, because getDatumLengthData clears and rebuilds every typed
	 * list.
	 */
	public void addNewData(ArrayList<HashMap<String, String>> data) {
		listItems.addAll(data);
		getDatumLengthData();
		showEmpty_tv();
		notifyDataSetChanged();
	}

	private void setItems(ArrayList<HashMap<String, String>> data) {
		listItems = data;
		getDatumLengthData();
	}

	/**
	 * Rebuilds the three typed lists from listItems in their original order; records whose
	 * DATUM_TYPE matches none of the three constants stay only in listItems and appear only in the
	 * all view.
	 */
	private void getDatumLengthData() {
		clearTypedData();

		if (listItems != null) {

			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				HashMap<String, String> hashMap = listItems.get(i);
				String type = hashMap.get("DATUM_TYPE").toString();
				if (type != null) {

					if (type.equals(DATUM_TYPE_PIC)) {
						listItemsPic.add(hashMap);
						// 向sub表请求
						String datum_no = hashMap.get("DATUM_NO");
						// The sub-record lookup happens once per regroup, so a later tap reads
						// from datum_d instead of calling the helper; these records supply the
						// gallery's IMAGE_URL values.
						ArrayList<HashMap<String, String>> detail = fileInfoSubDownloadHelper.getFileInfoSubByDatum_no(datum_no);
						datum_d.put(datum_no, detail);
					} else if (type.equals(DATUM_TYPE_VIDEO)) {
						listItemsVideo.add(hashMap);
					} else if (type.equals(DATUM_TYPE_PDF)) {
						listItemsPdf.add(hashMap);
					}
				} else {
					listItemsVideo.clear();
					listItemsPic.clear();
					listItemsPdf.clear();
				}
			}
		}
	}

	/**
	 * Only redraws; the empty-state label keeps its last state until loadData or addNewData runs.
	 */
	public void setDatum_length(String datum_type) {
		this.datum_type = datum_type;
		notifyDataSetChanged();
	}

	public void setEmpty_tv(TextView empty_tv) {
		this.empty_tv = empty_tv;
	}

	/**
	 * Shows the empty label when there is no list or the selected category has no records; for
	 * example, 5 videos and 0 PDFs with datum_type "3" shows it.
	 */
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
		// Chained choice on datum_type: "1" gives videos, "2" pictures, "3" PDFs, and anything
		// else the whole list, or 0 when that list is null.
		return DATUM_TYPE_VIDEO.equals(datum_type) ? listItemsVideo.size() : DATUM_TYPE_PIC.equals(datum_type) ? listItemsPic.size() : DATUM_TYPE_PDF
				.equals(datum_type) ? listItemsPdf.size() : (listItems != null) ? listItems.size() : 0;
	}

	@Override
	public HashMap<String, String> getItem(int index) {
		// Mirrors getCount's selection, so a position indexes the same list the count came from.
		return DATUM_TYPE_VIDEO.equals(datum_type) ? listItemsVideo.get(index) : DATUM_TYPE_PIC.equals(datum_type) ? listItemsPic.get(index)
				: DATUM_TYPE_PDF.equals(datum_type) ? listItemsPdf.get(index) : (listItems != null) ? listItems.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// Rows are recycled: a new row inflates the layout and caches its child views in a
		// ListItemView tag, while a reused row reads them back, which is why each category branch
		// below sets the visibility of the widgets it uses.
		if (convertView == null) {
			// 获取listitem视图
			convertView = listContainer.inflate(itemViewResource, null);

			// 获取布局中对应的图片控件
			listItemView = new ListItemView();
			listItemView.item_iv = (ImageView) convertView.findViewById(R.id.item_guide_iv);
			listItemView.item_tv_title = (TextView) convertView.findViewById(R.id.item_guide_tv);
			listItemView.playImageView = (ImageView) convertView.findViewById(R.id.play);
			listItemView.item_control = (TextView) convertView.findViewById(R.id.item_guide_control);
			listItemView.item_tv_size = (TextView) convertView.findViewById(R.id.item_guide_tv_size);

			listItemView.item_guid_iv_tv_title = (TextView) convertView.findViewById(R.id.item_guid_iv_tv_title);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final HashMap<String, String> map = getItem(position);

		// Picture rows show only the title and the remote IMAGE_URL, which ImageLoader loads
		// asynchronously; no download controls are shown.
		if (datum_type.equals(DATUM_TYPE_PIC)) {
			listItemView.item_tv_title.setVisibility(View.VISIBLE);
			listItemView.playImageView.setVisibility(View.GONE);
			listItemView.item_control.setVisibility(View.GONE);
			listItemView.item_tv_size.setVisibility(View.INVISIBLE);

			String image_url = map.get("IMAGE_URL");

			ImageLoader.getInstance().displayImage(image_url, listItemView.item_iv);

		} else if (datum_type.equals(DATUM_TYPE_PDF)) {
			listItemView.item_tv_title.setVisibility(View.GONE);
			listItemView.playImageView.setVisibility(View.GONE);
			listItemView.item_control.setVisibility(View.VISIBLE);
			listItemView.item_iv.setImageResource(R.drawable.icon_pdf_default);
			listItemView.item_tv_size.setVisibility(View.VISIBLE);
			listItemView.item_guid_iv_tv_title.setVisibility(View.VISIBLE);
			// An empty DOWNLOADID or "0" means no download was started; otherwise the inherited
			// isFinishDownload picks between an in-progress (cancel) label and a finished (delete)
			// label.
			String downloadid = map.get("DOWNLOADID");
			if (!TextUtils.isEmpty(downloadid) && !"0".equals(downloadid)) {

				if (!isFinishDownload(downloadid)) {
					listItemView.item_control.setText(R.string.guide_control_cancel);
					listItemView.item_iv.setImageResource(R.drawable.icon_pdf_default);
				} else {
					listItemView.item_control.setText(R.string.guide_control_delete);
				}
			} else {
				listItemView.item_control.setText(R.string.guide_control_load);
				listItemView.item_iv.setImageResource(R.drawable.icon_pdf_default);
			}
			String sizeStr = map.get("DATUM_SIZE");
			if (!TextUtils.isEmpty(sizeStr)) {

				try {
					// DATUM_SIZE is treated as bytes and turned into megabytes with two decimals,
					// rounded half up: "1572864" gives 1.5 and shows "1.50MB", while unparsable
					// text is logged and shows "0MB".
					float size = Float.valueOf(sizeStr) / 1024 / 1024;
					BigDecimal bd = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
					listItemView.item_tv_size.setText(bd + "MB");
				} catch (NumberFormatException e) {
					LogUtils.e("size is wrong:" + sizeStr);
					e.printStackTrace();
					listItemView.item_tv_size.setText("0MB");
				}
			} else {
				listItemView.item_tv_size.setText("0MB");
			}
		} else if (datum_type.equals(DATUM_TYPE_VIDEO)) {
			listItemView.item_tv_title.setVisibility(View.VISIBLE);
			listItemView.playImageView.setVisibility(View.VISIBLE);
			listItemView.item_control.setVisibility(View.VISIBLE);
			listItemView.item_tv_size.setVisibility(View.VISIBLE);
			listItemView.item_guid_iv_tv_title.setVisibility(View.GONE);
			String downloadid = map.get("DOWNLOADID");
			if (!TextUtils.isEmpty(downloadid) && !"0".equals(downloadid)) {

				if (!isFinishDownload(downloadid)) {
					listItemView.item_control.setText(R.string.guide_control_cancel);
					listItemView.item_iv.setImageResource(R.drawable.item_gridview_icon_default);
				} else {
					listItemView.item_control.setText(R.string.guide_control_delete);
				}
			} else {
				listItemView.item_control.setText(R.string.guide_control_load);
			}

			String DATUM_VIDEO = map.get("DATUM_VIDEO");
			// DATUM_VIDEO is used as a thumbnail address only when it is a well-formed URL;
			// otherwise the default icon is set, which also replaces any picture left over from a
			// recycled row.
			if (URLUtil.isValidUrl(DATUM_VIDEO)) {
				ImageLoader.getInstance().displayImage(DATUM_VIDEO, listItemView.item_iv);
			} else {
				listItemView.item_iv.setImageResource(R.drawable.item_gridview_icon_default);
			}

			String sizeStr = map.get("DATUM_SIZE");
			if (!TextUtils.isEmpty(sizeStr)) {

				try {
					float size = Float.valueOf(sizeStr) / 1024 / 1024;
					BigDecimal bd = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
					listItemView.item_tv_size.setText(bd + "MB");
				} catch (NumberFormatException e) {
					LogUtils.e("size is wrong:" + sizeStr);
					e.printStackTrace();
					listItemView.item_tv_size.setText("0MB");
				}
			} else {
				listItemView.item_tv_size.setText("0MB");
			}
		} else {
			// "0","all"
			listItemView.playImageView.setVisibility(View.GONE);
		}

		// Both title views receive the name; the category branch above decides which one is
		// visible.
		final String title = map.get("DATUM_NAME").toString();
		if (title != null) {
			listItemView.item_tv_title.setText(title);
			listItemView.item_guid_iv_tv_title.setText(title);
		}

		// Captured for the click handlers, which pass the row's image and label on to onOperation.
		final ImageView iv = listItemView.item_iv;
		final TextView tv = listItemView.item_control;

		listItemView.item_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A picture tap opens a gallery of the record's sub-record URLs, skipping
				// malformed ones, and shows a toast when none are valid. Other categories need
				// onDownloadListener and act on download state: a finished download opens the PDF
				// viewer or asks to PLAY, one in progress shows a toast, and one never started
				// shows the undownloaded dialog.
				if (datum_type.equals(DATUM_TYPE_PIC)) {
					ArrayList<HashMap<String, String>> sub_datum_d = datum_d.get(map.get("DATUM_NO"));
					if (sub_datum_d != null) {
						int size = sub_datum_d.size();
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < size; i++) {
							String image_url = sub_datum_d.get(i).get("IMAGE_URL");
							if (URLUtil.isValidUrl(image_url)) {
								list.add(image_url);
							}
						}

						// 只保留有效的图片地址
						String[] mris = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							mris[i] = list.get(i);
						}

						if (mris != null && mris.length > 0) {
							UIHelper.showImages(context, mris);
						} else {
							UIHelper.showToast(context, "暂无更多图片资料");
						}
						return;
					}
				} else if (onDownloadListener != null) {

					String downloadid = map.get("DOWNLOADID");
					if (!TextUtils.isEmpty(downloadid) && !"0".equals(downloadid)) {

						if (isFinishDownload(downloadid)) {
							if (datum_type.equals(DATUM_TYPE_PDF)) {
								UIHelper.showPDF(context, map);
							} else if (datum_type.equals(DATUM_TYPE_VIDEO)) {
								onDownloadListener.onOperation(map, iv, tv, OnOperationListener.PLAY);
							}
						} else {
							UIHelper.showToast(context, R.string.guide_control_downloading);
						}

					} else {
						showUnDownloadDialog(title, null);
					}
				}

			}
		});

		// Checked against the visibility set above, so only video rows get the play handler; it
		// follows the same three download states as the image tap.
		if (listItemView.playImageView.getVisibility() == View.VISIBLE) {
			listItemView.playImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String downloadid = map.get("DOWNLOADID");
					if (!TextUtils.isEmpty(downloadid) && !"0".equals(downloadid)) {
						if (isFinishDownload(downloadid)) {
							if (onDownloadListener != null) {
								onDownloadListener.onOperation(map, iv, tv, OnOperationListener.PLAY);
							}
						} else {
							UIHelper.showToast(context, R.string.guide_control_downloading);
						}

					} else {
						showUnDownloadDialog(title, null);
					}
				}
			});
		}

		if (listItemView.item_control.getVisibility() == View.VISIBLE) {
			listItemView.item_control.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(final View v) {
					// textView的点击事件在接口中执行操作
					if (onDownloadListener != null) {
						// The label text acts as the state: it is compared with the three string
						// resources, so changing those strings, or the label from elsewhere,
						// changes which action runs.
						String text = tv.getText().toString();
						if (text.equals(context.getResources().getString(R.string.guide_control_load))) {
							/* 判断网络连接状态 */
							if (!DfnApplication.getInstance().isNetworkConnected()) {
								showUnDownloadDialog("", context.getString(R.string.getloading_nonetwork_label));
								return;
							} else if (DfnApplication.getInstance().isWifiNetWork()) {
								if (onDownloadListener != null) {
									onDownloadListener.onOperation(map, iv, tv, OnOperationListener.LOAD); // 下载
								}
							} else {
								showNotWifiBaseDialog(R.string.beginLoad_label_2G, map, iv, tv, OnOperationListener.LOAD);
							}

						} else if (text.equals(context.getResources().getString(R.string.guide_control_cancel))) {
							// Cancel and delete always go through their confirmation dialogs,
							// which carry the CANCEL or DELETE operation.
							showisLoadingBaseDialog(R.string.isdownLoading_label, map, iv, tv, OnOperationListener.CANCEL);
						} else if (text.equals(context.getResources().getString(R.string.guide_control_delete))) {
							showisDeleteBaseDialog(R.string.getDelete_label, map, iv, tv, OnOperationListener.DELETE);
						}

					}
				}
			});
		}

		return convertView;

	}

}
