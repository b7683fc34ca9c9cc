/*
 * Posts a follow-up product review in the background and reports the outcome. onPreExecute copies
 * the query into params and sets the service config. doInBackground sends them through
 * DfnAppHttpClient.openSend, and onPostExecute reads the result map. A call counts as successful
 * only with error code "0000" and business code "20010000". In that case it broadcasts the
 * order-refresh action, toasts and finishes the activity.
 */
package com.melretra.honda.async.pointasync;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * <p>
 * Title: AddProductCommitTask.java
 * </p>
 * <p>
 * Description: 追加评论任务类
 * </p>
 *
 */
public class AddProductCommitTask extends AsyncTask<Void, Void, HashMap> {

	/**
	 * Log tag
	 */
	private static final String TAG = AddProductCommitTask.class.getSimpleName();
	/**
	 * 请求接口对象类
	 */
	private ServiceConfigBean mServiceConfigBean;
	private HashMap<String, String> queryData;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, Object> resultData = new HashMap<String, Object>();

	private DfnApplication mApplication;
	private Activity context;

	/**
	 * 参数初始化
	 * 
	 * @param mFragment
	 * @param queryData
	 */
	public AddProductCommitTask(Activity mFragment, HashMap<String, String> queryData) {
		mApplication = DfnApplication.getInstance();
		this.context = mFragment;
		this.queryData = queryData;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Params are filled on the UI thread before doInBackground runs; a null query sends no
		// query fields.
		if (queryData != null) {
			params.putAll(queryData);
		}
		mServiceConfigBean = new ServiceConfigBean("2001", "20010038");
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			// 新建Http请求
			DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
			// The field is named explicitly because the varargs parameter params shadows it.
			resultData = hc.openSend(this.params, mServiceConfigBean);
		} catch (Exception e) {
			// On an exception, the map from field initialisation gets return_type 3, which
			// onPostExecute turns into the error toast.
			resultData.put("return_type", 3); // 接口调用失败
			Logger.e(TAG, "", e);
		}
		Log.e(TAG, "追加评论列表接口返回值：" + resultData.toString());
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		try {
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {// 返回数据有误
				UIHelper.showToast(context, R.string.network_returndata_error);
			} else if (3 == return_type) {// 接口调用失败
				UIHelper.showToast(context, R.string.network_returndata_error);
			} else {// 请求成功
				DataResult dataResult = (DataResult) result.get("return_data");
				if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {// 返回是否成功

					// A call can succeed at transport level and still fail in the backend; that
					// case shows the server's business error message and keeps the screen open.
					if ("20010000".equals(dataResult.getBusinessErrorCode())) {// 后台调用是否成功
						
						// The broadcast lets any receiver registered for this action reload its
						// order list before this screen closes.
						Intent intent = new Intent();  
                        intent.setAction("com.melretra.honda.ui.point.PointOrderActivity.RENEWODER");  
                        context.sendBroadcast(intent);
						
						UIHelper.showToast(context, "追加评论成功");
						Log.e(TAG, "追加评论列表成功：" + dataResult.getResult());
						context.finish();
					} else {// 后台接口调用失败
						UIHelper.showToast(context, "追加评论失败:" + dataResult.getBusinessErrorMessage());
					}
				} else {
					Log.e(TAG, "追加评论列表失败：" + dataResult.toString());
					UIHelper.showToast(context, R.string.network_returndata_error);
				}
			}
		} catch (Exception e) {
			// Any cast or null failure while reading the result ends here with the generic error
			// toast.
			UIHelper.showToast(context, R.string.network_returndata_error);
		}
	}
}
