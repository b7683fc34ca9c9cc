/*
 * Binds dealer shop rows, each a string map keyed by fields such as ESP_SHOP_NO, to list item
 * views that show name and address and carry favorite and attention checkboxes. The adapter holds
 * one favorite shop number and a list of attention records, and reads both on every bind to set
 * the checkbox states. Clicks on a row open the map, a dial panel or a detail page. Clicks on the
 * favorite or attention checkbox also update that shared state and then pass the row to an
 * optional listener.
 */
package com.melretra.honda.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.DialpanelDialog;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewDlrAdapter extends AbstactSetAttationedInfoBaseAdapter {

	private final Context context;
	private ArrayList<HashMap<String, String>> listItems;
	private final LayoutInflater listContainer;
	private final int itemViewResource;
	/**
	 * Attention records keyed by ESP_SHOP_NO. A shop counts as attended only when its IS_ENABLE is
	 * "1". setAttationDLR replaces the whole list, and addAttationed edits it in place.
	 */
	private ArrayList<HashMap<String, String>> attationDlr = new ArrayList<HashMap<String, String>>();

	/**
	 * Only one shop can be the favorite at a time; each row's ESP_SHOP_NO is compared with this
	 * value, and the empty string clears it.
	 */
	private String esp_shop_no_favorite;
	/**
	 * May be null; the first call click creates it, and later clicks reuse it with new row data.
	 */
	private DialpanelDialog dialpanelDialog;

	private OnFavoriteClickedListener onFavoriteClickedListener;
	private OnAttationClickedListener onAttationClickedListener;



	public ListViewDlrAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, DialpanelDialog dialpanelDialog) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		this.dialpanelDialog = dialpanelDialog;
	}

	/**
	 * Replaces the backing list reference, while addNewData appends into whichever list was last
	 * passed in, so that caller's list grows too.
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		listItems = data;
		notifyDataSetChanged();
	}

	public void addNewData(ArrayList<HashMap<String, String>> data) {
		listItems.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void setAttationDLR(ArrayList<HashMap<String, String>> attationDlr) {
		this.attationDlr = attationDlr;
		notifyDataSetChanged();
	}

	/**
	 * Redraws all rows so that only the row matching the new number shows a checked favorite box.
	 */
	public void setEsp_shop_no_favorite(String esp_shop_no_favorite) {
		this.esp_shop_no_favorite = esp_shop_no_favorite;
		notifyDataSetChanged();
	}

	public void setOnFavoriteClickedListener(OnFavoriteClickedListener onFavoriteClickedListener) {
		this.onFavoriteClickedListener = onFavoriteClickedListener;
	}

	public void setOnAttationClickedListener(OnAttationClickedListener onAttationClickedListener) {
		this.onAttationClickedListener = onAttationClickedListener;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


	/**
	 * listview中点击按键弹出对话框
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Holder pattern: a freshly inflated row stores its looked-up child views as its tag, so a
		// recycled row skips findViewById.
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.item_dlr_attention = (CheckBox) convertView.findViewById(R.id.item_dlr_attention);
			listItemView.item_dlr_favorite = (CheckBox) convertView.findViewById(R.id.item_dlr_favorite);//收藏点击事件
			listItemView.item_dlr_name = (TextView) convertView.findViewById(R.id.item_dlr_name);
			listItemView.item_dlr_tv_address = (TextView) convertView.findViewById(R.id.item_dlr_tv_address);//地址
			listItemView.item_dlr_address = (LinearLayout) convertView.findViewById(R.id.item_dlr_address);//地址定位按钮
			listItemView.item_dlr_call = (LinearLayout) convertView.findViewById(R.id.item_dlr_call);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Final so the click listeners below capture this row's data; they are set again on every
		// bind, so a recycled view always acts on its current row.
		final HashMap<String, String> map = listItems.get(position);

		//是否收藏
		String esp_shop_no = map.get("ESP_SHOP_NO");
		// Each row must carry ESP_SHOP_NO, since equals is called on it. Both branches set the
		// state because a recycled view keeps its old check. Example: with a favorite of "A12",
		// only the row whose number is "A12" shows checked.
		if (esp_shop_no.equals(esp_shop_no_favorite)) {
			listItemView.item_dlr_favorite.setChecked(true);
		} else {
			listItemView.item_dlr_favorite.setChecked(false);
		}

		listItemView.item_dlr_name.setText(map.get("ESP_SHOP_NAME"));
		listItemView.item_dlr_tv_address.setText(map.get("ESP_SHOP_ADDR"));

		//address
		listItemView.item_dlr_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showInMap(context, null, map);
			}
		});


		//call phone
		listItemView.item_dlr_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first click builds the dialog from this row; later clicks call changeData on
				// the same dialog before showing it.
				if (dialpanelDialog == null) {
					dialpanelDialog = UIHelper.getDialPanel(context, map);
				} else {
					dialpanelDialog.changeData(map);
				}
				dialpanelDialog.show();
			}
		});

		//detail
		listItemView.item_dlr_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = map.get("ESP_SHOP_DESR");
				String pic = map.get("PIC");
				// The detail page opens only if the shop has a description or a picture; if both
				// are empty or missing, a toast is shown instead.
				if (TextUtils.isEmpty(content) && TextUtils.isEmpty(pic)) {
					UIHelper.showToast(context, R.string.item_dlr_error_detail_fail);
				} else {
					UIHelper.showDetailActivity(context, map);
				}
			}
		});

		//favorite
		final CheckBox favorite = listItemView.item_dlr_favorite;
		listItemView.item_dlr_favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checkbox has already toggled itself when onClick runs, so isChecked is the
				// new state. Checking makes this shop the favorite, and the redraw unchecks the
				// previous one; unchecking clears the favorite to "".
				boolean isChecked = favorite.isChecked();
				if (isChecked) {
					setEsp_shop_no_favorite(map.get("ESP_SHOP_NO"));
				} else {
					setEsp_shop_no_favorite("");
				}
				// The listener receives the row map, the checkbox and the new state; the log line
				// is written only when a listener is set.
				if (onFavoriteClickedListener != null) {
					onFavoriteClickedListener.OnFavoriteClicked(map, favorite, isChecked);
					LogUtils.i(CommonUtil.hashMap2Json(map).toString() + "  isChecked:" + isChecked);
				}
			}
		});

		//set check attation state
		if (isAttationed(map)) {
			listItemView.item_dlr_attention.setChecked(true);
		} else {
			listItemView.item_dlr_attention.setChecked(false);
		}

		//attention
		final CheckBox cb = listItemView.item_dlr_attention;
		listItemView.item_dlr_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = cb.isChecked();
				final DfnApplication dfnApplication = DfnApplication.getInstance();
				boolean hasLogin = dfnApplication.isLogin();
				// A user who is not logged in sees the checkbox reverted to unchecked and a login
				// prompt, and neither the local records nor the listener are touched.
				if (!hasLogin) {
					cb.setChecked(false);
					UIHelper.showNeedLoginDialog(context);
				} else {
					String attation;
					if (isChecked) {
						attation = "1";
					} else {
						attation = "0";
					}
					// The local record is updated before the listener runs, so later binds of this
					// row show the new state. No redraw is needed here because the checkbox
					// already shows it.
					addAttationed(map, attation);
					if (onAttationClickedListener != null) {
						onAttationClickedListener.OnAttationClicked(map, isChecked);
					}
				}
			}
		});

		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public CheckBox item_dlr_attention;
		public CheckBox item_dlr_favorite;
		public TextView item_dlr_name;
		public TextView item_dlr_tv_address;
		public LinearLayout item_dlr_address;
		public LinearLayout item_dlr_call;
	}

	/**
	 * Linear scan that returns false when the list, the item or its shop number is null. A record
	 * matches only if both ESP_SHOP_NO and IS_ENABLE "1" agree, e.g. {ESP_SHOP_NO:"7",
	 * IS_ENABLE:"0"} gives false for shop "7".
	 */
	private boolean isAttationed(HashMap<String, String> item) {
		boolean result = false;
		if (attationDlr == null || item == null) {
			return result;
		}
		String user_no = item.get("ESP_SHOP_NO");
		if (user_no == null) {
			return result;
		}
		int size = attationDlr.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, String> attationedItem = attationDlr.get(i);
			if (user_no.equals(attationedItem.get("ESP_SHOP_NO")) && "1".equals(attationedItem.get("IS_ENABLE"))) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes the first record with the same shop number, then appends a new record with IS_ENABLE
	 * set to "1" or "0", so repeated toggles replace the entry instead of adding more. The break
	 * stops the loop right after remove shifts the indices.
	 */
	private void addAttationed(HashMap<String, String> item, String attation) {
		if (attationDlr == null || item == null) {
			return;
		}
		String user_no = item.get("ESP_SHOP_NO");
		if (user_no == null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ESP_SHOP_ATTENT_NO", "");
		map.put("ESP_SHOP_NO", user_no);
		map.put("IS_ENABLE", attation);
		int size = attationDlr.size();
		for (int i = 0; i < size; i++) {
			if (user_no.equals(attationDlr.get(i).get("ESP_SHOP_NO"))) {
				attationDlr.remove(i);
				break;
			}
		}
		attationDlr.add(map);
	}

	public interface OnFavoriteClickedListener {
		public void OnFavoriteClicked(HashMap item, CompoundButton buttonView, boolean isChecked);
	}
	
	public interface OnAttationClickedListener {
		public void OnAttationClicked(HashMap item, boolean isChecked);
	}
}
