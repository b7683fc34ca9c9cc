/*
 * Downloads the city list and saves it through CityDownloadHelper. onPreExecute checks for a first
 * download. If it is one, it stores the current date as CITY_LAST_UPDATED_DATE and sends an empty
 * LAST_UPDATED_DATE; otherwise it sends the stored date. doInBackground sends the request to
 * service codes 2001/20010010 via openSend, parses the JSON list, and passes a non-empty list to
 * initCityRecord, all off the UI thread. It extends the app's customtask AsyncTask, and
 * onPostExecute adds nothing.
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
import com.melretra.honda.db.CityDownloadHelper;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class InitCityTask extends AsyncTask<Void, Void, HashMap> {

	private static final String TAG = InitCityTask.class.getSimpleName();

	private Context activity;
	private DfnApplication application;
	private HashMap resultData = new HashMap<String, Object>();
	private CityDownloadHelper cityDownloadHelper = null;
	private HashMap<String, Object> mapParams = new HashMap<String, Object>();
	private ServiceConfigBean serviceConfigBean = null;
	/**
	 * Starts empty, so the size check in doInBackground skips the save when nothing was parsed.
	 */
	private ArrayList<HashMap<String, String>> lvAMapCityData = new ArrayList<HashMap<String, String>>();

	public InitCityTask(Context activity, DfnApplication application) {
		this.activity = activity;
		this.application = application;
	}

	@Override
	protected void onPreExecute() {

		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		
		// Created here and used in doInBackground, so onPreExecute must run before the background
		// step.
		cityDownloadHelper = new CityDownloadHelper(activity);
		if (cityDownloadHelper.isFirstDownLoad()) {
			// 第一次查询的时候  设置AppConfig
			Properties pvapp_foursdownload_properties = new Properties();
			// The date is saved before the request is sent, so it is stored even if the download
			// then fails.
			pvapp_foursdownload_properties.setProperty(
					"CITY_LAST_UPDATED_DATE",
					StringUtils.dateToString(new Date()));
			dfnappConfig.set(pvapp_foursdownload_properties);
			
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			String last_updated_date = dfnappConfig
					.get("CITY_LAST_UPDATED_DATE");
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}

		serviceConfigBean = new ServiceConfigBean("2001", "20010010");
		// Every other filter field is sent as an empty string.
		mapParams.put("USER_INFO_NO", "");
		mapParams.put("CITY_CODE", "");
		mapParams.put("PROVINCE", "");
		mapParams.put("CITY", "");
		mapParams.put("CURRENTPAGE", "");
		mapParams.put("PAGESIZE", "");
		mapParams.put("LAST_ID", "");

		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(mapParams, serviceConfigBean);

		} catch (Exception e) {
			e.printStackTrace();
			resultData.put("return_type", 3);
		}
		// On the exception path the map holds no return_data, so dataResult is null and parsing is
		// skipped.
		DataResult dataResult = (DataResult) resultData.get("return_data");
		if (dataResult != null) {
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e(TAG, "获取城市失败：" + dataResult.toString());
			} else if (!"20010000".equalsIgnoreCase(dataResult
					.getBusinessErrorCode())) {
				Logger.e(TAG, "获取城市失败：" + dataResult.toString());
			} else {
				// Two double-quote characters mean no city data, which leaves the list empty.
				if (!"\"\"".equals(dataResult.getResult())) {
					try {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						lvAMapCityData = mapper.readValue(
								dataResult.getResult(), ArrayList.class);
						Logger.d(TAG, "获取城市成功：" + dataResult.getResult());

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

		if (lvAMapCityData.size() > 0) {
			// The save runs on the background thread, inside doInBackground.
			cityDownloadHelper.initCityRecord(lvAMapCityData);
		}

		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);

	}

}
