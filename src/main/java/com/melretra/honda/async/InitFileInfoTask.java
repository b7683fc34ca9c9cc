/*
 * Fetches the file catalogue from service 2001/20010011 and stores it in two local tables: the
 * DATUM array through FileInfoDownloadHelper and the DATUM_D array through
 * FileInfoSubDownloadHelper. onPreExecute creates both helpers and fills mapParams, choosing the
 * LAST_UPDATED_DATE to send. doInBackground sends the request, checks the codes "0000" and
 * "20010000", splits the result object into the two arrays and writes each one that is non-empty.
 * onPostExecute then broadcasts SplashActivity.InitFileInfoTask_ACTION.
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
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.FileInfoSubDownloadHelper;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.SplashActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class InitFileInfoTask extends AsyncTask<Void, Void, HashMap> {
	private static final String TAG = InitFileInfoTask.class.getSimpleName();
	private Context activity;
	private DfnApplication application;

	private HashMap resultData = new HashMap();
	private FileInfoDownloadHelper fileInfoDownloadHelper = null;
	private FileInfoSubDownloadHelper fileInfoSubDownloadHelper = null;

	private HashMap<String, Object> mapParams = new HashMap<String, Object>();
	private ServiceConfigBean serviceConfigBean = null;

	/**
	 * Both lists start empty rather than null, so the success logs below can call toString even
	 * when the response lacks one of the arrays.
	 */
	private ArrayList<HashMap<String, String>> lvDataDatum = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> lvDataDatum_d = new ArrayList<HashMap<String, String>>();

	public InitFileInfoTask(Context activity, DfnApplication application) {
		this.activity = activity;
		this.application = application;
	}

	@Override
	protected void onPreExecute() {
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		fileInfoDownloadHelper = new FileInfoDownloadHelper(activity);
		fileInfoSubDownloadHelper = new FileInfoSubDownloadHelper(activity);
		// First download: today's date is stored under FILE_INFO_LAST_UPDATED_DATE and "" is sent.
		// Later runs send the stored date exactly as returned, without the "" fallback used in the
		// dealer task.
		if (fileInfoDownloadHelper.isFirstDownLoad()) {
			Properties pvapp_foursdownload_properties = new Properties();
			pvapp_foursdownload_properties.setProperty(
					"FILE_INFO_LAST_UPDATED_DATE",
					StringUtils.dateToString(new Date()));
			dfnappConfig.set(pvapp_foursdownload_properties);
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			String last_updated_date = dfnappConfig
					.get("FILE_INFO_LAST_UPDATED_DATE");
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		serviceConfigBean = new ServiceConfigBean("2001", "20010011");

		mapParams.put("USER_INFO_NO", "");
		mapParams.put("DATUM_NO", "");
		mapParams.put("DATUM_SORT", "");
		mapParams.put("DATUM_NAME", "");
		mapParams.put("DATUM_TYPE", "");
		mapParams.put("CAR_SERIES_NO", "");
		mapParams.put("DATUM_LENGTH", "");

		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(mapParams, serviceConfigBean);
		} catch (Exception e) {
			e.printStackTrace();
			// When openSend throws, resultData is still the initial empty map, so the caller gets
			// only return_type 3 and the return_data lookup below yields null.
			resultData.put("return_type", 3);
		}
		DataResult dataResult = (DataResult) resultData.get("return_data");
		if (null != dataResult) {
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e(TAG, "获取资料下载失败：" + dataResult.toString());
			} else {
				if (!"20010000".equalsIgnoreCase(dataResult
						.getBusinessErrorCode())) {
					Logger.e(TAG, "获取资料下载失败：" + dataResult.toString());
				} else {
					if (!"\"\"".equals(dataResult.getResult())) {
						try {
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();
							String result = dataResult.getResult();
							// org.json is used only to split the object. optJSONArray returns null
							// when a key is absent or is not an array, and that array is then
							// skipped while the other can still be read. Each array's text is
							// parsed again by Jackson into a list of maps.
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optJSONArray("DATUM") != null) {
								lvDataDatum = mapper
										.readValue(jsonObject.optJSONArray(
												"DATUM").toString(), ArrayList.class);
							}
							if (jsonObject.optJSONArray("DATUM_D") != null) {
								lvDataDatum_d = mapper.readValue(
										jsonObject.optJSONArray("DATUM_D")
												.toString(), ArrayList.class);
							}
							Logger.d(TAG,
									"获取资料下载成功：" + dataResult.getResult());

							Logger.w(TAG,
									"获取资料下载成功：" + lvDataDatum.toString());
							Logger.w(TAG,
									"获取资料子表下载成功："
											+ lvDataDatum_d.toString());
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
		// Each table is written, and its helper closed, independently of the other. A response
		// with only DATUM rows leaves the sub table untouched and its helper open.
		if (ListUtils.getSize(lvDataDatum) > 0) {
			fileInfoDownloadHelper.initFileInfoRecord(lvDataDatum);
			fileInfoDownloadHelper.close();
		}

		if (ListUtils.getSize(lvDataDatum_d) > 0) {
			fileInfoSubDownloadHelper.initFileInfoSubRecord(lvDataDatum_d);
			fileInfoSubDownloadHelper.close();
		}

		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// The broadcast does not depend on result, so listeners hear of the end of the task after
		// a failed download as well as a successful one.
		sendTaskFinishedBroadCast();
	}

	private void sendTaskFinishedBroadCast() {
		Intent intent = new Intent();
		intent.setAction(SplashActivity.InitFileInfoTask_ACTION);
		activity.sendBroadcast(intent);
		Log.i("myy", "InitFileInfoTask_ACTION sendbroadcast");
	}

}
