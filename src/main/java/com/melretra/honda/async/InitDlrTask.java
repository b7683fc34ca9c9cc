/*
 * Downloads the dealer list from service 2001/20010009 and writes it into the local store through
 * DlrDownloadHelper. onPreExecute builds the request map and picks the LAST_UPDATED_DATE to send.
 * doInBackground sends the request, checks the transport code "0000" and then the business code
 * "20010000", parses the result as a JSON array and hands a non-empty list to the helper. The
 * helper and mapParams are filled in onPreExecute, so doInBackground depends on it having run
 * first. The returned map is whatever the HTTP client gave back, or a map marked with return_type
 * 3 when the send threw.
 */
package com.melretra.honda.async;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.DlrDownloadHelper;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class InitDlrTask extends AsyncTask<Void, Void, HashMap>{
	private final String TAG = "GetDlrTask";
	private final Context activity;
	private final DfnApplication application;
	/**
	 * Starts as an empty map so that, when openSend throws, return_type 3 can still be put into it
	 * and returned.
	 */
	HashMap resultData = new HashMap();
	private ArrayList<HashMap<String, String>> lvData;
	
	private DlrDownloadHelper dlrDownloadHelper;

	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;

	public InitDlrTask(Context activity, DfnApplication dfApplication) {
		this.activity = activity;
		this.application = dfApplication;
	}

	@Override
	protected void onPreExecute() {
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		
		
		dlrDownloadHelper = new DlrDownloadHelper(activity);
		// On a first download today's date is saved under DLR_LAST_UPDATED_DATE and an empty date
		// is sent. On later runs the saved date is sent, with "" when nothing is stored. The saved
		// date is written only in the first-download branch.
		if (dlrDownloadHelper.isFirstDownLoad()) {
			Properties pvapp_foursdownload_properties = new Properties();
			pvapp_foursdownload_properties.setProperty("DLR_LAST_UPDATED_DATE",
					StringUtils.dateToString(new Date()));
			dfnappConfig.set(pvapp_foursdownload_properties);
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			String last_updated_date = dfnappConfig
					.get("DLR_LAST_UPDATED_DATE");
			if (last_updated_date == null) {
				last_updated_date = "";
			}
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		mapParams.put("USER_INFO_NO", "");
		mapParams.put("ESP_SHOP_NO", "");
		mapParams.put("ESP_SHOP_NAME", "");
		mapParams.put("CITY_CODE", "");
		serviceConfigBean = new ServiceConfigBean("2001", "20010009");
		super.onPreExecute();
	}


	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(mapParams, serviceConfigBean);
		} catch (Exception e) {
			e.printStackTrace();
			// After a failed send resultData is still the initial empty map, so the return_data
			// lookup below yields null and all parsing is skipped.
			resultData.put("return_type", 3);
		}

		DataResult dataResult = (DataResult) resultData.get("return_data");
		if (null != dataResult) {
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e(TAG, "获取专营店失败：" + dataResult.toString());
			} else {
				if (!"20010000".equalsIgnoreCase(dataResult
						.getBusinessErrorCode())) {
					Logger.e(TAG, "获取专营店失败：" + dataResult.toString());
				} else {
					// A result of exactly two quote characters (an empty JSON string) means no
					// records, so parsing is skipped.
					if (!"\"\"".equals(dataResult.getResult())) {
						try {
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();
							lvData = mapper.readValue(dataResult.getResult(),
									ArrayList.class);
							Logger.d(TAG, "获取专营店成功：" + dataResult.getResult());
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
		// Rows are written, and the helper closed, only when parsing produced at least one row. On
		// every error path above lvData is never assigned, so the local store is left as it was.
		if (ListUtils.getSize(lvData) > 0) {
			// 初始化专营店数据
			dlrDownloadHelper.initDlrRecord(lvData);
			dlrDownloadHelper.close();
		}
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		// Unlike the file and system value tasks, completion is not broadcast here.
		super.onPostExecute(result);
	}

}
