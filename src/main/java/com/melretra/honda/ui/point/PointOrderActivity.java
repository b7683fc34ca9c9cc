/*
 * Shows a point user's gift orders in a pull-to-refresh list filtered by a status tab, and lets
 * the user cancel an order, confirm receipt, ask for delayed delivery or open comment screens. The
 * filter lives in typeData: initViews builds it from the "DATA" extra plus EMP_ID, tab clicks
 * overwrite its STUTAS key, and each GetPointOrderTask receives it as request data. The list
 * reloads on resume, on pull, on tab change, on an ACTION broadcast and after a successful modify
 * call. Adapter callbacks open dialogs that start GetPointOrderModifyTak or DelayedDeliveryTask.
 */
package com.melretra.honda.ui.point;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.pointadapter.ListViewPointOderAdapter;
import com.melretra.honda.async.pointasync.DelayedDeliveryTask;
import com.melretra.honda.async.pointasync.GetPointOrderTask;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the adapter's OrderOperationListener so that row buttons call back into the cancel,
 * confirm, delay and comment handlers below.
 */
public class PointOrderActivity extends DfnBaseFragmentActivity implements ListViewPointOderAdapter.OrderOperationListener {

	private static final String TAG = PointOrderActivity.class.getSimpleName();
	private String userInfoNo;

	/**
	 * Only renewOrder stores its task here, so only that task is cancelled before a new load; the
	 * other load paths use locals of the same name that shadow this field.
	 */
	private GetPointOrderTask getPointOrderTak;

	@ViewInject(R.id.listView)
	PullToRefreshListView listView;
	private ListViewPointOderAdapter listViewPointOderAdapter;
	/**
	 * The adapter and every GetPointOrderTask get this same list instance, so whatever a task puts
	 * into it is what the adapter shows.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	@ViewInject(R.id.empty_tv)
	TextView empty_tv;
	/**
	 * The receiver is registered from onCreate to onDestroy, so a broadcast with this action
	 * reloads the list with the current filter while the activity exists.
	 */
	public final static String ACTION = "com.melretra.honda.ui.point.PointOrderActivity.RENEWODER";
	private MyBroadcastReceiver myBroadcastReceiver;
	private View lv_footer;

	/**
	 * Public and static, so one value is shared by all instances and readable from other classes.
	 */
	public static int lastId = 0;

	@ViewInject(R.id.point_person_order_all)
	CheckBox point_person_order_all;

	@ViewInject(R.id.point_person_order_submit)
	CheckBox point_person_order_submit;

	@ViewInject(R.id.point_person_order_confirmed)
	CheckBox point_person_order_confirmed;

	@ViewInject(R.id.point_person_order_reciveing)
	CheckBox point_person_order_reciveing;

	@ViewInject(R.id.point_person_order_commit)
	CheckBox point_person_order_commit;

	@ViewInject(R.id.point_person_order_commited)
	CheckBox point_person_order_commited;

	/**
	 * Each tab handler writes a STUTAS code and then selects a tab index: "" to 0, "0" to 1, "1"
	 * to 2, "2" to 3, "3" to 4, "98" to 5; initViews uses the reverse of this mapping, so the two
	 * must stay in step.
	 */
	@OnClick(R.id.point_person_order_all)
	void point_person_order_all(View v) {
		typeData.put("STUTAS", "");
		queryType(0);
	}

	@OnClick(R.id.point_person_order_submit)
	void point_person_order_submit(View v) {
		typeData.put("STUTAS", "0");
		queryType(1);
	}

	@OnClick(R.id.point_person_order_confirmed)
	void point_person_order_confirmed(View v) {
		typeData.put("STUTAS", "1");
		queryType(2);
	}

	@OnClick(R.id.point_person_order_reciveing)
	void point_person_order_reciveing(View v) {
		typeData.put("STUTAS", "2");
		queryType(3);
	}

	@OnClick(R.id.point_person_order_commit)
	void point_person_order_commit(View v) {
		typeData.put("STUTAS", "3");
		queryType(4);
	}

	@OnClick(R.id.point_person_order_commited)
	void point_person_order_commited(View v) {
		typeData.put("STUTAS", "98");
		queryType(5);
	}

	// 查询条件
	private HashMap<String, String> typeData;

	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;

	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;

