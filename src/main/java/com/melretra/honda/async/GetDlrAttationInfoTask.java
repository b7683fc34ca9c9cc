/*
 * Fetches the current user's attation list from a server service, gives it to an
 * AbstactSetAttationedInfoBaseAdapter and keeps a copy on the SD card under the user id. The
 * constructor reads USER_INFO_NO from the decrypted login info, falling back to an empty string,
 * and onPreExecute sends it with an empty LAST_UPDATED_DATE. If the call throws, doInBackground
 * reads the saved copy through Utils.getAttationInfoFromSD and tags the result getdata_type 0, so
 * onPostExecute just shows that list. Otherwise getdata_type 1 leads to checking return_type and
 * the error code, parsing the reply, saving it as a JSON array and updating the adapter.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.AbstactSetAttationedInfoBaseAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDlrAttationInfoTask extends AsyncTask<Void, Void, HashMap> {

	private final String TAG = "GetDlrAttationInfoTask";
	/** 上下文 */
	private final Context activity;
	/** Application */
	private final DfnApplication application;
	/** listview组件 */
	private final AbstactSetAttationedInfoBaseAdapter lvDlrAdapter;
	/** 要返回的数据 */
	private HashMap resultData = new HashMap();
	/** 调用服务器的请求参数 */
	private HashMap<String, Object> mapParams = new HashMap<String, Object>();
	/** 调用服务器的请求参数配置信息 */
	private ServiceConfigBean serviceConfigBean = null;
	/** 用户个人信息 */
	private String use_id;
	/** Json数据 */
	private ArrayList<HashMap<String, String>> lvData;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            上下文
	 * @param application
	 *            DfnApplication
	 * @param lvDlrAdapter
	 *            列表适配器
	 * @param lvData
	 *            列表数据
	 */
	public GetDlrAttationInfoTask(Context activity, DfnApplication application,
			AbstactSetAttationedInfoBaseAdapter lvDlrAdapter,
			ArrayList<HashMap<String, String>> lvData) {
		super();
		this.activity = activity;
		this.application = application;
		this.lvDlrAdapter = lvDlrAdapter;
		this.lvData = lvData;
		// Both a missing login map and a missing USER_INFO_NO give an empty id, which is still
		// used for the request and the SD file name.
		HashMap<String, Object> map = application.getDecryUserLoginInfo();
		if (map != null) {
			Object ob = map.get("USER_INFO_NO");
			if (ob != null) {
				use_id = ob.toString();
			} else
				use_id = "";
		} else {
			use_id = "";
		}
	}

	@Override
	protected void onPreExecute() {
		// The date is always empty, so every run asks the server for the whole list.
		String last_update_date = "";
		mapParams.put("USER_INFO_NO", use_id);
		mapParams.put("LAST_UPDATED_DATE", last_update_date);
		serviceConfigBean = new ServiceConfigBean("2001", "20010024");
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(mapParams, serviceConfigBean);
			// Set to 1 even when openSend's map reports a failure in return_type; onPostExecute
			// handles that case.
			resultData.put("getdata_type", 1);
		} catch (Exception e) {
			e.printStackTrace();
			resultData.put("return_type", 3);
			// The network failure is covered by the saved copy; getdata_type 0 routes
			// onPostExecute straight to the adapter.
			lvData = Utils.getAttationInfoFromSD(use_id);
			// 从SERVICE中的结果是网络无数据，但用SERVICE中代替不合适，自定义一个标记，用来区别是否是从SD卡中读取的数据
			resultData.put("getdata_type", 0);
		}
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// Only 1 means a server reply to examine; any other value shows the list read from the SD
		// card.
		int getdata_type = StringUtils.toInt(result.get("getdata_type"));
		if (getdata_type == 1) {
			try {
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					UIHelper.showToast(activity, R.string.network_error);
				} else if (3 == return_type) {
					UIHelper.showToast(activity, R.string.network_returndata_error);
				} else {
					DataResult dataResult = (DataResult) result.get("return_data");
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						UIHelper.showToast(activity, R.string.getdlrinfo_error);
					} else {
						if (!"\"\"".equals(dataResult.getResult())) {
							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							lvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
							Logger.i(TAG, "获取特约店关注信息成功：" + dataResult.getResult());
							// 保存返回数据到SD卡上
							if (lvData == null)
								return;
							// 将数据转换为JSONArray，并以用户ID命名，保存到SD卡上
							int size = lvData.size();
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < size; i++) {
								HashMap<String, String> map = lvData.get(i);
								// Each row becomes one JSONObject in the array; for user id "u1"
								// the file is named "u1_attation".
								JSONObject jb = CommonUtil.hashMap2Json(map);
								jsonArray.put(jb);
							}
							FileUtils.saveInfo2File(use_id + "_attation", jsonArray.toString());
							lvDlrAdapter.setAttationDLR(lvData);
						} else {
							// An empty reply overwrites the saved file with empty text. The
							// adapter is given an empty list.
							FileUtils.saveInfo2File(use_id + "_attation", "");
							lvData = new ArrayList<HashMap<String, String>>();
							lvDlrAdapter.setAttationDLR(lvData);
						}
					}
				}

			} catch (Exception e) {
				// Any exception, such as a missing return_data or a parse failure, shows the
				// dealer-info error toast and leaves the adapter unchanged.
				UIHelper.showToast(activity, R.string.getdlrinfo_error);
			}
		} else {
			// SD-card path: the adapter gets whatever getAttationInfoFromSD returned for this user
			// id.
			lvDlrAdapter.setAttationDLR(lvData);
		}
	}

}
