/*
 * Requests delayed receipt of a points order in the background and refreshes the order screen when
 * it succeeds. onPreExecute shows a loading dialog and prepares params and the service config.
 * doInBackground sends them via DfnAppHttpClient.openSend, and onPostExecute dismisses the dialog
 * and decides the outcome. The caller must be a PointOrderActivity, because on success the task
 * calls its renewOrder directly as well as sending the refresh broadcast.
 */
package com.melretra.honda.async.pointasync;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.point.PointOrderActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * 
 * <p>
 * Title: DelayedDeliveryTask
 * </p>
 * <p>
 * Description: 延期收货
 * </p>
 */
public class DelayedDeliveryTask extends AsyncTask<Void, Void, HashMap> {

	/**
	 * Log tag
	 */
	private static final String TAG = DelayedDeliveryTask.class.getSimpleName();

	/**
	 * 请求接口对象类
	 */
	private ServiceConfigBean mServiceConfigBean;

	private HashMap<String, String> queryData;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, Object> resultData = new HashMap<String, Object>();
	private FlippingLoadingDialog mLoadingDialog;
	private DfnApplication mApplication;
	/**
	 * Typed as PointOrderActivity rather than a plain Activity so renewOrder can be called after
	 * success.
	 */
	private PointOrderActivity context;

	/**
	 * 参数初始化
	 * 
	 */
	public DelayedDeliveryTask(PointOrderActivity mFragment, HashMap<String, String> queryData) {
		mApplication = DfnApplication.getInstance();
		this.context = mFragment;
		this.queryData = queryData;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(context, "加载中...");
		}
		mLoadingDialog.show();
		// Params are filled on the UI thread before doInBackground reads them; a null query leaves
		// them empty.
		if (queryData != null) {
			params.putAll(queryData);
		}
		mServiceConfigBean = new ServiceConfigBean("2001", "20010044");
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			// 新建Http请求
			DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
			// this.params names the field, since the varargs parameter shadows it.
			resultData = hc.openSend(this.params, mServiceConfigBean);
		} catch (Exception e) {
			// resultData still holds its initial empty map here, so the failure reaches
			// onPostExecute as return_type 3.
			resultData.put("return_type", 3); // 接口调用失败
			Logger.e(TAG, "", e);
		}
		Log.e(TAG, "延期收货列表接口返回值：" + resultData.toString());
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// The dialog is dismissed before any branch, so it closes on every outcome, including the
		// exceptions caught below.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		try {
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {// 返回数据有误
				UIHelper.showToast(mApplication, R.string.network_returndata_error);
			} else if (3 == return_type) {// 接口调用失败
				UIHelper.showToast(mApplication, R.string.network_returndata_error);
			} else {// 请求成功
				DataResult dataResult = (DataResult) result.get("return_data");
				if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {// 返回是否成功
					if ("20010000".equals(dataResult.getBusinessErrorCode())) {// 后台调用是否成功
						// Here success is signalled by an empty result, the string of two quote
						// characters; any other result is shown to the user as the server message
						// and nothing is refreshed.
						if (!"\"\"".equals(dataResult.getResult())) {// 返回结果不为空
							UIHelper.showToast(mApplication, dataResult.getBusinessErrorMessage());
						} else {
							UIHelper.showToast(mApplication, "延期收货成功.");
							// The broadcast reaches other receivers of the refresh action, while
							// renewOrder reloads the calling screen itself.
							Intent intent = new Intent();  
	                        intent.setAction("com.melretra.honda.ui.point.PointOrderActivity.RENEWODER");  
	                        context.sendBroadcast(intent);  
							context.renewOrder();
						}
					} else {// 后台接口调用失败
						UIHelper.showToast(mApplication, dataResult.getBusinessErrorMessage());
					}
				} else {
					Log.e(TAG, "延期收货列表失败：" + dataResult.toString());
					UIHelper.showToast(mApplication, R.string.network_returndata_error);
				}
			}
		} catch (Exception e) {
			// A missing return_data or a failed cast ends here with the generic error toast, after
			// the dialog has already been dismissed.
			UIHelper.showToast(mApplication, R.string.network_returndata_error);
		}
	}
}
