/*
 * Lets a points user enter or edit a delivery address, checks the form, and submits it to the
 * server in a background task. When the launching intent carries a DATA map, the form is
 * pre-filled and the request is an edit carrying that address's id; without it the request is an
 * add. On a successful reply the returned address list, or only its last entry when FLAG names the
 * payment screen, goes back to the caller with RESULT_OK before the screen closes. The header's
 * right icon also closes the screen, with a "finish" extra in its result.
 */
package com.melretra.honda.ui.point;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PointAddAddressActivity extends DfnBaseFragmentActivity {

	// 详细地址
	@ViewInject(R.id.item_point_address_address)
	EditText item_point_address_address;

	// 姓名
	@ViewInject(R.id.item_point_address_name)
	EditText item_point_address_name;

	// 电话
	@ViewInject(R.id.item_point_address_phone)
	EditText item_point_address_phone;

	// 邮编
	@ViewInject(R.id.item_point_address_zipcode)
	EditText item_point_address_zipcode;

	// 默认地址
	@ViewInject(R.id.item_point_address_default)
	CheckBox item_point_address_default;

	// 确定按钮
	@ViewInject(R.id.item_point_address_ok)
	Button item_point_address_ok;

	// 头部标题
	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;

	// 头部右图片
	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;

	// 上下文
	private Context context;

	protected static final String TAG = PointAddAddressActivity.class
			.getSimpleName();

	/**
	 * Address being edited, from the DATA extra; null means add. It decides the TYPE code, the id
	 * fields sent and which success toast is shown.
	 */
	private HashMap<String, String> data;

	/**
	 * Caller tag from the FLAG extra: empty returns the whole list, PointPayActivity's simple name
	 * returns only the last address, any other value returns no result.
	 */
	private String FLAG;

	@OnClick({ R.id.header_layout_leftview_img })
	void back(View v) {
		finish();
	}

	/**
	 * Returns RESULT_OK with extra finish=finish, so the caller can tell this close from a saved
	 * address.
	 */
	@OnClick({R.id.header_layout_rightview_img})
	void header_layout_rightview_img_onClick(View v){
		Intent intent = new Intent();
        intent.putExtra("finish", "finish");
        setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_add_address);
		// Injection must come before setData and initViews, which use the annotated fields.
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this);
		this.context = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Serializable serializable = extras.getSerializable("DATA");
			if (serializable != null) {
				// The cast is unchecked, so the caller must put a HashMap<String, String> under
				// DATA.
				data = (HashMap<String, String>) serializable;
				// 设置填写的信息
				setData(data);
			}

			FLAG = extras.getString("FLAG");
		}

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		header_htv_subtitle.setText(R.string.point_addres_title);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
	}

	@Override
	protected void initEvents() {
		item_point_address_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断填写的所有信息是否有效
				boolean isValid = isValid();
				if (isValid) {
					// 详细地址
					String DER_ADRR = item_point_address_address.getText()
							.toString().trim();

					// 姓名
					String DER_NAME = item_point_address_name.getText()
							.toString().trim();

					// 电话
					String DER_PHONE = item_point_address_phone.getText()
							.toString().trim();

					// 邮编
					String POSTCODE = item_point_address_zipcode.getText()
							.toString().trim();

					// 是否为默认地址 0非默认，1默认
					String IS_DEFAULT = "";
					if (item_point_address_default.isChecked()) {
						IS_DEFAULT = "1";
					} else {
						IS_DEFAULT = "0";
					}

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("DER_ADRR", DER_ADRR);
					param.put("DER_NAME", DER_NAME);
					param.put("DER_PHONE", DER_PHONE);
					param.put("POSTCODE", POSTCODE);
					param.put("IS_DEFAULT", IS_DEFAULT);

					// 如果为NULL 则为新增；
					String TYPE = "3";
					if (data != null) {
						TYPE = "1";

						// 地址ID
						String DER_ID = data.get("DER_ID");

						// 用户ID
						String EMP_ID = data.get("EMP_ID");

						// 用户编码
						String EMPLOEE_CODE = data.get("EMPLOEE_CODE");

						param.put("DER_ID", DER_ID);
						param.put("EMP_ID", EMP_ID);
						param.put("EMPLOEE_CODE", EMPLOEE_CODE);
					}

					// These puts come after the edit branch, so the EMP_ID and EMPLOEE_CODE copied
					// from data are replaced by the logged-in user's values.
					param.put("TYPE", TYPE);
					param.put("EMP_ID", PointUserInfo.getInstance(context)
							.getKEY_ID());
					param.put("EMPLOEE_CODE",
							PointUserInfo.getInstance(context)
									.getEMPLOEE_CODE());
					addressOperation(param);
				}
			}
		});

	}

	/**
	 * 设置填充的信息
	 * 
	 * @param data
	 */
	public void setData(HashMap<String, String> data) {
		if (data != null) {
			// 详细地址
			String DER_ADRR = data.get("DER_ADRR");

			// 姓名
			String DER_NAME = data.get("DER_NAME");

			// 电话
			String DER_PHONE = data.get("DER_PHONE");

			// 邮编
			String POSTCODE = data.get("POSTCODE");

			// 是否为默认地址
			String IS_DEFAULT = data.get("IS_DEFAULT");

			// Empty stored values leave the field untouched so its hint stays visible.
			if (!StringUtils.isEmpty(DER_ADRR)) {
				item_point_address_address.setText(DER_ADRR);
			}

			if (!StringUtils.isEmpty(DER_NAME)) {
				item_point_address_name.setText(DER_NAME);
			}

			if (!StringUtils.isEmpty(DER_PHONE)) {
				item_point_address_phone.setText(DER_PHONE);
			}

			if (!StringUtils.isEmpty(POSTCODE)) {
				item_point_address_zipcode.setText(POSTCODE);
			}

			// Any IS_DEFAULT other than "1", null included, leaves the box unchecked.
			if (!StringUtils.isEmpty(IS_DEFAULT) && "1".equals(IS_DEFAULT)) {
				item_point_address_default.setChecked(true);
			} else {
				item_point_address_default.setChecked(false);
			}

		}
	}

	/**
	 * 验证填写信息是否有效
	 * 
	 * @return boolean
	 */
	private boolean isValid() {
		// Checks fields in form order and stops at the first failure, focusing it, marking it with
		// an error icon and showing a toast; for example an empty name with a filled address stops
		// at the name and never checks the phone or zip code.
		boolean isValid = false;

		// 详细地址
		String detailAddress = item_point_address_address.getText().toString()
				.trim();
		if (StringUtils.isEmpty(detailAddress)) {
			item_point_address_address.requestFocus();
			item_point_address_address.setError(context
					.getString(R.string.point_addres_address_hint), context
					.getResources().getDrawable(R.drawable.icon_red_cancal));
			UIHelper.showToast(context, R.string.point_addres_address_hint);
			return isValid;
		}

		// 姓名
		String sname = item_point_address_name.getText().toString().trim();

		if (StringUtils.isEmpty(sname)) {
			item_point_address_name.requestFocus();
			item_point_address_name
					.setError(context.getString(R.string.point_addres_name_hint),
							context.getResources().getDrawable(
									R.drawable.icon_red_cancal));
			UIHelper.showToast(context, R.string.point_addres_name_hint);
			return isValid;
		}

		// 电话
		String phone = item_point_address_phone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			item_point_address_phone.requestFocus();
			item_point_address_phone
					.setError(context
							.getString(R.string.point_addres_phone_hint),
							context.getResources().getDrawable(
									R.drawable.icon_red_cancal));
			UIHelper.showToast(context, R.string.point_addres_phone_hint);
			return isValid;
		} else {
			// The phone format is judged by StringUtils.phoneCheck; zip codes likewise by
			// zipCodeCheck below.
			boolean checkTelPhone = StringUtils.phoneCheck(phone);
			if (!checkTelPhone) {
				item_point_address_phone.requestFocus();
				item_point_address_phone.setError(context
						.getString(R.string.point_addres_phone_error), context
						.getResources().getDrawable(
								R.drawable.icon_red_cancal));
				UIHelper.showToast(context, R.string.point_addres_phone_error);
				return isValid;
			}
		}

		// 邮编
		String zipCode = item_point_address_zipcode.getText().toString().trim();
		if (StringUtils.isEmpty(zipCode)) {
			item_point_address_zipcode.requestFocus();
			item_point_address_zipcode
					.setError(context
							.getString(R.string.point_addres_zipcode_hint),
							context.getResources().getDrawable(
									R.drawable.icon_red_cancal));
			UIHelper.showToast(context, R.string.point_addres_zipcode_hint);
			return isValid;
		} else {
			boolean checkZipCode = StringUtils.zipCodeCheck(zipCode);
			if (!checkZipCode) {
				item_point_address_zipcode.requestFocus();
				item_point_address_zipcode
						.setError(context
								.getString(R.string.point_addres_zipcode_error),
								context.getResources().getDrawable(
										R.drawable.icon_red_cancal));

				UIHelper.showToast(context,
						R.string.point_addres_zipcode_error);
				return isValid;
			}
		}

		isValid = true;
		return isValid;
	}

	/**
	 * Sends the form map to the service identified by the two codes below, showing a loading
	 * dialog for the length of the request.
	 */
	private void addressOperation(final HashMap<String, String> data) {

		AsyncTask<Void, Void, HashMap> checkVersionTask = new AsyncTask<Void, Void, HashMap>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在提交...");
			}

			@Override
			protected HashMap doInBackground(Void... args) {
				// Starts as an empty map so that an exception still returns a map, with
				// return_type 3.
				HashMap<String, Object> result = new HashMap<String, Object>();
				try {
					DfnAppHttpClient hc = new DfnAppHttpClient(
							getApplicationContext(), application);

					ServiceConfigBean scf = new ServiceConfigBean(
							"2001",
							"20010029");

					HashMap<String, Object> params = new HashMap<String, Object>();
					// Copied into an Object-valued map because openSend takes that type.
					params.putAll(data);

					result = hc.openSend(params, scf);
				} catch (Exception e) {
					e.printStackTrace();
					result.put("return_type", 3);
				}

				return result;
			}

			@Override
			protected void onPostExecute(HashMap result) {
				super.onPostExecute(result);
				// If the loading dialog was already dismissed, the reply is dropped with no toast
				// and the screen stays open.
				if (mLoadingDialog.isShowing()) {
					dismissLoadingDialog();
				} else {
					return;
				}

				// 0 and 3, the latter also set by the exception path above, both show the network
				// error and keep the form open for another try; any other value reads the
				// DataResult.
				int return_type = StringUtils.toInt(result.get("return_type"));

				Log.e(TAG, "地址增加return_type==" + return_type);

				if (return_type == 0) {
					UIHelper.showToast(getApplicationContext(),
							R.string.network_returndata_error);
					return;
				} else if (3 == return_type) {
					UIHelper.showToast(getApplicationContext(),
							R.string.network_returndata_error);
				} else {
					String msg = new String();
					DataResult dataResult = (DataResult) result
							.get("return_data");
					String jsonStr = dataResult.getResult();

					// 20010000:成功 其他：失败
					if (!"20010000"
							.equalsIgnoreCase(dataResult
									.getBusinessErrorCode())) {
						Log.e(TAG, "地址增加失败：" + dataResult.toString());
						msg = "地址增加失败：" + dataResult.getBusinessErrorMessage();
						UIHelper.showToast(getBaseContext(),
								dataResult.getBusinessErrorMessage());
					} else {
						try {
							// If parsing fails, no result is set; the catches below still show
							// a toast and finish.
							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							// The reply body is read as a list of address maps, the user's
							// addresses after this change.
							ArrayList<HashMap<String, String>> resultList = mapper
									.readValue(
											jsonStr,
											ArrayList.class);
							Logger.i(TAG, "地址增加成功：" + dataResult.toString());

							if (PointAddAddressActivity.this.data == null) {
								UIHelper.showToast(context, "地址增加成功");
							} else {
								UIHelper.showToast(context, "地址修改成功");
							}

							if (TextUtils.isEmpty(FLAG)) {

								Intent intent = new Intent();
								intent.setClass(context,
										PointAddressActivity.class);
								intent.putExtra("DATA", resultList);
								setResult(RESULT_OK, intent);

							} else {
								if (PointPayActivity.class.getSimpleName()
										.equals(FLAG)) {
									// With an empty list no result is set, so the caller gets
									// Android's default RESULT_CANCELED when the screen finishes.
									if (resultList != null
											&& resultList.size() > 0) {
										int size = resultList.size();
										// With size 3 this takes index 2, the last entry of the
										// list.
										HashMap<String, String> map = resultList
												.get(size - 1);

										Intent intent = new Intent();
										intent.setClass(context,
												PointPayActivity.class);
										intent.putExtra("DATA", map);
										setResult(RESULT_OK, intent);
									}
								}
							}

							finish();
						} catch (JsonParseException e) {
							e.printStackTrace();
							UIHelper.showToast(context, PointAddAddressActivity.this.data == null ? "地址增加成功" : "地址修改成功");
							finish();
						} catch (JsonMappingException e) {
							e.printStackTrace();
							UIHelper.showToast(context, PointAddAddressActivity.this.data == null ? "地址增加成功" : "地址修改成功");
							finish();
						} catch (IOException e) {
							e.printStackTrace();
							UIHelper.showToast(context, PointAddAddressActivity.this.data == null ? "地址增加成功" : "地址修改成功");
							finish();
						}

					}
				}

			}

		};
		putAsyncTask(checkVersionTask);
	}
}