	@OnClick(R.id.location_current)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View v) {
		finish();
	}

	/**
	 * The list order gives each tab its index: position i here is the index that setQueryTypeTab
	 * and queryType use.
	 */
	private ArrayList<CheckBox> checkBoxes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_order);
		// Injection must come after setContentView so the annotated views can be found, and before
		// initViews, which uses them.
		ViewUtils.inject(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		myBroadcastReceiver = new MyBroadcastReceiver();
		this.registerReceiver(myBroadcastReceiver, filter);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {

		// 获取已经被选择的
		typeData = (HashMap<String, String>) getIntent().getSerializableExtra("DATA");
		// The checkbox list has to be filled before any setQueryTypeTab call below, or that call
		// does nothing.
		checkBoxes = new ArrayList<CheckBox>();
		checkBoxes.add(point_person_order_all);
		checkBoxes.add(point_person_order_submit);
		checkBoxes.add(point_person_order_confirmed);
		checkBoxes.add(point_person_order_reciveing);
		checkBoxes.add(point_person_order_commit);
		checkBoxes.add(point_person_order_commited);

		// With no extra, the map holds only EMP_ID and no STUTAS, so the first tab is selected;
		// otherwise the caller's map is reused and EMP_ID is overwritten.
		if (typeData == null) {
			typeData = new HashMap<String, String>();
			typeData.put("EMP_ID", PointUserInfo.getInstance(this).getKEY_ID());
			setQueryTypeTab(0);
		} else {
			typeData.put("EMP_ID", PointUserInfo.getInstance(this).getKEY_ID());
			String status = typeData.get("STUTAS");
			// An unknown code such as "5" selects tab 0 but stays in typeData, so the request
			// still filters on "5".
			if (StringUtils.isEmpty(status))
				setQueryTypeTab(0);
			else if ("0".equals(status))
				setQueryTypeTab(1);
			else if ("1".equals(status))
				setQueryTypeTab(2);
			else if ("2".equals(status))
				setQueryTypeTab(3);
			else if ("3".equals(status))
				setQueryTypeTab(4);
			else if ("98".equals(status))
				setQueryTypeTab(5);
			else
				setQueryTypeTab(0);
		}

		// 初始化自定义头部
		// 设置标题和修改右边上角的img
		header_htv_subtitle.setText(R.string.point_order_title);

		// The right header icon is shown here and its click handler closes the activity.
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);

		listViewPointOderAdapter = new ListViewPointOderAdapter(
				PointOrderActivity.this, data);
		listViewPointOderAdapter.setorderOperationListener(PointOrderActivity.this);
		listView.setAdapter(listViewPointOderAdapter);

		userInfoNo = PointUserInfo.getInstance(this).getKEY_ID();

		// The footer is inflated with no parent and handed to each load task.
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	@Override
	protected void initEvents() {
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up, and each
		// builds its own task.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The label shows the abbreviated date, year and time of this refresh.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The last argument is 0 here and 1 on pull-up. The local variable shadows the
				// field, so renewOrder cannot cancel this task.
				GetPointOrderTask getPointOrderTak = new GetPointOrderTask(PointOrderActivity.this, listView, lv_footer, listViewPointOderAdapter, data, 0);
				getPointOrderTak.setRequestData(typeData);
				PointOrderActivity.this.putAsyncTask(getPointOrderTak);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				 // 最上拉更新第pageid设置为1，
				GetPointOrderTask getPointOrderTak = new GetPointOrderTask(PointOrderActivity.this, listView, lv_footer, listViewPointOderAdapter, data, 1);
				getPointOrderTak.setRequestData(typeData);
				PointOrderActivity.this.putAsyncTask(getPointOrderTak);
			}

		});
	}

	/**
	 * Runs each time the activity returns to the foreground, including right after onCreate, which
	 * gives the first load.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		renewOrder();
	}

	public void renewOrder() {
		// cancel(true) may interrupt the earlier renewOrder load; tasks started by pulls, tabs or
		// broadcasts are not cancelled and may run at the same time.
		if (getPointOrderTak != null) {
			getPointOrderTak.cancel(true);
			getPointOrderTak = null;
		}
		getPointOrderTak = new GetPointOrderTask(PointOrderActivity.this, listView, lv_footer, listViewPointOderAdapter, data, 0);
		getPointOrderTak.setRequestData(typeData);
		PointOrderActivity.this.putAsyncTask(getPointOrderTak);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check matches registration in onCreate; if the receiver is not unregistered,
		// the destroyed activity leaks it.
		if (myBroadcastReceiver != null)
			this.unregisterReceiver(myBroadcastReceiver);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The filter registers only ACTION, and this check ignores any other action.
			if (ACTION.equals(action)) {
				GetPointOrderTask getPointOrderTak = new GetPointOrderTask(PointOrderActivity.this, listView, lv_footer, listViewPointOderAdapter, data, 0);
				getPointOrderTak.setRequestData(typeData);
				PointOrderActivity.this.putAsyncTask(getPointOrderTak);
			}
		}

	}

	/**
	 * The chosen box is checked and disabled so that tapping it again does nothing; all others are
	 * unchecked and enabled. Example: index 2 leaves only the confirmed box checked. An index
	 * outside 0–5 leaves every box unchecked.
	 */
	private void setQueryTypeTab(int index) {
		if (checkBoxes != null) {
			int size = checkBoxes.size();
			for (int i = 0; i < size; i++) {
				CheckBox cb = checkBoxes.get(i);
				if (i != index) {
					cb.setChecked(false);
					cb.setEnabled(true);
				} else {
					cb.setChecked(true);
					cb.setEnabled(false);
				}
			}
		}
	}

	private void queryType(int index) {
		setQueryTypeTab(index);
		// Guards against the footer or adapter being missing before a load starts.
		if (lv_footer == null)
			lv_footer = getLayoutInflater().inflate(R.layout.listview_footer,
					null);
		if (listViewPointOderAdapter == null)
			listViewPointOderAdapter = new ListViewPointOderAdapter(
					PointOrderActivity.this, data);
		GetPointOrderTask getPointOrderTak = new GetPointOrderTask(
				PointOrderActivity.this, listView, lv_footer,
				listViewPointOderAdapter, data, 0);
		getPointOrderTak.setRequestData(typeData);
		PointOrderActivity.this.putAsyncTask(getPointOrderTak);
	}

	/**
	 * Both dialogs are created once and reused; the message and the confirm listener are set again
	 * on each call, so they refer to the latest order.
	 */
	private BaseDialog confirmCancelDialog;
	private BaseDialog confirmDialog;

	@Override
	public void onCancelOrder(final HashMap<String, String> order) {
		if (confirmCancelDialog == null) {
			confirmCancelDialog = BaseDialog.showTipDialog(
					PointOrderActivity.this, "提示", "确认取消？", null);
		}
		TextView message = (TextView) confirmCancelDialog
				.findViewById(R.id.dialog_message);
		message.setText("确认取消: " + order.get("PROD_NAME") + "?");
		Button btn = (Button) confirmCancelDialog
				.findViewById(R.id.confirm_btn);
		// Setting a new listener replaces the one from an earlier call, so the button acts on the
		// order passed this time.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> queryData = new HashMap<String, String>();
				queryData.put("EMPLOEE_CODE", PointUserInfo.getInstance(
						PointOrderActivity.this).getEMPLOEE_CODE());
				queryData.put("KEY_ID", order.get("KEY_ID"));
				queryData.put("TYPE", "0");// 0-取消
				GetPointOrderModifyTak getPointGiftTak = new GetPointOrderModifyTak(
						queryData);
				PointOrderActivity.this.putAsyncTask(getPointGiftTak);
				confirmCancelDialog.dismiss();
			}
		});
		confirmCancelDialog.show();
	}

	@Override
	public void onConfirmOrder(final HashMap<String, String> order) {
		if (confirmDialog == null) {
			confirmDialog = BaseDialog.showTipDialog(PointOrderActivity.this,
					"提示", "确认收货？", null);
		}
		TextView message = (TextView) confirmDialog
				.findViewById(R.id.dialog_message);
		message.setText("确认收货: " + order.get("PROD_NAME") + "?");
		Button btn = (Button) confirmDialog.findViewById(R.id.confirm_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> queryData = new HashMap<String, String>();
				queryData.put("EMPLOEE_CODE", PointUserInfo.getInstance(
						PointOrderActivity.this).getEMPLOEE_CODE());
				queryData.put("KEY_ID", order.get("KEY_ID"));
				queryData.put("TYPE", "1");// 1-确认收货
				GetPointOrderModifyTak getPointGiftTak = new GetPointOrderModifyTak(
						queryData);
				PointOrderActivity.this.putAsyncTask(getPointGiftTak);
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Sends a cancel (TYPE "0") or confirm (TYPE "1") request for one order, then reloads the list
	 * on success. The result map carries return_type and, on success, a DataResult under
	 * return_data.
	 */
	class GetPointOrderModifyTak extends AsyncTask<Void, Void, HashMap> {
		private ServiceConfigBean mServiceConfigBean;

		private HashMap<String, String> querydata;

		/**
		 * Filled from querydata in onPreExecute on the UI thread, before doInBackground sends it.
		 */
		private HashMap<String, Object> params = new HashMap<String, Object>();

		/**
		 * Starts non-null so that the exception path can still add return_type.
		 */
		private HashMap<String, Object> resultData = new HashMap<String, Object>();

		public GetPointOrderModifyTak(HashMap<String, String> queryData) {
			this.querydata = queryData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (querydata != null)
				params.putAll(querydata);
			mServiceConfigBean = new ServiceConfigBean("2001", "20010036");
		}

		@Override
		protected HashMap doInBackground(Void... arg0) {
			try {
				// Runs off the UI thread; openSend replaces resultData with the client's map when
				// no exception is thrown.
				DfnAppHttpClient hc = new DfnAppHttpClient(PointOrderActivity.this, DfnApplication.getInstance());
				resultData = hc.openSend(params, mServiceConfigBean);
			} catch (Exception e) {
				// Any exception is marked as return_type 3, which onPostExecute reports as a data
				// error.
				resultData.put("return_type", 3);
				Logger.e(TAG, "", e);
			}
			Log.e(TAG, "订单修改接口返回值：" + resultData.toString());
			return resultData;
		}

		@Override
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			try {
				// Return types 0 and 3 both show the generic error toast; only other values go on
				// to read return_data.
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					UIHelper.showToast(PointOrderActivity.this, getString(R.string.network_returndata_error));
				} else {
					if (3 == return_type) {
						UIHelper.showToast(PointOrderActivity.this, getString(R.string.network_returndata_error));
					} else {
						DataResult dataResult = (DataResult) result.get("return_data");

						// Success needs both codes: transport code "0000" and then business code
						// "20010000"; any other business code shows the server's own message.
						if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
								UIHelper.showToast(PointOrderActivity.this, dataResult.getBusinessErrorMessage());
							} else {
								@SuppressWarnings("unchecked")
								HashMap<String, String> map = mapper.readValue(dataResult.toString(), HashMap.class);
								Log.e(TAG, "订单修改成功：" + dataResult.toString());

								// Reloads from page 0 with the current filter, so the changed
								// order shows its new status.
								GetPointOrderTask getPointOrderTak = new GetPointOrderTask(PointOrderActivity.this, listView, lv_footer, listViewPointOderAdapter, data, 0);
								getPointOrderTak.setRequestData(typeData);
								PointOrderActivity.this.putAsyncTask(getPointOrderTak);
							}
						} else {
							Log.e(TAG, "订单修改失败：" + dataResult.toString());
							UIHelper.showToast(PointOrderActivity.this, getString(R.string.network_returndata_error));
						}
					}
				}

			} catch (Exception e) {
				// Any failure here, such as a missing or wrongly typed return_data, ends in the
				// same error toast.
				UIHelper.showToast(PointOrderActivity.this, R.string.network_returndata_error);
			}
		}

	}

	@Override
	public void onAddCommitOrder(HashMap<String, String> order) {

		Intent intent = new Intent(PointOrderActivity.this, PointAddComitActvity.class);
		intent.putExtra("DATA", order);
		// Request code 95 is used here and 94 below, but onActivityResult ignores the code, so
		// RESULT_OK from either screen closes this list.
		startActivityForResult(intent, 95);
	}

	@Override
	public void onCommitOrder(HashMap<String, String> order) {
		Intent intent = new Intent(PointOrderActivity.this,
				PointComitActvity.class);
		intent.putExtra("DATA", order);
		startActivityForResult(intent, 94);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled child screen, leaves the list open.
		if (resultCode == RESULT_OK)
			finish();
	}

	private BaseDialog baseDialog;
	// 延期收货对话框当前对应的订单，对话框复用时每次更新
	private HashMap<String, String> delayOrder;

	@Override
	public void onDelayDelivery(final HashMap<String, String> order) {

		// The dialog's listener is created only once and reads this field, not the parameter, so
		// the field has to be updated first or a reused dialog would act on the first order.
		delayOrder = order;
		final String hintText = getString(R.string.point_order_status_delay_delivery_reason);
		if (baseDialog == null) {
			baseDialog = BaseDialog.showInputDialog(PointOrderActivity.this, "提示",
					hintText, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String content = ((EditText) baseDialog.findViewById(R.id.dialog_input))
									.getText().toString().trim();
							// Empty or blank input shows a toast and leaves the dialog open.
							if (StringUtils.isEmpty(content)) {
								UIHelper.showToast(PointOrderActivity.this, "请输入延期收货原因.");
							} else {
								HashMap<String, String> queryData = new HashMap<String, String>();
								queryData.put("ORDER_ID", delayOrder.get("KEY_ID"));
								queryData.put("CONTENT", content);
								queryData.put("EMPLOEE_CODE", PointUserInfo.getInstance(
										PointOrderActivity.this).getEMPLOEE_CODE());
								DelayedDeliveryTask delayedDeliveryTask = new DelayedDeliveryTask(
										PointOrderActivity.this, queryData);
								// Unlike the other tasks, this one runs by itself through
								// execute() rather than putAsyncTask, and the list is not reloaded
								// here.
								delayedDeliveryTask.execute();
								baseDialog.dismiss();
							}
						}
					});
		}
		// The hint is set again each time the dialog is shown.
		EditText et = (EditText) baseDialog.findViewById(R.id.dialog_input);
		et.setHint(hintText);
		baseDialog.show();
	}
}
