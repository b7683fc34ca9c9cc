/*
 * Shows the signed-in employee's point profile and a list of gift categories, and sends taps on to
 * the order, cart, web and gift-list screens. onCreate fills the labels from the cached
 * PointUserInfo singleton, binds an empty list to GiftTypeAdapter and starts the category request.
 * Each onResume then requests the employee record, writes it back into that singleton and redraws
 * the labels. Both requests run as AsyncTasks through putAsyncTask: they call
 * DfnAppHttpClient.openSend off the main thread and read return_type and return_data in
 * onPostExecute. The back button and the system back key share one lazily built confirmation
 * dialog that logs out to LoginActivity.
 */
package com.melretra.honda.ui.point;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.szlanyou.common.cipher.AESCipher;
import com.szlanyou.common.cipher.BaseCipher;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.enums.CipherType;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分网个人中心界面
 * 
 */
public class PointPersonActivity extends DfnBaseFragmentActivity {

	protected static final String TAG = PointPersonActivity.class.getSimpleName();
	/**
	 * Built on the first back press and reused afterwards; onDestroy dismisses it and clears the
	 * reference.
	 */
	private BaseDialog exitPointDialog;
	/**
	 * Created, and the key loaded, on the first successful employee reply; the key then stays
	 * cached for later AES encryption of the user info.
	 */
	private CipherKeyGeneraterHelper cipherKeyGeneraterHelper;
	private String key;

	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	// 员工姓名
	@ViewInject(R.id.point_person_tv_name)
	TextView point_person_tv_name;
	// 职位
	@ViewInject(R.id.point_person_tv_post)
	TextView point_person_tv_post;
	// 所属服务中心
	@ViewInject(R.id.point_person_tv_organization)
	TextView point_person_tv_organization;
	// 积分总数
	@ViewInject(R.id.point_person_point_tv)
	TextView point_person_point_tv;
	// 全部
	@ViewInject(R.id.point_person_order_all)
	TextView point_person_order_all;
	// 提交订单
	@ViewInject(R.id.point_person_order_submit)
	TextView point_person_order_submit;
	// 已确认
	@ViewInject(R.id.point_person_order_confirmed)
	TextView point_person_order_confirmed;
	// 待收货
	@ViewInject(R.id.point_person_order_reciveing)
	TextView point_person_order_reciveing;
	// 待评论
	@ViewInject(R.id.point_person_order_commit)
	TextView point_person_order_commit;
	// 已评论
	@ViewInject(R.id.point_person_order_commited)
	TextView point_person_order_commited;
	// 点击订单区域
	@ViewInject(R.id.point_person_order_ll)
	LinearLayout point_person_order_ll;
	// 礼品类型列表
	@ViewInject(R.id.point_gift_lv)
	ListView point_gift_lv;

	private GiftTypeAdapter giftTypeAdapter;
	/**
	 * Holds the latest category rows; it is replaced by the parsed reply in getGiftType and passed
	 * whole to PointGiftListActivity on each row tap.
	 */
	private ArrayList<HashMap<String, String>> list;

