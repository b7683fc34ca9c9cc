/*
 * Loads the 厂家热线 value list for a CustomServiceView. The list comes from the local system-value
 * table when that table has rows, and from the server otherwise. onPreExecute creates the database
 * helper and builds the request parameters. doInBackground chooses the source and tags its map
 * with getdata_type: 1 for network and 0 for local. onPostExecute parses a network reply, hands
 * the list to the view and writes each row to the table, while a local read goes straight to the
 * view. The helper opened in onPreExecute is closed at the end of onPostExecute.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.CustomServiceView;

import java.util.ArrayList;
import java.util.HashMap;

public class GetPhoneTask extends AsyncTask<Void, Void, HashMap> {
	private final String TAG = "GetCarsTask";
	private final Context activity;
	private final DfnApplication application;
	/**
	 * Created in onPreExecute, used on the worker thread in doInBackground and closed in
	 * onPostExecute, so it lives only for one run of the task.
	 */
	private SystemValueDownloadHelper carsDownloadHelper;
	
	/**
	 * Filled on the worker thread by the local read and read again in onPostExecute, which
	 * AsyncTask runs after doInBackground has returned.
	 */
	private ArrayList<HashMap<String, String>> lvData;
	
	/**
	 * On the network path this map is replaced by the one openSend returns, so keys put afterwards
	 * go into the returned map.
	 */
	HashMap resultData = new HashMap();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;
	
	private CustomServiceView customServiceView;

	public GetPhoneTask(Context activity, DfnApplication application, CustomServiceView customServiceView) {
		this.activity = activity;
		this.application = application;
		this.customServiceView = customServiceView;
	}

	@Override
	protected void onPreExecute() {
		carsDownloadHelper = new SystemValueDownloadHelper(activity);
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		//融合请求参数
		String last_updated_date;
		mapParams.put("USER_INFO_NO", "");
		mapParams.put("VALUE_NO", "");
		mapParams.put("VALUE_NAME", "");
		mapParams.put("VALUE_TYPE", "厂家热线");
		mapParams.put("PARENT_NO", "");
		mapParams.put("ALLY_NO", "");
		
		// The first download sends an empty LAST_UPDATED_DATE; later downloads send the timestamp
		// stored under SYSTEM_VALUE_LAST_UPDATED_DATE.
		if (carsDownloadHelper.isFirstDownLoadSystemValue()) {
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			last_updated_date = dfnappConfig.get("SYSTEM_VALUE_LAST_UPDATED_DATE");
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		serviceConfigBean=new ServiceConfigBean("2001", "20010013");
		super.onPreExecute();
	}

	protected HashMap doInBackground(Void... params) {
		// The source is chosen by whether the table is empty, not by the first-download flag used
		// for the request parameters.
		if (carsDownloadHelper.isTableEmpty()) {
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(activity,
						application);
				resultData=hc.openSend(mapParams,serviceConfigBean);
			} catch (Exception e) {
				e.printStackTrace();
				// Because the exception skips the assignment, resultData is still the initial map
				// here; return_type 3 makes onPostExecute show the returned-data error toast.
				resultData.put("return_type", 3);
			}
			resultData.put("getdata_type", 1);
		} else {
			resultData.put("getdata_type", 0);
			lvData = carsDownloadHelper.getSystemValueByValueType("厂家热线");
			resultData.put("city_list", lvData);
		}
		return resultData;
	}

	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		if (Integer.parseInt(result.get("getdata_type").toString())==1) {
			try{
				int return_type=StringUtils.toInt(result.get("return_type"));
			// A return_type of 0 means a network error and 3 means a returned-data error; any
			// other value means return_data holds a DataResult.
			if (return_type == 0) {
				UIHelper.showToast(activity, R.string.network_error);// 网络连接超时！
			} else if(3==return_type){
				UIHelper.showToast(activity, R.string.network_returndata_error);
			}else {
				DataResult dataResult = (DataResult) result.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e(TAG, "获取厂家热线失败：" + dataResult.toString());
					UIHelper.showToast(activity, R.string.getcarinfo_error);
				} else {
					// A result of exactly two double-quote characters is an empty JSON string, so
					// nothing is shown and control falls through to the close at the end.
					if ("\"\"".equals(dataResult.getResult())) {

					} else {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						lvData = mapper.readValue(dataResult.getResult(),
								ArrayList.class);
						Logger.i(TAG, "获取厂家热线成功：" + dataResult.getResult());
						if(null!=customServiceView){
							customServiceView.setLvData(lvData);
						}
						// 把下载的数据写入本地数据库
						if (lvData != null && lvData.size() > 0)
						{
							for (int i = 0; i < lvData.size(); i++) {
								carsDownloadHelper.updateSystemValueRecord(lvData.get(i));
							}
							// The helper is closed here and the method returns, so the close at
							// the end of onPostExecute is not reached a second time.
							carsDownloadHelper.close();
							return;
						}
					}
				}
			}
			}catch(Exception e){
				UIHelper.showToast(activity, R.string.network_returndata_error);// 数据解析失败！
			}
		} else {
			// 从数据库中获取的，直接setLvData
			if(null!=customServiceView){
				// This lvData was read from the table in doInBackground.
				customServiceView.setLvData(lvData);
			}
		}
		carsDownloadHelper.close();
	}
	
	
}
