/*
 * Shows the shopping cart for point-exchange gifts as a list and keeps a running point total for
 * the checked rows. Each row is a HashMap of strings. An "ISCHECKED" entry of "1" or "0" drives
 * the total, the row checkboxes and which rows go on to PointPayActivity. Row taps either open the
 * gift detail page, open an edit dialog for quantity and colour, or ask before deleting. The two
 * inner AsyncTasks send the edit or delete to the server. On success the delete task drops the row
 * locally, while the edit task reloads the whole list from the server reply.
 */
package com.melretra.honda.adapter.pointadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.point.PointGiftDetailActivity2;
import com.melretra.honda.ui.point.PointPayActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves both as the list adapter and as the shared click listener for the row views
 * that carry a row map as their tag.
 */
public class ListViewPointShoppingCartAdapter extends BaseAdapter implements OnClickListener {
	public static final String TAG = ListViewPointShoppingCartAdapter.class
			.getSimpleName();
	/**
	 * The checkbox and delete view ids are held in constants so getView can look them up.
	 */
	private final static int GIFT_IS_CHECKED = R.id.gift_is_checked;
	private final static int DELETE = R.id.delete;

	/** 视图容器 */
	private final LayoutInflater listContainer;
	/** 上下文 */
	private final Activity context;
	/** 数据列表 */
	private ArrayList<HashMap<String, String>> listItems;
	/** 图片加载配置 */
	private DisplayImageOptions options;
	/** 结算商品总积分 */
	private int payPointTotal = 0;
	/** 提示页面 */
	private TextView empty_tv;
	/** 提交采购单提示页面 */
	private LinearLayout shopping_cart_pay_ll;
	/** 头部选中项 */
	private CheckBox header_layout_rightview_cb;
	private BaseDialog deleteDailog;
	private BaseDialog upShoppingCarDialog;
	private FlippingLoadingDialog mLoadingDialog;

	/**
	 * The passed list is kept by reference, not copied, so the "ISCHECKED" flags written here
	 * appear in the caller's maps.
	 */
	public ListViewPointShoppingCartAdapter(Activity context,
			ArrayList<HashMap<String, String>> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		// Every row starts checked, so the first total covers the whole cart.
		addChecked(true);
		// No pay layout is attached yet at this point, so this call sets neither the total text
		// nor payPointTotal. Both keep their old values until a recalculation runs after
		// setShopping_cart_pay_ll.
		calculateAllCount();
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		// Images are cached in memory and on disk and decoded as ARGB_8888, with purgeable
		// input-shareable bitmaps.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		mLoadingDialog = new FlippingLoadingDialog(context, "正在加载中...");
	}

	/**
	 * 列表数据
	 * 
	 * @param data
	 */
	public void loadData(ArrayList<HashMap<String, String>> data) {
		// The adapter adopts the new list as its own, checks every row again, recomputes the
		// total, toggles the empty view and redraws. Any checkbox choices made before the reload
		// are lost.
		listItems.clear();
		listItems = data;
		addChecked(true);
		calculateAllCount();
		showEmpty_tv();
		this.notifyDataSetChanged();
	}

	public void setEmpty_tv(TextView empty_tv) {
		this.empty_tv = empty_tv;
	}

	/**
	 * Appends to the current list and creates one if none exists. The "check all" step is applied
	 * again, so rows the user had unchecked become checked too.
	 */
	public void addNewData(ArrayList<HashMap<String, String>> data) {
		if (listItems == null) {
			listItems = new ArrayList<HashMap<String, String>>();
		}
		listItems.addAll(data);
		addChecked(true);
		calculateAllCount();
		showEmpty_tv();
		this.notifyDataSetChanged();
	}

	/** 显示空页面 */
	private void showEmpty_tv() {
		// Does nothing until setEmpty_tv has supplied a view. A null or empty list shows the
		// data_empty text, and anything else hides it.
		if (empty_tv != null) {
			if (listItems != null && listItems.size() != 0) {
				empty_tv.setVisibility(View.GONE);
			} else {
				empty_tv.setVisibility(View.VISIBLE);
				empty_tv.setText(R.string.data_empty);
			}
		}
	}

