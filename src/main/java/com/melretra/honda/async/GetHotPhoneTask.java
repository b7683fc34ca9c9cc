/*
 * Shows a hotline number in a TextView, reading system values of the value type "厂家热线" from the
 * local system-value table or, when that table is empty, from the remote service. Unlike the guide
 * tasks, it extends the platform AsyncTask. onPreExecute creates the helper and request map that
 * doInBackground needs. onPostExecute stores any downloaded rows and puts the VALUE_NAME of the
 * first row into the view.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;

public class GetHotPhoneTask extends AsyncTask<Void, Void, HashMap> {

	private final String TAG = "GetCarsTask";
	
	private final FragmentActivity activity;
	private final TextView phoneTv;
	/**
	 * Replaced by openSend's map on the network path. It stays the initial map only when the call
	 * throws.
	 */
	HashMap resultData = new HashMap();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	
	ServiceConfigBean serviceConfigBean = null;
	private final DfnApplication application;
	private ArrayList<HashMap<String, String>> lvData;
	
	/**
	 * Created in onPreExecute, so doInBackground depends on that step having run first.
	 */
	private SystemValueDownloadHelper carsDownloadHelper;
	

	public GetHotPhoneTask(FragmentActivity activity, DfnApplication application,
			TextView phoneTv,View lvNewestAction_footer , ArrayList<HashMap<String, String>> lvData) {
		this.activity = activity;
		this.application = application;
		this.phoneTv = phoneTv;
		this.lvData = lvData;
	}

	protected void onPreExecute() {
		carsDownloadHelper = new SystemValueDownloadHelper(activity);
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		mapParams.put("USER_INFO_NO", "");// 用户编号
		mapParams.put("VALUE_NO", "");// 值编号
		mapParams.put("VALUE_NAME", "");
		mapParams.put("VALUE_TYPE", "厂家热线");
		mapParams.put("PARENT_NO", "");// 上级编号
		mapParams.put("ALLY_NO", "");// 经销商编号
		// No date is written here. A first download sends an empty LAST_UPDATED_DATE, and a later
		// one sends the stored SYSTEM_VALUE_LAST_UPDATED_DATE.
		if (carsDownloadHelper.isFirstDownLoadSystemValue()) {
			mapParams.put("LAST_UPDATED_DATE", "");
		} else {
			final String last_updated_date = dfnappConfig.get("SYSTEM_VALUE_LAST_UPDATED_DATE");// 系统值最后修改日期
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		serviceConfigBean = new ServiceConfigBean("2001","20010013");

		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		// The server is queried only while the system-value table is empty. Otherwise the hotline
		// rows come from the table.
		if(carsDownloadHelper.isTableEmpty()){
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
				resultData = hc.openSend(mapParams, serviceConfigBean);
			} catch (Exception e) {
				e.printStackTrace();
				resultData.put("return_type", 3);
			}
			// getdata_type is set on both branches, so onPostExecute can parse it without a null
			// check.
			resultData.put("getdata_type", 1);
		}else{
			resultData.put("getdata_type", 0);
			/*读取本地已保存的厂家热线*/
			lvData=carsDownloadHelper.getSystemValueByValueType("厂家热线");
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
		// 1 marks the network path: return_type 0 or 3 only toast, and otherwise the DataResult
		// must report "0000".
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
						Logger.e(TAG, "获取厂家电话失败：" + dataResult.toString());
						UIHelper.showToast(activity, R.string.getcarinfo_error);
					} else {
						// A result that is exactly two double-quote characters is treated as no
						// data. Nothing is parsed or stored, and lvData keeps the caller's list.
						if (!"\"\"".equals(dataResult.getResult())) {
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();
							lvData=mapper.readValue(
									dataResult.getResult(), ArrayList.class);
							Logger.i(TAG, "获取厂家电话成功："
									+ dataResult.getResult());
							// Rows are written one at a time. The helper is closed only when at
							// least one row arrived.
							if (lvData != null && lvData.size() > 0) {
								for (int i = 0; i < lvData.size(); i++) {
									carsDownloadHelper.updateSystemValueRecord(lvData.get(i));
								}
								carsDownloadHelper.close();
							}
						}
					}
				}
			} catch (Exception e) {
				UIHelper.showToast(activity, R.string.network_returndata_error);
			} finally {
				// Runs for every network outcome. The text changes only when lvData has a first
				// row with a non-empty VALUE_NAME, and otherwise the view keeps its current text.
				if(phoneTv!=null&&lvData!=null&&!lvData.isEmpty()){
					String phone=lvData.get(0).get("VALUE_NAME");
					if(!TextUtils.isEmpty(phone)){
						phoneTv.setText(phone);
					}
				}
			}
		}else{
			// Local path: lvData was already read from the table in doInBackground.
			if(phoneTv!=null&&lvData!=null&&!lvData.isEmpty()){
				String phone=lvData.get(0).get("VALUE_NAME");
				if(!TextUtils.isEmpty(phone)){
					phoneTv.setText(phone);
				}
			}
		}
		
		
	}

}
