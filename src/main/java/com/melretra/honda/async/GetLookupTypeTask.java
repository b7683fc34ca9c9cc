/*
 * Fetches one lookup-type list from the server in the background and hands the parsed rows to the
 * calling activity. onPreExecute shows a loading dialog and fills the request parameters and
 * service config. doInBackground sends them through DfnAppHttpClient. onPostExecute, on the UI
 * thread, closes the dialog, then either shows an error toast for the return_type code or parses
 * the returned JSON list and passes it to the activity through PointCallbackListener.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.listener.PointCallbackListener;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GetLookupTypeTask extends AsyncTask<Void, Void, HashMap> {

	private static final String TAG = GetLookupTypeTask.class.getSimpleName();

	private DfnBaseFragmentActivity activity;
	private DfnApplication application;
	/**
	 * Starts as an empty map so the catch block in doInBackground can still record return_type 3
	 * when the request throws.
	 */
	private HashMap<String, Object> resultData;
	private HashMap<String, Object> params = new HashMap<>();
	private ServiceConfigBean mServiceConfigBean;
	private PointCallbackListener callbackListener;

	public GetLookupTypeTask(DfnBaseFragmentActivity activity, DfnApplication application) {
		this.resultData = new HashMap<>();
		this.activity = activity;
		this.application = application;
		// The activity must also implement PointCallbackListener, otherwise this cast throws
		// ClassCastException as soon as the task is constructed.
		this.callbackListener = (PointCallbackListener) activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.activity.showLoadingDialog("正在加载...");
		// Params and service config are filled here, on the UI thread, before doInBackground reads
		// them.
		params.put("LOOKUP_TYPE_CODE", "BMBM");
		mServiceConfigBean = new ServiceConfigBean("2001", "20010046");
	}

	@Override
	protected HashMap doInBackground(Void... voids) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(params, mServiceConfigBean);
		} catch (Exception e) {
			// Uses the same code 3 that onPostExecute reports as a returned-data error toast, so a
			// thrown request and a bad reply look alike to the user.
			resultData.put("return_type", 3);
			Logger.e(TAG, "", e);
		}
		Log.e(TAG, "resultData====" + resultData.toString());
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		activity.dismissLoadingDialog();
		int return_type = StringUtils.toInt(result.get("return_type"));
		if (return_type == 0) // 网络异常，请重新链接
			UIHelper.showToast(activity, R.string.network_error);
		else if (3 == return_type) {
			UIHelper.showToast(activity, R.string.network_returndata_error);
		} else {
			DataResult dataResult = (DataResult) result.get("return_data");
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {// 异常码判断
				UIHelper.showToast(activity, R.string.geterror_data);
			} else if (!"\"\"".equals(dataResult.getResult())) {
				// 返回的Data是list，用List接收
				ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
				try {
					// The parsed list is passed as the single callback argument, which the
					// receiver reads as params[0].
					ArrayList<HashMap<String, String>> returnListDatas = mapper.readValue(
							dataResult.getResult(), ArrayList.class);

					if (callbackListener != null) {
						callbackListener.OnCallBackClicked(returnListDatas);
					}

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
