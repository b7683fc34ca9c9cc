/*
 * Runs the checkout screen for a points purchase: it lists the items passed in the "DATA" extra
 * and shows one delivery address panel. On creation it queries the user's saved addresses from
 * service 2001/20010029 with TYPE "0". It keeps the address flagged IS_DEFAULT "1", or else the
 * first one, in default_address. That field is shared by the address panel, the modify and delete
 * handlers and getDefault_address. Modifying an address starts a screen with request code 1 and
 * adding one starts a screen with request code 2. onActivityResult reads back the chosen address,
 * and a "finish" value in the returned extras closes this screen. Deleting sends TYPE "2" to the
 * same service, and a successful delete clears the panel.
 */
package com.melretra.honda.ui.point;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.pointadapter.ListViewPointPayAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PointPayActivity extends DfnBaseFragmentActivity{
	
	protected static final String TAG = PointPayActivity.class.getSimpleName();
	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;
	@ViewInject(R.id.listView)
	PullToRefreshListView listView;
	/**
	 * The item rows to pay for, taken unchanged from the intent and handed to the adapter.
	 */
	private ArrayList<HashMap<String, String>> payList;
	private ListViewPointPayAdapter myAdapter;
	/**
	 * Passed to the adapter through setShopping_cart_pay_ll in initViews.
	 */
	@ViewInject(R.id.shopping_pay_rl)
	RelativeLayout shopping_pay_rl;
	//地址栏
	
	@ViewInject(R.id.point_pay_ll_no_address)
	LinearLayout point_pay_ll_no_address;
	@ViewInject(R.id.point_pay_address_ll)
	LinearLayout point_pay_address_ll;
	@ViewInject(R.id.item_point_address_name)
	TextView item_point_address_name;
	@ViewInject(R.id.item_point_address_phone)
	TextView item_point_address_phone;
	@ViewInject(R.id.item_point_address_zipcode)
	TextView item_point_address_zipcode;
	@ViewInject(R.id.item_point_address_address)
	TextView item_point_address_address;
	@ViewInject(R.id.item_point_address_default)
	CheckBox item_point_address_default;
	@ViewInject(R.id.item_point_address_delete)
	Button item_point_address_delete;
	@ViewInject(R.id.item_point_address_modify)
	Button item_point_address_modify;

	@OnClick(R.id.header_layout_leftview_img)
	void back(View v ){
		finish();
	}
	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View v){
		finish();
	}

	@OnClick(R.id.item_point_address_modify)
	void item_point_address_modify(View v){
		// The current address, possibly null, is passed as "DATA"; the reply arrives in
		// onActivityResult under request code 1.
		Intent intent = new Intent(PointPayActivity.this,PointAddressActivity.class);
		intent.putExtra("DATA", default_address);
		startActivityForResult(intent, 1);

	}
	@OnClick(R.id.item_point_address_delete)
	void item_point_address_delete(View v){
		// Only the address id is sent, and TYPE "2" selects the delete operation on the service
		// that TYPE "0" queries.
		if(default_address != null)
		{
			HashMap<String,String> deleteData = new HashMap<String, String>();
			deleteData.put("DER_ID",default_address.get("DER_ID"));
			deleteData.put("TYPE", "2");
			addressOperation(deleteData);
		}else
		{
			UIHelper.showToast(this, "地址无效");
		}
	}
	/**
	 * Null until a query or a returned result sets it, and reset to null before each query parse
	 * and after a successful delete.
	 */
	private HashMap<String, String> default_address;
	@OnClick(R.id.point_pay_ll_no_address)
	void point_pay_ll_no_address(View v){
		Intent intent =new Intent(PointPayActivity.this,PointAddAddressActivity.class);
		// Passes this class's simple name as FLAG; the reply arrives under request code 2.
		intent.putExtra("FLAG", PointPayActivity.class.getSimpleName());
		startActivityForResult(intent,2);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_pay);
		DfnApplication.getInstance().addActivity(this);
		// Must precede initViews, which uses the injected header, list and layout fields.
		ViewUtils.inject(this);
		initViews();
		initEvents();

	};
	@SuppressWarnings("unchecked")
	@Override
	protected void initViews() {
		header_htv_subtitle.setText(R.string.point_pay);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
		// Unchecked cast of the serialized item list.
		payList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("DATA");
		myAdapter = new ListViewPointPayAdapter(this,payList);
		myAdapter.setShopping_cart_pay_ll(shopping_pay_rl);
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void initEvents() {
		// Starts the address query once per creation of this activity.
		addressQuerey();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled child screen leaves the current address and
		// panel untouched.
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode == 1){//返回地址
				Bundle bundle = data.getExtras();
				if(bundle != null)
				{
					default_address  = (HashMap<String, String>) bundle.getSerializable("DATA");
					// A null address in the reply triggers a fresh server query rather than
					// showing the empty panel.
					if(default_address == null )
					{
						addressQuerey();
					}else
					{
						initDefaultAddress(default_address);
					}
					// A returned "finish" value equal to "finish" closes this screen as well.
					String finish = StringUtils.getNoEmpty(bundle.getString("finish"));
					if(finish.equals("finish"))
					{
						finish();
					}
				}
			}else if(requestCode == 2){//返回地址
				Bundle bundle = data.getExtras();
				if(bundle != null)
				{
					// Unlike request code 1, a null address here goes straight to
					// initDefaultAddress, which shows the add-address panel.
					default_address = (HashMap<String, String>) bundle.getSerializable("DATA");
					initDefaultAddress(default_address);
					String finish = StringUtils.getNoEmpty(bundle.getString("finish"));
					if(finish.equals("finish"))
					{
						finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public HashMap<String, String> getDefault_address() {
		return default_address;
	}

	/**
	 * A null or empty map selects the add-address panel; otherwise the filled panel is shown with
	 * its default checkbox ticked, whichever address is held.
	 */
	private void initDefaultAddress(HashMap<String, String> item ){
		if(item == null  ||item.size() ==0){//not_has_address
			point_pay_ll_no_address.setVisibility(View.VISIBLE);
			point_pay_address_ll.setVisibility(View.GONE);
		}else{
			point_pay_ll_no_address.setVisibility(View.GONE);
			point_pay_address_ll.setVisibility(View.VISIBLE);
			String DER_NAME = item.get("DER_NAME");
			String DER_ADRR = item.get("DER_ADRR");
			String DER_PHONE = item.get("DER_PHONE");
			String POSTCODE = item.get("POSTCODE");
			//显示
			item_point_address_name.setText(DER_NAME);
			//默认地址
			item_point_address_default.setChecked(true);
			String adr = getResources().getString(R.string.point_order_addr_text);
			String phone = getResources().getString(R.string.point_order_phone_text);
			String zip = getResources().getString(R.string.point_order_postcode_text);

			// Each line is a string-resource label, a colon and the value.
			item_point_address_address.setText(adr+":"+DER_ADRR);
			item_point_address_phone.setText(phone+":"+DER_PHONE);
			item_point_address_zipcode.setText(zip+":"+POSTCODE);
		}
	}

	private void addressQuerey() {
		putAsyncTask(new AsyncTask<Void, Void, HashMap>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				showLoadingDialog("正在获取数据...");
			}

			@Override
			protected HashMap doInBackground(Void... params) {
				// If the request throws, return_type 3 is put in the map so onPostExecute takes
				// its error branch.
				HashMap<String, Object> result =new HashMap<String, Object>();
				try {					
					DfnAppHttpClient hc = new DfnAppHttpClient(PointPayActivity.this.getApplicationContext(),application);
					ServiceConfigBean scf = new ServiceConfigBean("2001", "20010029");
					HashMap<String, Object> params2 = new HashMap<String, Object>();
					params2.put("TYPE", "0");
					params2.put("EMP_ID", PointUserInfo.getInstance(PointPayActivity.this).getKEY_ID());
					result = hc.openSend(params2, scf);					
				} catch (Exception e) {
					e.printStackTrace();
					result.put("return_type",3);
				}
				return result;
			}
			@Override
			protected void onPostExecute(HashMap result) {
				super.onPostExecute(result);
				// The result is handled only while the loading dialog is still showing; if the
				// dialog was already dismissed, the response is dropped.
				if (mLoadingDialog.isShowing()) {
					dismissLoadingDialog();
						int return_type = StringUtils.toInt(result.get("return_type"));
					Log.e(TAG, "地址查询return_type=="+return_type);
					// Return types 0 and 3 are both treated as failures: a toast is shown and the
					// panel switches to add-address. Any other value means return_data holds a
					// DataResult.
					if (0 == return_type) {
						UIHelper.showToast(
								getApplicationContext(),
								R.string.network_returndata_error);
						initDefaultAddress(null);
					}else if (3 == return_type)
					{
						UIHelper.showToast(
								getApplicationContext(),
								R.string.network_returndata_error);
						initDefaultAddress(null);
					}else
					{
						String parerror = new String();
						DataResult dataResult = null;
							dataResult = (DataResult) result.get("return_data");
						// Business code "20010000" marks success; any other code shows the
						// server's own message.
						if (!"20010000".equalsIgnoreCase(dataResult
								.getBusinessErrorCode())) {
							Log.e(TAG, "地址查询失败：" + dataResult.toString());
							parerror = "地址查询失败："
									+ dataResult.getBusinessErrorMessage();
							UIHelper.showToast(getBaseContext(), dataResult.getBusinessErrorMessage());
						} else {
							try {
								// Cleared before parsing, so a stale address does not survive a
								// failed or empty parse.
								default_address = null;
								String jsonStr = dataResult.getResult();
								ObjectMapper mapper = JsonUtil
										.getJsonObjectMapper();
								// Read with a raw ArrayList target, so Jackson turns each JSON
								// object into a LinkedHashMap, which fits the HashMap element
								// type.
								ArrayList<HashMap<String, String>> resultList = mapper
										.readValue(jsonStr, ArrayList.class);
								if(resultList != null)
								{
									int size = resultList.size();
									boolean hasDefault = false;
									// The first entry whose IS_DEFAULT is "1" wins: for entries
									// A("0"), B("1") and C("1"), B is chosen.
									for(int i = 0 ; i < size ; i++)
									{
										HashMap<String, String> item = resultList.get(i);
										String IS_DEFAULT = item.get("IS_DEFAULT");
										if("1".equals(IS_DEFAULT))
										{
											default_address =item;
											initDefaultAddress(default_address);
											hasDefault = true;
											break;
										}
									}
									// When no entry is flagged, the first entry is used.
									if(!hasDefault){//没有默认的
										default_address = resultList.get(0);
										initDefaultAddress(default_address);
									}
								}else
								{
									initDefaultAddress(null);;									
								}
							} catch (Exception e) {
								Logger.e(TAG, "", e);
								initDefaultAddress(null);
							}
						}
					}
				}
			}
		});
	}

	private void addressOperation(final HashMap<String,String> data) {
		// Sends the caller's map as-is to the same service as the query; the TYPE value in the map
		// picks the operation.
		putAsyncTask(new AsyncTask<Void, Void, HashMap>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				showLoadingDialog("正在获取最新数据...");
			}

			@Override
			protected HashMap doInBackground(Void... params) {
				HashMap<String, Object> result =new HashMap<String, Object>();
				try {					
					DfnAppHttpClient hc = new DfnAppHttpClient(PointPayActivity.this.getApplicationContext(),application);
					ServiceConfigBean scf = new ServiceConfigBean("2001", "20010029");
					HashMap<String, Object> params2 = new HashMap<String, Object>();
					params2.putAll(data);
					result = hc.openSend(params2, scf);					
				} catch (Exception e) {
					e.printStackTrace();
					result.put("return_type",3);
				}
				return result;
			}
			@Override
			protected void onPostExecute(HashMap result) {
				super.onPostExecute(result);
				// Same rule as the query: the result is ignored if the loading dialog is no longer
				// showing.
				if (mLoadingDialog.isShowing()) {
					dismissLoadingDialog();
					int return_type = StringUtils.toInt(result.get("return_type"));
					Log.e(TAG, "登录return_type=="+return_type);
					if (0 == return_type) {
						UIHelper.showToast(
								getApplicationContext(),
								R.string.network_returndata_error);
					}else if (3 == return_type)
					{
						UIHelper.showToast(
								getApplicationContext(),
								R.string.network_returndata_error);
					}else
					{
						String parerror = new String();
						DataResult dataResult = null;
							dataResult = (DataResult) result.get("return_data");
						if (!"20010000".equalsIgnoreCase(dataResult
								.getBusinessErrorCode())) {
							Log.e(TAG, "登录失败：" + dataResult.toString());
							parerror = "登录失败："
									+ dataResult.getBusinessErrorMessage();
							UIHelper.showToast(getBaseContext(), dataResult.getBusinessErrorMessage());
						} else {
							try {
								String jsonStr = dataResult.getResult();
								ObjectMapper mapper = JsonUtil
										.getJsonObjectMapper();//成功结果
								// Only a successful delete (TYPE "2") changes state: the address
								// is dropped, the add-address panel is shown and a toast confirms
								// it.
								if("2".equals(data.get("TYPE")))
								{
									default_address = null;
									initDefaultAddress(null);
									UIHelper.showToast(PointPayActivity.this, "删除成功");
								}
							} catch (Exception e) {
								Logger.e(TAG, "", e);
							}
						}
					}
				}
			}
		});
	}

}
