/*
 * Downloads the system value list from service 2001/20010013 and writes it through
 * SystemValueDownloadHelper. onPreExecute creates the helper and builds mapParams. doInBackground
 * sends the request, checks the codes "0000" and "20010000", parses the result as a JSON array and
 * stores a non-empty list. onPostExecute broadcasts SplashActivity.InitSystemValueTask_ACTION
 * whatever the outcome.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.SplashActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.ListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class InitSystemValueTask extends AsyncTask<Void, Void, HashMap> {
	private final String TAG = "GetCarsTask";
	private final Context activity;
	private final DfnApplication application;
	private HashMap resultData = new HashMap();
	private ArrayList<HashMap<String, String>> lvData;
	private SystemValueDownloadHelper carsDownloadHelper;

	private HashMap<String, Object> mapParams = new HashMap<String, Object>();
	private ServiceConfigBean serviceConfigBean = null;

	public InitSystemValueTask(Context activity, DfnApplication application) {
		this.activity = activity;
		this.application = application;
	}

	@Override
	protected void onPreExecute() {
		// The helper is created here, and doInBackground uses it later, so onPreExecute must run
		// first.
		carsDownloadHelper = new SystemValueDownloadHelper(activity);
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		mapParams.put("USER_INFO_NO", "");
		mapParams.put("VALUE_NO", "");
		mapParams.put("VALUE_NAME", "");
		mapParams.put("VALUE_TYPE", "");
		mapParams.put("PARENT_NO", "");
		mapParams.put("ALLY_NO", "");
		// On a first download an empty date is sent; otherwise the value stored under
		// SYSTEM_VALUE_LAST_UPDATED_DATE is sent. Unlike the dealer and file tasks, this class
		// never writes that key.
		if (carsDownloadHelper.isFirstDownLoadSystemValue()) {
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			String last_updated_date = dfnappConfig
					.get("SYSTEM_VALUE_LAST_UPDATED_DATE");
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		Log.i("my", "SYSDALAST_UPDATED_DATETE:"
				+ mapParams.get("LAST_UPDATED_DATE"));
		serviceConfigBean = new ServiceConfigBean("2001", "20010013");
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(mapParams, serviceConfigBean);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed send leaves resultData as the initial empty map plus return_type 3, so
			// return_data is null and nothing below runs.
			resultData.put("return_type", 3);
		}

		DataResult dataResult = (DataResult) resultData.get("return_data");
		if (null != dataResult) {
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e(TAG, "初始化值列表失败：" + dataResult.toString());
			} else {
				if (!"20010000".equalsIgnoreCase(dataResult
						.getBusinessErrorCode())) {
					Logger.e(TAG, "初始化值列表失败：" + dataResult.toString());
				} else {
					// A result of exactly two quote characters is an empty JSON string and is
					// treated as no data.
					if (!"\"\"".equals(dataResult.getResult())) {
						try {
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();
							lvData = mapper.readValue(dataResult.getResult(),
									ArrayList.class);

							Logger.d(TAG, "初始化成功：" + dataResult.getResult());

							// Storing happens inside the try, right after parsing, so a parse
							// exception skips it. Rows are written only when the list has at least
							// one entry, and the helper is closed only in that case.
							if (ListUtils.getSize(lvData) > 0) {
								carsDownloadHelper
										.initSystemValueRecord(lvData);
								carsDownloadHelper.close();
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
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// Sent even when the request or parsing failed, since result is not inspected.
		sendTaskFinishedBroadCast();
	}

	private void sendTaskFinishedBroadCast() {
		Intent intent = new Intent();
		intent.setAction(SplashActivity.InitSystemValueTask_ACTION);
		activity.sendBroadcast(intent);
		Log.i("myy", "InitSystemValueTask_ACTION sendbroadcast");
	}
}
