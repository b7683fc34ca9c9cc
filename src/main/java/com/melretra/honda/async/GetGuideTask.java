/*
 * Loads user-manual rows of sort "2" into a list adapter through the same three steps as
 * GetGuideDATask. onPreExecute opens the file-info helper, records or reads the last update date,
 * and fills mapParams. doInBackground calls the service only when the local table is empty, and
 * otherwise queries the table. onPostExecute either parses the DATUM array from a successful reply
 * and stores it, or uses the locally read rows, and then loads lvData into the adapter. Unlike
 * GetGuideDATask, a parse failure here shows a toast without logging.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.BaseOnDownloadAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class GetGuideTask extends AsyncTask<Void, Void, HashMap> {

	private final String TAG = GetGuideTask.class.getSimpleName();
	
	private final Context activity;
	private final ListView mPullRefreshListView;
	private final BaseOnDownloadAdapter lvAdapter;

	/**
	 * Replaced by openSend's returned map. If that call throws, only the keys added in the catch
	 * and after it remain.
	 */
	private HashMap resultData = new HashMap();
	private HashMap<String, Object> mapParams = new HashMap<String, Object>();
	
	private ServiceConfigBean serviceConfigBean = null;
	private final DfnApplication application;
	/**
	 * Shared between the two background-task phases. doInBackground's local branch overwrites it,
	 * and onPostExecute reads this field rather than the city_list entry.
	 */
	private ArrayList<HashMap<String, String>> lvData;
	private HashMap<String,String> hashMap;
	
	private String user_info_no;
	private String datum_no;
	private String datum_name;
	private String car_series_no;
	/**
	 * Sort value used both as the DATUM_SORT request parameter and as the first filter of the
	 * local query.
	 */
	private String datum_sort="2";
	private String datum_type;
	private String datum_length;
	private FileInfoDownloadHelper fileInfoDownloadHelper;
	

	public GetGuideTask(Context activity, DfnApplication application,
			ListView mPullRefreshListView, BaseOnDownloadAdapter lvDlrAdapter,
			ArrayList<HashMap<String, String>> lvData,HashMap<String,String> hashMap) {
		this.activity = activity;
		this.application = application;
		this.mPullRefreshListView = mPullRefreshListView;
		this.lvAdapter = lvDlrAdapter;
		this.lvData = lvData;
		this.hashMap=hashMap;
	}

	protected void onPreExecute() {
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		fileInfoDownloadHelper = new FileInfoDownloadHelper(activity);
		// First download: the current date is saved for the next run and an empty
		// LAST_UPDATED_DATE is sent. Otherwise the previously saved date is sent.
		if (fileInfoDownloadHelper.isFirstDownLoad()) { // 第一次下载，保存当前下载时间
			Properties pvapp_foursdownload_properties = new Properties();
			pvapp_foursdownload_properties.setProperty(
					"FILE_INFO_LAST_UPDATED_DATE",
					StringUtils.dateToString(new Date()));
			dfnappConfig.set(pvapp_foursdownload_properties);
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			final String last_updated_date = dfnappConfig
					.get("FILE_INFO_LAST_UPDATED_DATE");
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		
		//设置请求参数
		user_info_no = hashMap.get("USER_INFO_NO");
		// Each caller value falls back to an empty string, so the request map and the local query
		// never receive null.
		user_info_no = user_info_no == null ? "" : user_info_no;
		datum_no = hashMap.get("DATUM_NO");
		datum_no = datum_no == null ? "" : datum_no;
		datum_name = hashMap.get("DATUM_NAME");
		datum_name = datum_name == null ? "" : datum_name;
		car_series_no=hashMap.get("VALUE_NO");
		car_series_no=car_series_no == null ? "" : car_series_no;
		datum_type=hashMap.get("DATUM_TYPE");
		datum_type=datum_type == null ? "" : datum_type;
		datum_length=hashMap.get("DATUM_LENGTH");
		datum_length=datum_length == null ? "" : datum_length;

		mapParams.put("DATUM_NO", datum_no); //用户手册编号
		mapParams.put("DATUM_SORT", datum_sort);//用户手册类型
		mapParams.put("DATUM_NAME", datum_name);//用户手册名称
		mapParams.put("DATUM_TYPE", datum_type);
		mapParams.put("CAR_SERIES_NO", car_series_no);
		mapParams.put("DATUM_LENGTH", datum_length);//用户手册时长

		serviceConfigBean = new ServiceConfigBean("2001","20010011");

		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		
		// The local table acts as a cache. Only an empty table leads to a network request, and
		// otherwise no request is made.
		if(fileInfoDownloadHelper.isTableEmpty()){
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
				resultData = hc.openSend(mapParams, serviceConfigBean);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception leaves resultData as the empty initial map. Tagging it with 3
				// routes onPostExecute to the parse-error toast.
				resultData.put("return_type", 3);
			}
			// Both branches set getdata_type, so onPostExecute always finds it.
			resultData.put("getdata_type", 1);
		}else{
			resultData.put("getdata_type", 0);
			lvData = fileInfoDownloadHelper.getFileInfo(datum_sort,datum_type,car_series_no,datum_length);
			fileInfoDownloadHelper.close();
			resultData.put("city_list", lvData);
		}
		return resultData;
	}

	/**
	 * 服务返回结果：0-网络出错，3-返回数据解析出错
	 * */
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// Network path. 0 means a network error and 3 means a parse error. Otherwise the
		// DataResult under return_data must report "0000" before DATUM is read and recorded.
		if(Integer.parseInt(result.get("getdata_type").toString())==1){
			try {
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					UIHelper.showToast(activity, R.string.network_error);
				} else if (3 == return_type) { // 解析错误
					UIHelper.showToast(activity,
							R.string.network_returndata_error);
				} else {
					DataResult dataResult = (DataResult) result
							.get("return_data");
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						Logger.e(TAG, "获取用户手册失败：" + dataResult.toString());
						UIHelper.showToast(activity, R.string.getdlr_error);
					} else {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						String resultJson = dataResult.getResult();
						JSONObject jsonObject = new JSONObject(resultJson);
						// The DATUM array is taken out of the result object and re-serialized for
						// Jackson. If DATUM is absent this throws, the catch shows a parse error,
						// and lvData keeps its earlier value.
						lvData = mapper.readValue(jsonObject.optJSONArray("DATUM").toString(),
								ArrayList.class);
						Logger.e(TAG, "获取用户手册成功：" + dataResult.toString());
						// Records the downloaded rows through the helper, which is closed in the
						// finally block.
						fileInfoDownloadHelper.initFileInfoRecord(lvData);
					}
				}
			} catch (Exception e) {
				UIHelper.showToast(activity, R.string.network_returndata_error);
			} finally {
				// Always runs on the network path. After any error, lvData is unchanged, so the
				// adapter shows the caller's original list.
				fileInfoDownloadHelper.close();
				if (lvAdapter != null && lvData != null) {
					lvAdapter.loadData(lvData);
				}
			}
		}else{
			// Local path: lvData already holds the rows read from the table in doInBackground.
			if (lvAdapter != null && lvData != null) {
				lvAdapter.loadData(lvData);
			}
		}
		
		
	}

}