	@OnClick(R.id.header_ibtn_back)
	void back(View v) {
		// The dialog is created once and kept, so repeated back presses show the same instance.
		if (exitPointDialog == null) {
			exitPointDialog = BaseDialog.showTipDialog(PointPersonActivity.this, "提示", "确定退出积分网?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming stores "false" under AUTO_LOGIN and "true" under AGAIN
							// before the login screen opens, then this activity finishes.
							SharedPreferencesUtils.writeString(PointPersonActivity.this, "AUTO_LOGIN", "AUTO_LOGIN",
									"false", Context.MODE_PRIVATE);
							SharedPreferencesUtils.writeString(PointPersonActivity.this, "AGAIN", "AGAIN", "true",
									Context.MODE_PRIVATE);
							exitPointDialog.dismiss();
							startAnimActivity(LoginActivity.class);
							finish();
						}
					});
		}
		exitPointDialog.show();
	}

	@OnClick(R.id.point_header_layout_rightview_tv)
	void showAddress(View v) {
		Intent intent = new Intent(this, PointWebviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("TITLE", getString(R.string.point_point_title));
		intent.putExtra("URL_TYPE", "ASSET_URL_POINT");
		startAnimActivity(intent);
	}

	@OnClick(R.id.point_person_order_all)
	void point_person_order_all(View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		// An empty STUTAS value is sent for the 全部 tab, while each other tab sends its own code
		// (0, 1, 2, 3 or 98) through showOrder to PointOrderActivity.
		data.put("STUTAS", "");
		showOrder(data);
	}

	@OnClick(R.id.point_person_order_submit)
	void point_person_order_submit(View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("STUTAS", "0");
		showOrder(data);
	}

	@OnClick(R.id.point_person_order_confirmed)
	void point_person_order_confirmed(View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("STUTAS", "1");
		showOrder(data);
	}

	@OnClick(R.id.point_person_order_reciveing)
	void point_person_order_reciveing(View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("STUTAS", "2");
		showOrder(data);
	}

	@OnClick(R.id.point_person_order_commit)
	void point_person_order_commit(View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("STUTAS", "3");
		showOrder(data);
	}

	@OnClick(R.id.point_person_order_commited)
	void point_person_order_commited(View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("STUTAS", "98");
		showOrder(data);
	}

	@OnClick(R.id.point_person_tv_ShoppingTrolley)
	void point_person_tv_ShoppingTrolley(View v) {
		Intent intent = new Intent(PointPersonActivity.this, PointShoppingCartActivity.class);
		startActivity(intent);
	}

	@OnItemClick(R.id.point_gift_lv)
	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(PointPersonActivity.this, PointGiftListActivity.class);
		@SuppressWarnings("unchecked")
		HashMap<String, String> data = (HashMap<String, String>) parent.getAdapter().getItem(position);
		intent.putExtra("DATA", data);
		// HashMap and ArrayList are both Serializable, so the clicked row and the full category
		// list can travel as intent extras.
		intent.putExtra("LIST", list);
		startActivity(intent);
		// Called right after startActivity so the swip_in and swip_stay animations replace the
		// default transition.
		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	private void showOrder(HashMap<String, String> data) {
		Intent intent = new Intent(PointPersonActivity.this, PointOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("DATA", data);
		startAnimActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_person_main_activity);
		// Injection must run after setContentView and before initViews, or the @ViewInject fields
		// are still null.
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this);

		// initViews runs before the first onResume, so on first display the category request
		// starts before the employee request.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// 显示标题
		header_htv_subtitle.setText(R.string.point_person_title);

		showEmployee();

		// The list must exist before the adapter is built; it starts empty and is filled when
		// getGiftType returns.
		list = new ArrayList<HashMap<String, String>>();

		giftTypeAdapter = new GiftTypeAdapter(list);
		point_gift_lv.setAdapter(giftTypeAdapter);

		getGiftType();
	}

	/**
	 * A label is overwritten only when its value is non-empty, so an empty field keeps the label's
	 * earlier text; for example, a POINT_TOTAL of "120" shows as "120分".
	 */
	private void showEmployee() {
		PointUserInfo userInfo = PointUserInfo.getInstance(this);
		if (userInfo != null) {
			String EMPLOEE_NAME = userInfo.getEMPLOEE_NAME();
			if (!StringUtils.isEmpty(EMPLOEE_NAME)) {
				point_person_tv_name.setText(EMPLOEE_NAME);
			}
			String POST_NAME = userInfo.getPOST_NAME();
			if (!StringUtils.isEmpty(POST_NAME)) {
				point_person_tv_post.setText(POST_NAME);
			}
			String SHORT_NAME = userInfo.getSHORT_NAME();
			if (!StringUtils.isEmpty(SHORT_NAME)) {
				point_person_tv_organization.setText(SHORT_NAME);
			}
			String POINT_TOTAL = userInfo.getPOINT_TOTAL();
			if (!StringUtils.isEmpty(POINT_TOTAL)) {
				point_person_point_tv.setText(String.valueOf(POINT_TOTAL) + "分");
			}
		}
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the profile and point total are fetched again
		// after visiting orders, the cart or gift lists.
		getEMPLOYEE();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog that is still showing is dismissed first, so its window does not outlive the
		// destroyed activity.
		if (exitPointDialog != null && exitPointDialog.isShowing()) {
			exitPointDialog.dismiss();
		}
		exitPointDialog = null;
	}

	@Override
	public void onBackPressed() {
		// Same flow as back(): both paths share exitPointDialog, so whichever builds it first
		// supplies the instance for the other.
		if (exitPointDialog == null) {
			exitPointDialog = BaseDialog.showTipDialog(PointPersonActivity.this, "提示", "确定退出积分网?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferencesUtils.writeString(PointPersonActivity.this, "AUTO_LOGIN", "AUTO_LOGIN",
									"false", Context.MODE_PRIVATE);
							SharedPreferencesUtils.writeString(PointPersonActivity.this, "AGAIN", "AGAIN", "true",
									Context.MODE_PRIVATE);
							exitPointDialog.dismiss();
							startAnimActivity(LoginActivity.class);
							finish();
						}
					});
		}
		exitPointDialog.show();
	}

	/**
	 * 获取商品分类
	 */
	private void getGiftType() {
		putAsyncTask((AsyncTask) new AsyncTask<Void, Void, HashMap<?, ?>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading dialog also gates onPostExecute, which ignores a result that arrives
				// after the dialog was dismissed.
				showLoadingDialog("正在提交...");
			}

			@Override
			protected HashMap<?, ?> doInBackground(Void... args0) {
				HashMap<String, Object> result = new HashMap<String, Object>();

				try {
					DfnAppHttpClient hc = new DfnAppHttpClient(getApplicationContext(), application);
					ServiceConfigBean scf = new ServiceConfigBean("2001", "20010041");

					HashMap<String, Object> params = new HashMap<String, Object>();

					// Sends an empty parameter map; the reply map carries return_type and, on a
					// server reply, return_data.
					result = hc.openSend(params, scf);

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception becomes return_type 3, so onPostExecute shows the network
					// error toast instead of reading return_data.
					result.put("return_type", 3);
				}
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<?, ?> result) {
				super.onPostExecute(result);
				// The reply is handled only while the loading dialog is showing; otherwise it is
				// dropped and the list stays as it was.
				if (PointPersonActivity.this.mLoadingDialog.isShowing()) {
					dismissLoadingDialog();
					// return_type 0 and 3 both show the same network toast; any other value is
					// treated as a server reply.
					int return_type = StringUtils.toInt(result.get("return_type"));
					Log.e(TAG, "获取商品分类return_type==" + return_type);
					if (return_type == 0) {
						// 网络连接失败
						UIHelper.showToast(getApplicationContext(), R.string.network_returndata_error);
					} else if (3 == return_type) {
						// 网络连接失败
						UIHelper.showToast(getApplicationContext(), R.string.network_returndata_error);
					} else {
						// 正常流程
						String failedMessage = new String();
						DataResult dataResult = (DataResult) result.get("return_data");

						// Only business code 20010000 counts as success; any other code shows the
						// server's error message as a toast.
						if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
							// 返回错误信息
							failedMessage = "获取商品分类失败：" + dataResult.toString();
							Log.e(TAG, failedMessage);
							failedMessage = "获取商品分类失败：" + dataResult.getBusinessErrorMessage();
							UIHelper.showToast(getBaseContext(), dataResult.getBusinessErrorMessage());
						} else {
							// 返回正确信息
							try {
								String jsonStr = dataResult.getResult();

								Log.i(TAG, "获取商品分类成功：" + dataResult.toString());

								ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
								// The result string is parsed by Jackson as a JSON array, each
								// element becoming a map whose CLASS_NAME and COUNT entries are
								// read in getView.
								ArrayList<HashMap<String, String>> resultList = mapper.readValue(jsonStr,
										ArrayList.class);

								// The field, the application-wide giftTypesList and the adapter
								// all receive the same parsed list, so later row taps pass the
								// current categories.
								list = resultList;
								DfnApplication.getInstance().giftTypesList = resultList;
								giftTypeAdapter.changeData(list);
							} catch (Exception e) {
								// Parse failures are only logged, and the previous list stays in
								// the adapter.
								Logger.e(TAG, "", e);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 获取个人信息
	 */
	private void getEMPLOYEE() {
		// No loading dialog is shown here, so this refresh runs silently on every onResume.
		putAsyncTask((AsyncTask) new AsyncTask<Void, Void, HashMap<?, ?>>() {

			@Override
			protected HashMap<?, ?> doInBackground(Void... args0) {
				HashMap<String, Object> result = new HashMap<String, Object>();

				try {
					DfnAppHttpClient hc = new DfnAppHttpClient(getApplicationContext(), application);
					ServiceConfigBean scf = new ServiceConfigBean("2001", "20010028");

					HashMap<String, Object> params = new HashMap<String, Object>();

					// The request is keyed by the KEY_ID already stored in the PointUserInfo
					// singleton.
					params.put("KEY_ID", PointUserInfo.getInstance(PointPersonActivity.this).getKEY_ID());
					result = hc.openSend(params, scf);

				} catch (Exception e) {
					e.printStackTrace();
					result.put("return_type", 3);
				}
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<?, ?> result) {
				super.onPostExecute(result);
				int return_type = StringUtils.toInt(result.get("return_type"));
				Log.e(TAG, "获取用户信息return_type==" + return_type);
				if (return_type == 0) {
					// 网络连接失败
					UIHelper.showToast(getApplicationContext(), R.string.network_returndata_error);
				} else if (3 == return_type) {
					// 网络连接失败
					UIHelper.showToast(getApplicationContext(), R.string.network_returndata_error);
				} else {
					// 正常流程
					String failedMessage = new String();
					DataResult dataResult = (DataResult) result.get("return_data");

					// A business error is only logged, and the labels keep their earlier values.
					if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
						// 返回错误信息
						failedMessage = "获取用户信息失败：" + dataResult.toString();
						Log.e(TAG, failedMessage);
					} else {
						// 返回正确信息
						try {
							String jsonStr = dataResult.getResult();

							Log.i(TAG, "获取用户信息成功：" + dataResult.toString());

							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							ArrayList<HashMap<String, String>> employeeList = mapper.readValue(jsonStr,
									ArrayList.class);
							// Only the first record is used; a null or empty array leaves the
							// stored user info untouched.
							if (employeeList != null && employeeList.size() > 0) {
								HashMap<String, String> employee = employeeList.get(0);

								if (cipherKeyGeneraterHelper == null) {
									cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(PointPersonActivity.this);
								}
								// The key is fetched once and the helper is closed straight after,
								// so later replies reuse the cached key.
								if (key == null) {
									key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES
											.getName());
									cipherKeyGeneraterHelper.close();
								}
								PointUserInfo userInfo = PointUserInfo.getInstance(PointPersonActivity.this);
								// Every field is overwritten, with null when the reply lacks that
								// name, before showEmployee redraws the labels.
								userInfo.setKEY_ID(employee.get("KEY_ID"));
								userInfo.setEMPLOEE_CODE(employee.get("EMPLOEE_CODE"));
								userInfo.setEMPLOEE_NAME(employee.get("EMPLOEE_NAME"));
								userInfo.setIDENTIFIED_ID(employee.get("IDENTIFIED_ID"));
								userInfo.setGENDER(employee.get("GENDER"));
								userInfo.setTELEPHONE(employee.get("TELEPHONE"));
								userInfo.setPHONE(employee.get("PHONE"));
								userInfo.setEMAIL(employee.get("EMAIL"));
								userInfo.setSHORT_NAME(employee.get("SHORT_NAME"));
								userInfo.setPOST_NAME(employee.get("POST_NAME"));
								userInfo.setPOINT_TOTAL(employee.get("POINT_TOTAL"));

								showEmployee();

								// Encryption runs after all setters, so the stored encryptStr
								// reflects the freshly updated fields.
								BaseCipher cipher = new AESCipher(key, true);
								String encryptStr = cipher.encrypt(userInfo.toJSONObject().toString());
								userInfo.setEncryptStr(encryptStr);

							}
						} catch (Exception e) {
							Logger.e(TAG, "", e);
						}
					}
				}
			}
		});
	}

	/**
	 * Feeds the category ListView; each row is a map read by its CLASS_NAME and COUNT entries.
	 */
	class GiftTypeAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> list;

		public GiftTypeAdapter(ArrayList<HashMap<String, String>> list) {
			this.list = list;
		}

		/**
		 * Swaps in a new list reference and redraws; the adapter keeps the caller's list and does
		 * not copy it.
		 */
		public void changeData(ArrayList<HashMap<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and its child views are cached in a ViewHolder tag;
			// recycled rows reuse that tag and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PointPersonActivity.this)
						.inflate(R.layout.item_point_gift_type, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_point_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_point_tv_name);
				holder.count = (TextView) convertView.findViewById(R.id.item_point_tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows alternate colours: positions 0, 2 and 4 are white, while 1, 3 and 5 use
			// point_bg.
			if (position % 2 == 0) {
				holder.ll.setBackgroundColor(Color.WHITE);
			} else {
				holder.ll.setBackgroundColor(getResources().getColor(R.color.point_bg));
			}

			HashMap<String, String> data = list.get(position);
			String count = data.get("COUNT");
			String name = data.get("CLASS_NAME");
			if (!StringUtils.isEmpty(name)) {
				holder.tv.setText(name);
			} else {
				// Empty values clear the text explicitly, so a recycled row does not keep the
				// previous row's name or count.
				holder.tv.setText("");
			}
			if (!StringUtils.isEmpty(count)) {
				// A count of "5" is shown as "(5)".
				count = "(" + count + ")";
				holder.count.setText(count);
			} else {
				holder.count.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			public LinearLayout ll;
			public TextView tv;
			public TextView count;

		}
	}
}