	/**
	 * Keeps the pay layout so calculateAllCount can write the total into it, and wires the pay
	 * button found inside it.
	 */
	public void setShopping_cart_pay_ll(
			final LinearLayout shopping_cart_pay_ll) {
		this.shopping_cart_pay_ll = shopping_cart_pay_ll;
		if (shopping_cart_pay_ll != null) {
			TextView tv_pay = (TextView) shopping_cart_pay_ll
					.findViewById(R.id.shopping_cart_pay);
			tv_pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The balance comes back as a string and is parsed with StringUtils.toInt
					// before the two checks below run.
					String POINT_TOTAL = PointUserInfo.getInstance(context)
							.getPOINT_TOTAL();
					int point_total_int = StringUtils.toInt(POINT_TOTAL);
					// The first check handles an empty selection, where the total is zero or no
					// list exists. The second handles a short balance, for example a balance of
					// 100 against a payPointTotal of 150.
					if (listItems == null || payPointTotal <= 0) {
						UIHelper.showToast(context,
								R.string.point_emptyproduce_msg);
						return;
					}
					if (point_total_int < 0 || payPointTotal <= 0 || point_total_int < payPointTotal) {
						UIHelper.showToast(context,
								R.string.point_nomore_msg);
						return;
					}

					int size = listItems.size();
					ArrayList<HashMap<String, String>> payList = new ArrayList<HashMap<String, String>>();
					// Only rows flagged "1" are collected, and the same map objects are passed on
					// in the intent.
					for (int i = 0; i < size; i++) {
						HashMap<String, String> item = listItems.get(i);
						String is_checked = item.get("ISCHECKED");
						if ("1".equals(is_checked)) {
							payList.add(item);
						}
					}
					if (payList.size() == 0) {
						UIHelper.showToast(context, "请选择结算商品！");
						return;
					}
					// The cart activity is finished once the pay screen starts, so returning does
					// not land back on this cart.
					Intent intent = new Intent(context,
							PointPayActivity.class);
					intent.putExtra("DATA", payList);
					context.startActivity(intent);
					context.finish();
				}
			});
		}
	}

	/**
	 * Tapping the header checkbox sets every row's flag to match its new state. It then recomputes
	 * the total and redraws so each row checkbox shows the change.
	 */
	public void setHeader_layout_rightview_cb(CheckBox cb) {
		this.header_layout_rightview_cb = cb;
		header_layout_rightview_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = header_layout_rightview_cb.isChecked();
				if (isChecked) {
					addChecked(true);
				} else {
					addChecked(false);
				}
				calculateAllCount();
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Writes the same "1" or "0" flag into every row map. A null list is skipped.
	 */
	private void addChecked(boolean checked) {
		String ISCHECKED;
		if (checked) {
			ISCHECKED = "1";
		} else {
			ISCHECKED = "0";
		}
		if (listItems != null) {
			int size = listItems.size();
			for (int i = 0; i < size; i++) {
				listItems.get(i).put("ISCHECKED", ISCHECKED);
			}
		}
	}

	/**
	 * Sums PRICE times QUANTITY over the rows flagged "1". For example, price "50" and quantity
	 * "3" add 150, and an unchecked row adds nothing.
	 */
	private void calculateAllCount() {
		if (listItems != null) {
			int size = listItems.size();
			int total = 0;
			for (int i = 0; i < size; i++) {
				HashMap<String, String> item = listItems.get(i);
				String isChecked = item.get("ISCHECKED");
				String point = item.get("PRICE");
				String quantity = item.get("QUANTITY");
				if ("1".equals(isChecked)) {
					int price = StringUtils.toInt(point);
					int count = StringUtils.toInt(quantity);
					total += price * count;
				}
			}
			// The total text and payPointTotal are updated only while a pay layout is attached, so
			// without one the sum is computed and then discarded.
			if (shopping_cart_pay_ll != null) {
				TextView total_tv = (TextView) shopping_cart_pay_ll
						.findViewById(R.id.shopping_cart_amount);
				total_tv.setText("结算积分:" + total);
				payPointTotal = total;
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
	 * Rows are recycled through a ViewHolder kept in the view tag. Because a recycled view may
	 * have shown another row, every text, checkbox state, tag and listener is set again on each
	 * call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.item_point_shopping_cart, null);
			listItemView = new ViewHolder();
			listItemView.iv = (ImageView) convertView.findViewById(R.id.iv);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.gift_is_checked = (CheckBox) convertView.findViewById(GIFT_IS_CHECKED);
			listItemView.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			listItemView.count_unit = (TextView) convertView.findViewById(R.id.count_unit);
			listItemView.color_spinner = (TextView) convertView.findViewById(R.id.color_spinner);
			listItemView.point = (TextView) convertView.findViewById(R.id.point);
			listItemView.delete = (TextView) convertView.findViewById(DELETE);

			listItemView.delete_ll = (LinearLayout) convertView.findViewById(R.id.delete_ll);

			// 设置控件集到convertView中适配器填充程序
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}

		// 设置文字和图片
		final HashMap<String, String> data = listItems.get(position);
		String IMAGE_URL = data.get("IMAGE_URL");
		String PRODUCT_NAME = data.get("PRODUCT_NAME");
		String UNIT = data.get("UNIT");
		String PRICE = data.get("PRICE");
		String COLOR = data.get("COLOR");
		// Only the first colour is shown. Full-width commas become ASCII ones before the split, so
		// "Red，Blue" displays "Red". A missing COLOR shows empty text.
		if (COLOR != null) {
			COLOR = COLOR.replaceAll("，", ",");
			String[] colors = COLOR.split(",");
			if (colors != null && colors.length > 0) {
				COLOR = colors[0];
			} else {
				COLOR = "";
			}
		} else {
			COLOR = "";
		}
		String QUANTITY = data.get("QUANTITY");
		// The image URL goes straight to the shared ImageLoader with the options built in the
		// constructor.
		ImageLoader.getInstance().displayImage(IMAGE_URL, listItemView.iv,
				options);
		if (!StringUtils.isEmpty(PRODUCT_NAME)) {
			listItemView.tv_name.setText(PRODUCT_NAME);
		} else {
			listItemView.tv_name.setText("");
		}

		if (!StringUtils.isEmpty(QUANTITY)) {
			listItemView.count_tv.setText(QUANTITY);
		} else {
			listItemView.count_tv.setText("");
		}

		if (!StringUtils.isEmpty(COLOR)) {
			listItemView.color_spinner.setText(COLOR);
		} else {
			listItemView.color_spinner.setText("");
		}

		if (!StringUtils.isEmpty(UNIT)) {
			listItemView.count_unit.setText(UNIT);
		} else {
			listItemView.count_unit.setText("");
		}

		// The row shows its line total rather than the unit price, for example price 20 times
		// quantity 2 shows 40. A non-numeric quantity is parsed with StringUtils.toInt.
		if (!StringUtils.isEmpty(PRICE)) {
			int int_quanlity = StringUtils.toInt(QUANTITY);
			int int_price = StringUtils.toInt(PRICE);
			int int_total = int_price * int_quanlity;
			listItemView.point.setText("兑换积分:" + int_total);
		} else {
			listItemView.point.setText("");
		}

		// The listener captures this row's map and checkbox, so a tap updates the right row even
		// after the view is recycled.
		final CheckBox cb = listItemView.gift_is_checked;
		String isChecked = data.get("ISCHECKED");
		if ("1".equals(isChecked)) {
			listItemView.gift_is_checked.setChecked(true);
		} else {
			listItemView.gift_is_checked.setChecked(false);
		}

		// Toggling a row rewrites its flag and recomputes the total. No notifyDataSetChanged is
		// called, because only this checkbox changed on screen.
		listItemView.gift_is_checked.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = cb.isChecked();
				if (isChecked) {
					data.put("ISCHECKED", "1");
				} else {
					data.put("ISCHECKED", "0");
				}
				calculateAllCount();
			}
		});

		// Each clickable view carries its row map as its tag, which the adapter's shared onClick
		// reads back.
		listItemView.count_tv.setTag(data);
		listItemView.color_spinner.setTag(data);
		listItemView.delete_ll.setTag(data);
		listItemView.tv_name.setTag(data);
		listItemView.iv.setTag(data);

		listItemView.count_tv.setOnClickListener(this);
		listItemView.color_spinner.setOnClickListener(this);
		listItemView.delete_ll.setOnClickListener(this);
		listItemView.tv_name.setOnClickListener(this);
		listItemView.iv.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Branches on the tapped view's id. The tag is cast straight to a row map, so only views
	 * tagged in getView should reach this listener.
	 */
	@Override
	public void onClick(View v) {
		HashMap<String, String> item = (HashMap<String, String>) v.getTag();
		switch (v.getId()) {
		case R.id.iv:
			String PRODUCT_ID = item.get("PRODUCT_ID");
			if (!StringUtils.isEmpty(PRODUCT_ID)) {
				Intent intent = new Intent(context, PointGiftDetailActivity2.class);
				// PROD_ID is written into the row map itself before it goes to the detail page,
				// and "needQuery" asks that page to fetch the gift again. The result comes back to
				// the hosting activity under request code 94.
				item.put("PROD_ID", PRODUCT_ID);
				intent.putExtra("DATA", item);
				intent.putExtra("needQuery", "1");// 从详情页面重新取积分商品数据
				context.startActivityForResult(intent, 94);
			}
			break;
		// Tapping the name, the quantity or the colour all open the same edit dialog for that row.
		case R.id.tv_name:
			showShoppingCarDailog(item);
			break;
		case R.id.count_tv:
			showShoppingCarDailog(item);
			break;
		case R.id.color_spinner:
			showShoppingCarDailog(item);
			break;
		case R.id.delete_ll:
			showConfirmDeleteDialog(item);
			break;
		default:
			break;
		}
	}

	/** 显示修改对话框 */
	private void showShoppingCarDailog(final HashMap<String, String> item) {
		// The dialog and its cancel button are built once and reused. The colour list, quantity
		// text and confirm listener are refreshed on every call, so they follow the row passed in
		// now.
		if (upShoppingCarDialog == null) {
			upShoppingCarDialog = new BaseDialog(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_point_up_shopping_car, null);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 20, 0);
			view.setLayoutParams(params);
			Button leftBtn = (Button) view.findViewById(R.id.cancel_btn);
			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (upShoppingCarDialog != null) {
						upShoppingCarDialog.dismiss();
					}
				}
			});
			upShoppingCarDialog.setContentView(view, params);
		}

		// The spinner is filled from COLORALL, split on either kind of comma, and preselects the
		// entry equal to the row's current COLOR. If nothing matches, the adapter's default
		// selection stays.
		final Spinner color_spinner = (Spinner) upShoppingCarDialog
				.findViewById(R.id.dialog_spinner_color);
		String COLOR = item.get("COLOR");
		final String QUANTITY = item.get("QUANTITY");
		String colorAll = item.get("COLORALL");
		if (!StringUtils.isEmpty(colorAll)) {
			String[] str = colorAll.replaceAll("，", ",").split(",");
			if (str != null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_dropdown_item,
						str);
				color_spinner.setAdapter(adapter);
				int size = str.length;
				if (!StringUtils.isEmpty(COLOR)) {
					for (int i = 0; i < size; i++) {
						if (COLOR.equals(str[i])) {
							color_spinner.setSelection(i);
							break;
						}
					}
				}
			}
		} else {
			// With no colour list, the spinner gets no adapter, so getSelectedItem later returns
			// null and is treated as an empty colour.
			color_spinner.setAdapter(null);
		}

		final EditText dialog_et_count = (EditText) upShoppingCarDialog.findViewById(R.id.dialog_et_count);
		dialog_et_count.setText(QUANTITY);
		// A null COLOR is made empty so it can be compared with the spinner choice, which is also
		// turned into "" when null.
		final String COLOR_ITEM = COLOR == null ? "" : COLOR;
		Button rightBtn = (Button) upShoppingCarDialog.findViewById(R.id.confirm_btn);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String QUANTITY_SELECTED = dialog_et_count.getText().toString().trim();
				// Only an empty entry or the exact text "0" is rejected here. Other values such as
				// "00" pass through to the server.
				if (QUANTITY_SELECTED.equals("") || QUANTITY_SELECTED.equals("0")) {
					UIHelper.showToast(context, "请重新输入数量,最小为1");
					return;
				}
				
				String COLOR_SELECTED = (String) color_spinner.getSelectedItem();
				if (COLOR_SELECTED == null) {
					COLOR_SELECTED = "";
				}
				// A request goes out only when the quantity or the colour differs from what the
				// row held. It carries the cart row's KEY_ID and the logged-in user's employee
				// code and id, not the whole row.
				if (!QUANTITY.equals(QUANTITY_SELECTED)
						|| !COLOR_ITEM.equals(COLOR_SELECTED)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("KEY_ID", item.get("KEY_ID"));
					map.put("EMPLOEE_CODE",
							PointUserInfo.getInstance(context).getEMPLOEE_CODE());
					map.put("EMP_ID",
							PointUserInfo.getInstance(context).getKEY_ID());
					map.put("COLOR", COLOR_SELECTED);
					map.put("QUANTITY", QUANTITY_SELECTED);
					ModifyGiftFromShoppingCart modifyGiftFromShoppingCart = new ModifyGiftFromShoppingCart(
							map);
					modifyGiftFromShoppingCart.execute();
				}
				// This recalculation runs before the server replies and reads the row maps as they
				// stand. The list itself is replaced only when the modify task succeeds.
				if (!QUANTITY.equals(QUANTITY_SELECTED)) {
					calculateAllCount();
				}
				upShoppingCarDialog.dismiss();
			}
		});
		upShoppingCarDialog.show();
	}

	/** 显示删除对话框 */
	private void showConfirmDeleteDialog(final HashMap<String, String> item) {
		// The tip dialog is created once. Its message and confirm listener are set again on each
		// call so that they name and delete the row passed in now.
		if (deleteDailog == null) {
			deleteDailog = BaseDialog.showTipDialog(context, "提示", "您确定删除礼品？",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							DeleteGiftFromShoppingCart deleteGiftFromShoppingCart = new DeleteGiftFromShoppingCart(
									item.get("KEY_ID"));
							deleteGiftFromShoppingCart.execute();
							deleteDailog.dismiss();
						}
					});
		}
		TextView message = (TextView) deleteDailog
				.findViewById(R.id.dialog_message);
		message.setText("您确定删除礼品\"" + item.get("PRODUCT_NAME") + "\"吗?");
		Button rightBtn = (Button) deleteDailog.findViewById(R.id.confirm_btn);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteGiftFromShoppingCart deleteGiftFromShoppingCart = new DeleteGiftFromShoppingCart(
						item.get("KEY_ID"));
				deleteGiftFromShoppingCart.execute();
				deleteDailog.dismiss();
			}
		});
		deleteDailog.show();
	}

	/**
	 * Deletes one cart row on the server by its KEY_ID, and on success removes the matching row
	 * from the list here and refreshes the total.
	 */
	class DeleteGiftFromShoppingCart extends AsyncTask<Void, Void, HashMap> {
		private String key_id;
		private HashMap<String, Object> params = new HashMap<String, Object>();
		private ServiceConfigBean mServiceConfigBean;
		private HashMap<String, Object> resultData = new HashMap<String, Object>();

		public DeleteGiftFromShoppingCart(String key_id) {
			this.key_id = key_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingDialog == null) {
				mLoadingDialog = new FlippingLoadingDialog(context, "正在删除...");
			}
			mLoadingDialog.show();
		}

		@Override
		protected HashMap doInBackground(Void... params) {
			// The request holds only KEY_ID and goes to the service pair in ServiceConfigBean. Any
			// exception is turned into return_type 3 in the result map instead of being thrown.
			this.params.put("KEY_ID", key_id);
			mServiceConfigBean = new ServiceConfigBean("2001", "20010034");
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(context,
						DfnApplication.getInstance());
				resultData = hc.openSend(this.params, mServiceConfigBean);
			} catch (Exception e) {
				resultData.put("return_type", 3);
				Logger.e(TAG, "", e);
			}
			Log.e(TAG, "获取删除购物车接口返回值：" + resultData.toString());
			return resultData;
		}

		/**
		 * The result is checked in steps: a return_type of 0 or 3 means the call failed, then the
		 * transport error code must be "0000", then the business code must be "20010000". A parse
		 * or cast error along the way shows the same network error toast.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			try {
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					UIHelper.showToast(context, R.string.network_returndata_error);
				} else if (3 == return_type) {// 调用接口失败
					UIHelper.showToast(context, R.string.network_returndata_error);
				} else {
					DataResult dataResult = (DataResult) result.get("return_data");
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						Log.e(TAG, "删除购物车失败：" + dataResult.toString());
						UIHelper.showToast(context, R.string.network_returndata_error);
					} else {
						if ("20010000".equals(dataResult.getBusinessErrorCode())) {
							UIHelper.showToast(context, "删除成功");
							if (listItems != null) {
								int size = listItems.size();
								// Only the first row whose KEY_ID matches is removed. The loop
								// stops at once, because its size was read before the removal.
								for (int i = 0; i < size; i++) {
									HashMap<String, String> item = listItems.get(i);
									String item_keyId = item.get("KEY_ID");
									if (key_id.equals(item_keyId)) {
										listItems.remove(item);
										break;
									}
								}
							}
							calculateAllCount();
							notifyDataSetChanged();
						} else {
							UIHelper.showToast(context,
									dataResult.getBusinessErrorMessage());
						}
					}
				}
			} catch (Exception e) {
				UIHelper.showToast(context, R.string.network_returndata_error);
			}
		}
	}

	/**
	 * Sends the new quantity and colour for one cart row. On success the server reply holds the
	 * whole cart, which is parsed and loaded in place of the current list.
	 */
	class ModifyGiftFromShoppingCart extends AsyncTask<Void, Void, HashMap> {
		private HashMap<String, String> item;
		private HashMap<String, Object> params = new HashMap<String, Object>();
		private ServiceConfigBean mServiceConfigBean;
		private HashMap<String, Object> resultData = new HashMap<String, Object>();
		private ArrayList<HashMap<String, String>> Items;

		public ModifyGiftFromShoppingCart(HashMap<String, String> item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingDialog == null) {
				mLoadingDialog = new FlippingLoadingDialog(context, "正在修改购物车商品...");
			}
			mLoadingDialog.show();
		}

		@Override
		protected HashMap doInBackground(Void... params) {
			// The whole map prepared by the edit dialog becomes the request parameters.
			this.params.putAll(item);
			mServiceConfigBean = new ServiceConfigBean("2001", "20010040");
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(context,
						DfnApplication.getInstance());
				resultData = hc.openSend(this.params, mServiceConfigBean);
			} catch (Exception e) {
				resultData.put("return_type", 3);
				Logger.e(TAG, "", e);
			}
			Log.e(TAG, "获取购物车数量、颜色调整接口返回值：" + resultData.toString());
			return resultData;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			try {
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					UIHelper.showToast(context, R.string.network_returndata_error);
				} else if (3 == return_type) {// 调用接口失败
					UIHelper.showToast(context, R.string.network_returndata_error);
				} else {
					DataResult dataResult = (DataResult) result.get("return_data");
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						Log.e(TAG, "购物车数量、颜色失败：" + dataResult.toString());
						UIHelper.showToast(context, R.string.network_returndata_error);
					} else {
						if ("20010000".equals(dataResult.getBusinessErrorCode())) {
							String result_data = dataResult.getResult();
							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							// The JSON result is read as an ArrayList of maps, with Jackson
							// building generic maps for the elements, and loadData then checks
							// every row again.
							Items = mapper.readValue(dataResult.getResult(), ArrayList.class);
							Log.e(TAG, "获取购物车列表成功：" + dataResult.getResult());
							loadData(Items);
						} else {
							UIHelper.showToast(context,
									dataResult.getBusinessErrorMessage());
						}
					}
				}
			} catch (Exception e) {
				UIHelper.showToast(context, R.string.network_returndata_error);
			}
		}
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated. Despite their
	 * names, color_spinner and delete are plain TextViews.
	 */
	static class ViewHolder {
		public TextView count_unit;
		public CheckBox gift_is_checked;
		public TextView delete, point;
		public TextView tv_name;
		public LinearLayout delete_ll;
		public ImageView iv;
		public TextView count_tv, color_spinner;
	}
}
