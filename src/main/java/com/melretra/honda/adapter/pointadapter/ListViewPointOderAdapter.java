/*
 * Binds a list of point-gift orders, each a HashMap of string fields, to list rows and turns each
 * order's status code into a status label and a choice of visible action buttons. The main
 * button's text also serves as its action key. getView sets it from a string resource, and the
 * click handler compares it with the same resources cached in the constructor to pick an
 * OrderOperationListener callback. Tapping the image or the detail button opens a detail activity
 * for a result through the hosting PointOrderActivity. Data arrives through the constructor,
 * loadData or addNewData, and the last two refresh an optional empty-state view.
 */
package com.melretra.honda.adapter.pointadapter;

import android.content.Context;
import android.content.Intent;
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
import com.melretra.honda.ui.point.PointGiftDetailActivity;
import com.melretra.honda.ui.point.PointOrderActivity;
import com.melretra.honda.ui.point.PointOrderDetailActivity;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewPointOderAdapter extends BaseAdapter {

	private final LayoutInflater listContainer;
	private ArrayList<HashMap<String, String>> listItems;
	private DisplayImageOptions options;
	private TextView empty_tv;
	private ArrayList<HashMap<String, String>> showList = new ArrayList<HashMap<String, String>>();
	private String STUTAS = "";
	private String status_cancel;
	private String status_confirm;
	private String add_commiit;
	private String commit;
	private String waiting_cancel_check;
	private PointOrderActivity context;
	private OrderOperationListener orderOperationListener;

	/**
	 * Callbacks for the row buttons, each handed the order's map. The adapter only reports the tap
	 * and leaves the action to the listener, and with no listener set these taps are ignored.
	 */
	public interface OrderOperationListener {
		public void onCancelOrder(HashMap<String, String> order);

		public void onConfirmOrder(HashMap<String, String> order);

		public void onCommitOrder(HashMap<String, String> order);

		public void onAddCommitOrder(HashMap<String, String> order);

		public void onDelayDelivery(HashMap<String, String> order);
	}

	public void setorderOperationListener(OrderOperationListener orderOperationListener) {
		this.orderOperationListener = orderOperationListener;
	}

	/**
	 * The context must be a PointOrderActivity, because it is cast here and later used to start
	 * activities for a result. Any other Context throws ClassCastException.
	 */
	public ListViewPointOderAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = (PointOrderActivity) context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		// Bitmaps are held as RGB_565, two bytes per pixel instead of four, which drops alpha and
		// halves the memory each image takes.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// These are the labels getView puts on btn_COMMENT, and the click handler compares the
		// button text against them, so both sides must use the same resources.
		status_cancel = context.getString(R.string.point_order_status_cancel);
		status_confirm = context.getString(R.string.point_order_status_confirm);
		add_commiit = context.getString(R.string.point_order_status_add_commiit);
		commit = context.getString(R.string.point_order_status_commit);
		waiting_cancel_check = context.getString(R.string.point_order_status_waiting_cancel_check);
	}

	/**
	 * Creates a list if none exists, empties the previous list in place, then points the field at
	 * data. Any reference taken earlier to the old list sees it emptied.
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		if (listItems == null) {
			listItems = new ArrayList<HashMap<String, String>>();
		}
		listItems.clear();
		listItems = data;
		showEmpty_tv();
		notifyDataSetChanged();
	}

	public void setEmpty_tv(TextView empty_tv) {
		this.empty_tv = empty_tv;
	}

	public void addNewData(ArrayList<HashMap<String, String>> data) {
		if (listItems == null) {
			listItems = new ArrayList<HashMap<String, String>>();
		}
		listItems.addAll(data);
		showEmpty_tv();
		notifyDataSetChanged();
	}

	private void showEmpty_tv() {
		if (empty_tv != null) {
			if (listItems == null || listItems.size() == 0) {
				empty_tv.setVisibility(View.VISIBLE);
				empty_tv.setText(R.string.data_empty);
			} else {
				empty_tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Records the status and gathers rows whose "STUTAS" value matches into showList, rechecking
	 * its size after each row and stopping at five.
	 */
	public void setSTUTAS(String STUTAS) {
		this.STUTAS = STUTAS;
		int position = 0;
		if (listItems != null)
			position = listItems.size();
		int shown = 0;
		for (int i = 0; i < position && shown < 5; i++, shown = showList.size()) {
			final HashMap<String, String> data = listItems.get(i);
			String itemSTUTAS = data.get("STUTAS");
			if (itemSTUTAS.equals(this.STUTAS)) {
				showList.add(data);
			}
		}
	}

	public ArrayList<HashMap<String, String>> getListItems() {
		return listItems;
	}

	public void setListItems(ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int position) {
		return listItems == null ? null : listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated once and their views cached in a ViewHolder tag. On a recycled row the
	 * holder is reused, so each view shows the last value written to it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_point__oder, null);
			listItemView = new ViewHolder();
			// 获取控件对象
			listItemView.btn_COMMENT = (TextView) convertView.findViewById(R.id.btn_COMMENT);
			listItemView.iv = (ImageView) convertView.findViewById(R.id.iv);
			listItemView.tv_COLOR = (TextView) convertView.findViewById(R.id.tv_COLOR);
			listItemView.tv_CONFIRM_DATE = (TextView) convertView.findViewById(R.id.tv_CONFIRM_DATE);
			listItemView.btn_COMMENT = (TextView) convertView.findViewById(R.id.btn_COMMENT);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.btn_ODER_DETAIL = (TextView) convertView.findViewById(R.id.btn_ODER_DETAIL);
			listItemView.tv_ORDER_NO = (TextView) convertView.findViewById(R.id.tv_ORDER_NO);
			listItemView.tv_POINT = (TextView) convertView.findViewById(R.id.tv_POINT);
			listItemView.tv_QUANTITY = (TextView) convertView.findViewById(R.id.tv_QUANTITY);
			listItemView.tv_STUTAS = (TextView) convertView.findViewById(R.id.tv_STUTAS);
			listItemView.btn_denlyOrAddCommit = (TextView) convertView.findViewById(R.id.btn_denlyOrAddCommit);
			listItemView.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remark);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> data = listItems.get(position);
		String IMAGE_URL = data.get("IMAGE_URL");
		String ORDER_NO = data.get("ORDER_NO");
		String PROD_NAME = data.get("PROD_NAME");
		String QUANTITY = data.get("QUANTITY");
		String IS_COMMENT = data.get("IS_COMMENT");
		String STUTAS = data.get("STUTAS");// 0（已提交），1(已确认)，2(待收货)，3（待评价），98（已评价），99（待取消确认）
		String POINT = data.get("POINT");
		String AMOUNT = data.get("AMOUNT");
		String COLOR = data.get("COLOR");
		// Only the first color is shown, after full-width commas become ASCII ones, so "Red，Blue"
		// shows Red. An empty result hides tv_COLOR entirely.
		if (COLOR != null) {
			COLOR = COLOR.replaceAll("，", ",");
			String[] colors = COLOR.split(",");
			if (colors != null && colors.length > 0) {
				COLOR = colors[0];
			} else
				COLOR = "";
		} else
			COLOR = "";
		String CREATE_DATE = data.get("CREATE_DATE");
		String IS_DAYS = data.get("IS_DAYS");// 0不可以延期 1可以延期

		ImageLoader.getInstance().displayImage(IMAGE_URL, listItemView.iv, options);
		if (!StringUtils.isEmpty(COLOR)) {
			listItemView.tv_COLOR.setVisibility(View.VISIBLE);
			listItemView.tv_COLOR.setText("颜色:" + COLOR);
		} else {
			listItemView.tv_COLOR.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(PROD_NAME)) {
			listItemView.tv_name.setText(PROD_NAME);
		}
		if (!StringUtils.isEmpty(ORDER_NO)) {
			listItemView.tv_ORDER_NO.setText(ORDER_NO);
		}
		if (!StringUtils.isEmpty(QUANTITY)) {
			listItemView.tv_QUANTITY.setText("商品数量:" + QUANTITY);
		}
		// The status code picks the label, the main button's text and visibility, and the delay
		// button's state. Codes not listed below change neither the label nor the buttons.
		if (!StringUtils.isEmpty(STUTAS)) {
			// The remark line is visible only for status "2", which is also the only branch that
			// fills it from REMARKS.
			if (STUTAS.equals("2")) {
				listItemView.tv_remarks.setVisibility(View.VISIBLE);
			} else {
				listItemView.tv_remarks.setVisibility(View.GONE);
			}
			if (STUTAS.equals("0")) {
				listItemView.tv_STUTAS.setText("已提交");
				listItemView.btn_COMMENT.setText(R.string.point_order_status_cancel);
				listItemView.btn_COMMENT.setVisibility(View.VISIBLE);
				listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
			} else if (STUTAS.equals("1")) {
				listItemView.tv_STUTAS.setText("已确认");
				listItemView.btn_COMMENT.setVisibility(View.INVISIBLE);
				listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
			} else if (STUTAS.equals("2")) {
				listItemView.tv_STUTAS.setText("待收货");
				listItemView.btn_COMMENT.setText(R.string.point_order_status_confirm);
				listItemView.btn_COMMENT.setVisibility(View.VISIBLE);
				listItemView.tv_remarks.setText(StringUtils.getNoEmpty(data.get("REMARKS")));
				// IS_DAYS decides whether the delay-delivery button appears: "1" shows it and "0"
				// keeps it invisible. Both cases give it the same label.
				if ("0".equals(IS_DAYS)) {
					listItemView.btn_denlyOrAddCommit.setText(R.string.point_order_status_delay_delivery);
					listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
				} else if ("1".equals(IS_DAYS)) {
					listItemView.btn_denlyOrAddCommit.setText(R.string.point_order_status_delay_delivery);
					listItemView.btn_denlyOrAddCommit.setVisibility(View.VISIBLE);
				}

			} else if (STUTAS.equals("3")) {
				listItemView.tv_STUTAS.setText("待评价");
				listItemView.btn_COMMENT.setText(R.string.point_order_status_commit);
				listItemView.btn_COMMENT.setVisibility(View.VISIBLE);
				listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
			} else if (STUTAS.equals("98")) {
				listItemView.tv_STUTAS.setText("已评价");
				listItemView.btn_COMMENT.setText(R.string.point_order_status_add_commiit);
				listItemView.btn_COMMENT.setVisibility(View.VISIBLE);
				listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
			} else if (STUTAS.equals("99")) {
				// For "99" and "95" the main button gets the waiting-cancel label but stays
				// INVISIBLE, so it cannot be tapped while the row keeps its layout space.
				listItemView.tv_STUTAS.setText(R.string.point_order_status_waiting_cancel_check);
				listItemView.btn_COMMENT.setText(R.string.point_order_status_waiting_cancel_check);
				listItemView.btn_COMMENT.setVisibility(View.INVISIBLE);
				listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
			} else if (STUTAS.equals("95")) {
				listItemView.tv_STUTAS.setText(R.string.point_order_status_canceled);
				listItemView.btn_COMMENT.setText(R.string.point_order_status_waiting_cancel_check);
				listItemView.btn_COMMENT.setVisibility(View.INVISIBLE);
				listItemView.btn_denlyOrAddCommit.setVisibility(View.INVISIBLE);
			}
		}
		if (!StringUtils.isEmpty(CREATE_DATE)) {
			listItemView.tv_CONFIRM_DATE.setText(CREATE_DATE);
		}
		// The image opens the gift detail screen with the whole order map and needQuery "1", and
		// the detail button below opens the order detail. Both start through PointOrderActivity
		// with request codes 97 and 96, so their results return to its onActivityResult.
		listItemView.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PointGiftDetailActivity.class);
				intent.putExtra("DATA", data);
				intent.putExtra("needQuery", "1");
				context.startActivityForResult(intent, 97);
			}
		});
		// The shown points are the order total, QUANTITY times POINT, both parsed by
		// StringUtils.toInt. For example, quantity 3 at 50 points each shows 150.
		if (!StringUtils.isEmpty(POINT)) {
			int int_quanlity = StringUtils.toInt(QUANTITY);
			int total = int_quanlity * StringUtils.toInt(POINT);
			listItemView.tv_POINT.setText("兑换积分:" + total);
		}
		// The order map is stored as the button's tag and read back on click, so a recycled button
		// acts on the order it currently shows.
		listItemView.btn_COMMENT.setTag(data);
		listItemView.btn_COMMENT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed button text selects the callback, so a match needs the cached
				// resource strings to carry no leading or trailing spaces.
				String IS_COMMENT = ((TextView) v).getText().toString().trim();
				@SuppressWarnings("unchecked")
				HashMap<String, String> order = (HashMap<String, String>) v.getTag();
				if (IS_COMMENT.equals(status_cancel)) {
					if (orderOperationListener != null) {
						orderOperationListener.onCancelOrder(order);
					}
				} else if (IS_COMMENT.equals(status_confirm)) {
					if (orderOperationListener != null) {
						orderOperationListener.onConfirmOrder(order);
					}
				} else if (IS_COMMENT.equals(add_commiit)) {
					if (orderOperationListener != null) {
						orderOperationListener.onAddCommitOrder(order);
					}
				} else if (IS_COMMENT.equals(commit)) {
					if (orderOperationListener != null) {
						orderOperationListener.onCommitOrder(order);
					}
				} else if (IS_COMMENT.equals(waiting_cancel_check)) {

				}
			}
		});
		listItemView.btn_ODER_DETAIL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PointOrderDetailActivity.class);
				intent.putExtra("DATA", data);
				context.startActivityForResult(intent, 96);
			}
		});
		// The delay button always reports onDelayDelivery with its tagged order. Whether it can be
		// tapped depends only on the visibility set by the status branch above.
		listItemView.btn_denlyOrAddCommit.setTag(data);
		listItemView.btn_denlyOrAddCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> order = (HashMap<String, String>) v.getTag();
				if (orderOperationListener != null) {
					orderOperationListener.onDelayDelivery(order);
				}

			}
		});
		return convertView;
	}

	static class ViewHolder {

		public TextView tv_POINT;
		public TextView tv_QUANTITY;
		public TextView btn_ODER_DETAIL;
		public TextView tv_COLOR;
		public TextView tv_CONFIRM_DATE;
		public TextView tv_ORDER_NO;
		public ImageView iv;
		public TextView tv_STUTAS;
		public TextView btn_COMMENT;
		public TextView btn_denlyOrAddCommit;
		public TextView tv_name, tv_remarks;
	}
}
