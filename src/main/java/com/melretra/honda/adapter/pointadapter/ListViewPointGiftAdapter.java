/*
 * Binds a list of point gifts, each a HashMap of string fields, to list rows and lets each row add
 * its gift to the shopping cart. Data comes in through the constructor, loadData or addNewData,
 * and the last two refresh an optional empty-state TextView before calling notifyDataSetChanged.
 * getView reuses rows through ViewHolder, loads each image with one shared set of display options,
 * and builds a cart request from that row's own map when its add button is tapped.
 */
package com.melretra.honda.adapter.pointadapter;

import android.app.Activity;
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
import com.melretra.honda.async.pointasync.AddPointGiftIntoShoppingCarTask;
import com.melretra.honda.db.R;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewPointGiftAdapter extends BaseAdapter {

	private final LayoutInflater listContainer;
	private ArrayList<HashMap<String, String>> listItems;
	private final Activity context;
	private DisplayImageOptions options;
	private TextView empty_tv;
	private ArrayList<HashMap<String, String>> showList = new ArrayList<HashMap<String, String>>();
	private String STUTAS = "";

	public ListViewPointGiftAdapter(Activity context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		// Images are decoded and kept as ARGB_8888, four bytes per pixel, and cached both in
		// memory and on disk. Every getView call reuses these options.
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * The previous list object is emptied in place before the field is pointed at data, so a
	 * reference taken earlier from getListItems sees it empty.
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		listItems.clear();
		listItems = data;
		showEmpty_tv();
		notifyDataSetChanged();
	}

	public void setEmpty_tv(TextView empty_tv) {
		this.empty_tv = empty_tv;
	}

	/**
	 * Appends to the current list, creating it first when none exists, so each new page grows the
	 * list that getCount and getView read.
	 */
	public void addNewData(ArrayList<HashMap<String, String>> data) {
		if (listItems == null) {
			listItems = new ArrayList<HashMap<String, String>>();
		}
		listItems.addAll(data);
		showEmpty_tv();
		notifyDataSetChanged();
	}

	/**
	 * Does nothing until setEmpty_tv has supplied a view. The empty message shows for a null or
	 * zero-size list and is hidden once there is at least one item.
	 */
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
	 * Copies rows whose "STUTAS" value matches into showList, rechecking its size after each row
	 * and stopping once it holds five. For example, with statuses A, B, A and STUTAS A, rows 0 and
	 * 2 are added.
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
	 * A new row is inflated and its views looked up once, then cached in the tag. A recycled row
	 * reuses that ViewHolder, so each field below is reassigned for the current position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_point_gift, null);
			listItemView = new ViewHolder();
			// 获取控件对象
			listItemView.iv = (ImageView) convertView.findViewById(R.id.iv);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			listItemView.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			listItemView.tv_add2ShoppingCart = (TextView) convertView.findViewById(R.id.tv_add2ShoppingCart);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, String> data = listItems.get(position);
		String IMAGE_URL = data.get("IMAGE_URL");
		String PROD_NAME = data.get("PRODUCT_NAME");
		String QUANTITY = data.get("QUANTITY");
		String POINT = data.get("PRICE");
		ImageLoader.getInstance().displayImage(IMAGE_URL, listItemView.iv, options);
		// An empty field clears that TextView so a recycled row shows no stale text.
		if (!StringUtils.isEmpty(PROD_NAME)) {
			listItemView.tv_name.setText(PROD_NAME);
		} else {
			listItemView.tv_name.setText("");
		}
		if (!StringUtils.isEmpty(QUANTITY)) {
			listItemView.tv_quantity.setText("已兑换:" + QUANTITY);
		} else {
			listItemView.tv_quantity.setText("");
		}
		if (!StringUtils.isEmpty(POINT)) {
			listItemView.tv_point.setText("积分:" + POINT);
		} else {
			listItemView.tv_point.setText("");
		}
		// The listener is replaced on every bind so it captures this position's map rather than
		// the one the recycled row showed before.
		listItemView.tv_add2ShoppingCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String countStr = "1";
				String productID = data.get("KEY_ID");
				String COLOR = data.get("COLOR");
				// Only the first color is sent. Full-width commas become ASCII commas, then the
				// text is split: "Red，Blue" gives "Red", while "," splits to an empty array and
				// sends an empty color.
				if (COLOR != null) {
					COLOR = COLOR.replaceAll("，", ",");
					String[] colors = COLOR.split(",");
					if (colors != null && colors.length > 0) {
						COLOR = colors[0];
					} else
						COLOR = "";
				} else
					COLOR = "";
				// The request always asks for one unit, and the employee id and code come from
				// PointUserInfo for this activity.
				HashMap<String, String> addIItem = new HashMap<String, String>();
				addIItem.put("PRODUCT_ID", productID);
				addIItem.put("EMPLOYEE_ID", PointUserInfo.getInstance(context).getKEY_ID());
				addIItem.put("EMPLOYEE_CODE", PointUserInfo.getInstance(context).getEMPLOEE_CODE());
				addIItem.put("QUANTITY", countStr);
				addIItem.put("COLOR", COLOR);
				AddPointGiftIntoShoppingCarTask addPointGiftIntoShoppingCarTak = new AddPointGiftIntoShoppingCarTask(context,
						addIItem);
				addPointGiftIntoShoppingCarTak.execute();
			}
		});
		return convertView;
	}

	static class ViewHolder {

		public TextView tv_add2ShoppingCart;
		public TextView tv_point;
		public ImageView iv;
		public TextView tv_name;
		public TextView tv_quantity;
	}
}
