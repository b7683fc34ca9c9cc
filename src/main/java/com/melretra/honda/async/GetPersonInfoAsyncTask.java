/*
 * Fetches the signed-in user's profile and shows car number, phone and points in three text views,
 * keeping the UserInfo singleton in step with the server. onPreExecute shows a loading dialog.
 * doInBackground sends USER_INFO_NO and PHONE from UserInfo through DfnAppHttpClient.openSend on a
 * worker thread. onPostExecute closes the dialog, reports failures as toasts, and on success
 * writes the decoded fields back to UserInfo before filling the views. When the server returns an
 * empty result, the views are filled from the values already cached in UserInfo.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

public class GetPersonInfoAsyncTask extends AsyncTask<Void, Void, HashMap> {
	private static String TAG = "GetPersonInfoAsyncTask";
	
	private Context context;
	private DfnApplication application;
	private TextView carNoTv;
	private TextView phoneTv;
	private TextView pointTv;

	/**
	 * Created on the first show and reused afterwards, so repeated calls update one dialog instead
	 * of opening new ones.
	 */
	private FlippingLoadingDialog mLoadingDialog;

	/**
	 * Pre-filled with an empty map so a failed send can still store return_type 3.
	 */
	HashMap resultData = new HashMap();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;

	public GetPersonInfoAsyncTask(Context context, DfnApplication application,
			TextView carNoTv, TextView phoneTv, TextView pointTv) {
		this.context = context;
		this.application = application;
		this.carNoTv = carNoTv;
		this.phoneTv = phoneTv;
		this.pointTv = pointTv;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 加载框需在UI线程中显示
		showLoadingDialog(context, R.string.getloading_data);
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		// The request is built from the cached UserInfo values here on the worker thread, not in
		// onPreExecute.
		UserInfo userInfo = UserInfo.getInstance(context);
		mapParams.put("USER_INFO_NO", userInfo.getUserInfoNo());
		mapParams.put("PHONE", userInfo.getPhone());
		serviceConfigBean = new ServiceConfigBean("2001",
				"20010004");
		try {
			// 构造http客户端
			DfnAppHttpClient hc = new DfnAppHttpClient(context, application);
			// 发送请求
			resultData = hc.openSend(mapParams, serviceConfigBean);
		} catch (Exception e) {
			e.printStackTrace();
			// Any send failure becomes return_type 3, which onPostExecute shows as the
			// returned-data error toast.
			resultData.put("return_type", 3);
		}
		// Logs only the outcome code, not the profile contents.
		Log.e(TAG, "个人资料：" + resultData.get("return_type"));
		return resultData;
	}

	private void showLoadingDialog(Context context, int res) {
		String text = context.getString(res);
		showLoadingDialog(context, text);
	}

	/**
	 * Creates the dialog on the first call only; later calls replace its text and show it again.
	 */
	private void showLoadingDialog(Context context, String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(context, text);
		}
		mLoadingDialog.setText(text);
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		// Does nothing when the dialog was never created or is already closed.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// Closed before any branch, so every early return and the catch leave the dialog
		// dismissed.
		dismissLoadingDialog();
		try {
			// 0 and 3 are transport failures and only toast. Any other value continues to
			// return_data, which must be a DataResult.
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {
				UIHelper.showToast(context, R.string.network_error);
				return;
			} else if (3 == return_type) {
				UIHelper.showToast(context, R.string.network_returndata_error);
				return;
			}

			// A missing return_data makes the error-code check throw, and the catch reports it.
			DataResult dataResult = (DataResult) result.get("return_data");
			// 判断请求的返回码，如果不是0000即为错误请求。
			if (!"0000"
					.equalsIgnoreCase(dataResult.getErrorCode())) {
				UIHelper.showToast(context, R.string.geterror_data);
				return;
			}

			// Label prefixes for the three views; each view shows its label followed by the value.
			String carnoStr = context.getResources().getString(R.string.getcarno_data);
			String telStr = context.getResources().getString(R.string.gettel_data);
			String codeStr = context.getResources().getString(R.string.getcode_data);

			if (!"\"\"".equals(dataResult.getResult())) {
				// 反序列化获取个人资料
				ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
				// Each get below casts its value to String, so a field sent as a JSON number or
				// other non-string throws ClassCastException and ends in the catch.
				HashMap<String,String> resultJsondata = mapper.readValue(dataResult.getResult(), HashMap.class);
				// 日志中不输出密码
				HashMap<String,String> logData = new HashMap<String,String>(resultJsondata);
				logData.remove("PASSWORD");
				Logger.i(TAG, "个人资料：" + logData);
				Log.e(TAG, "个人资料：" + logData);
				String USER_INFO_NO = resultJsondata.get("USER_INFO_NO");
				String PASSWORD = resultJsondata.get("PASSWORD");
				String CAR_NO = resultJsondata.get("CAR_NO");
				String CAR_SHELF_NO = resultJsondata.get("CAR_SHELF_NO");
				String PHONE = resultJsondata.get("PHONE");
				String EMAIL = resultJsondata.get("EMAIL");
				String USER_POINT = resultJsondata.get("USER_POINT");
				// 保存个人资料到用户信息
				UserInfo userInfo = UserInfo.getInstance(context);
				userInfo.setUserInfoNo(USER_INFO_NO);
				userInfo.setCarNo(CAR_NO);
				userInfo.setCarShelfNo(CAR_SHELF_NO);
				userInfo.setPhone(PHONE);
				userInfo.setEmail(EMAIL);
				userInfo.setUserPoint(USER_POINT);
				
				// String concatenation turns a missing field into the text null after the label.
				carNoTv.setText(carnoStr + CAR_NO);
				phoneTv.setText(telStr + PHONE);
				pointTv.setText(codeStr + USER_POINT);
			} else {
				// An empty result leaves UserInfo unchanged and shows its cached car number, phone
				// and points instead.
				UserInfo mUserInfo = UserInfo.getInstance(context);
				carNoTv.setText(carnoStr + mUserInfo.getCarNo());
				phoneTv.setText(telStr + mUserInfo.getPhone());
				pointTv.setText(codeStr + mUserInfo.getUserPoint());
			}
		} catch (Exception e) {
			// Any failure is logged and shown as a toast; the views keep their previous text.
			Logger.e(TAG, "", e);
			UIHelper.showToast(context, R.string.network_returndata_error);
		}
	}

}
