/*
 * Fetches the 签到有礼 data through the system-value service, using a VALUE_NAME taken from a string
 * resource and the current user's USER_INFO_NO. The reply's first row is published to
 * DfnApplication as newSignGiftData, and that row's LIST entry is published as lvSignGift. A
 * successful raw JSON result is cached in app config under
 * MAIN_INFO_GET_SIGN_GIFT_LAST_UPDATED_DATE. When the request throws, doInBackground parses this
 * cache instead, so the application fields can be filled without a network reply. onPostExecute
 * shows toasts for the error return types and stores and publishes fresh data on success.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class GetSignGiftTask extends AsyncTask<Void, Void, HashMap> {
	private final String TAG = "GetCarsTask";
	private Context activity;
	private DfnApplication application;
	/**
	 * Reused as the parse target both for the cached JSON in doInBackground and for the fresh
	 * result in onPostExecute.
	 */
	private ArrayList<HashMap<String, Object>> lvData = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Declared as a raw HashMap so that it can hold either the request result or a parsed cached
	 * row.
	 */
	HashMap resultData = new HashMap();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;

	public GetSignGiftTask(Context activity, DfnApplication application) {
		this.activity = activity;
		this.application = application;
	}

	@Override
	protected void onPreExecute() {
		String signgiftStr = activity.getResources().getString(R.string.getsigngift_data);
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		//融合请求参数
		mapParams.put("USER_INFO_NO", StringUtils.getNoEmpty(dfnappConfig.get("CURRENTUSER_USER_INFO_NO")));
		mapParams.put("VALUE_NO", "");//值编号
		mapParams.put("VALUE_NAME", signgiftStr);//值名称
		mapParams.put("VALUE_TYPE", "");//值分类
		mapParams.put("PARENT_NO", "");//父值编号
		mapParams.put("ALLY_NO", "");//同盟编号
		// An empty LAST_UPDATED_DATE is sent on every call, so the request is not limited by a
		// stored timestamp.
		mapParams.put("LAST_UPDATED_DATE", "");//最后更新时间
		
		serviceConfigBean = new ServiceConfigBean("2001", "20010013");
		super.onPreExecute();
		
	}

	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity,
					application);
		   resultData=hc.openSend(mapParams,serviceConfigBean);
		} catch (Exception e) {
			e.printStackTrace();
			resultData.put("return_type", 3);
			
			// On failure, cached JSON stored under MAIN_INFO_GET_SIGN_GIFT_LAST_UPDATED_DATE is parsed instead. Its
			// first row replaces resultData, so the return_type 3 put above goes with the old map.
			// What onPostExecute then sees depends on the keys in the cached row.
			String resultHistory = DfnappConfig.getAppConfig(activity).get("MAIN_INFO_GET_SIGN_GIFT_LAST_UPDATED_DATE");
			if (!TextUtils.isEmpty(resultHistory)) {
				try {
					ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
					lvData = mapper.readValue(resultHistory,
							ArrayList.class);
					// Only the first element of the parsed array is used; its LIST entry holds the
					// gift rows.
					resultData = lvData.get(0);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resultData.get("LIST");
					DfnApplication.getInstance().newSignGiftData = resultData;
					DfnApplication.getInstance().lvSignGift = list;
					
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		Log.e(TAG, "签到有礼resultData===" + resultData.toString());
		return resultData;
	}

	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// A return_type of 0 means a network error and 3 means a returned-data error; any other
		// value means return_data holds a DataResult.
		int return_type=StringUtils.toInt(result.get("return_type"));
		if (return_type == 0) {
			UIHelper.showToast(activity, R.string.network_error);// 网络连接超时！
		} else if(3==return_type){
			UIHelper.showToast(activity, R.string.network_returndata_error);
		}else {
			
			DataResult dataResult = (DataResult) result.get("return_data");
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				UIHelper.showToast(activity, R.string.geterror_data);// 获取数据失败
			} else {
				// A result of exactly two double-quote characters is an empty JSON string; nothing
				// is stored or published, so the application keeps its earlier values.
				if ("\"\"".equals(dataResult.getResult())) {
					//数据为空

				} else {
					DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
					Properties properties = new Properties();
					// The raw JSON is cached before parsing, so it is stored even if the parse
					// below fails, and a later failed request can fall back to it.
					properties.put("MAIN_INFO_GET_SIGN_GIFT_LAST_UPDATED_DATE", dataResult.getResult());
					dfnappConfig.set(properties);
					
					ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
					Logger.i(TAG, "获取签到有礼成功：" + dataResult.getResult());
					try {
						lvData = mapper.readValue(dataResult.getResult(),
								ArrayList.class);
						Log.e(TAG, "签到有礼===" + dataResult.getResult());
						// Here resultData only carries the parsed row to the application fields;
						// the map passed to this method is not changed.
						resultData = lvData.get(0);
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resultData.get("LIST");
						DfnApplication.getInstance().newSignGiftData = resultData;
						DfnApplication.getInstance().lvSignGift = list;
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
	
}
