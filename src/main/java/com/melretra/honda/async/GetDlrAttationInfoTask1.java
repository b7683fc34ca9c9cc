/*
 * Fetches the logged-in user's followed dealer list from service 2001/20010024 on a background
 * thread while a flipping loading dialog is shown. The constructor reads USER_INFO_NO from the
 * application's decrypted login info. onPreExecute builds the request, and doInBackground sends
 * it; if the send throws, the list is read from the local copy through Utils.getAttationInfoFromSD
 * and the result is marked getdata_type 0. On a good reply, onPostExecute parses the JSON array
 * and saves it to a file named from the user id plus "_attation". Both of its branches then bind
 * the adapter to the list view and hand the list to setAttationDLR.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.AbstactSetAttationedInfoBaseAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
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

/**
 * 获取关注经销店异步任务
 */
public class GetDlrAttationInfoTask1 extends AsyncTask<Void, Void, HashMap>{
	private final String TAG = "GetDlrAttationInfoTask";
	private final DfnApplication application ;
	private final AbstactSetAttationedInfoBaseAdapter lvDlrAdapter;
	private ListView listView;
	/**
	 * User number sent to the server and used as the cache file prefix; it becomes an empty string
	 * when there is no login info or it has no USER_INFO_NO entry.
	 */
	private String use_id;
	/**
	 * Followed dealers handed to the adapter. It is filled either from the SD cache in
	 * doInBackground or by parsing the reply in onPostExecute, and stays null if neither happens.
	 */
	private ArrayList<HashMap<String, String>> lvAttationData;
	private ArrayList<HashMap<String, String>> lvData;
	private FlippingLoadingDialog flippingLoadingDialog;
	/**
	 * Replaced by the map openSend returns; it keeps this initial empty map only when openSend
	 * throws.
	 */
	HashMap resultData = new HashMap();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;
	private final Context activity;

	public GetDlrAttationInfoTask1(Context activity, DfnApplication application,AbstactSetAttationedInfoBaseAdapter lvDlrAdapter,ListView listView) {
		this.activity  = activity;
		this.application = application;
		this.lvDlrAdapter = lvDlrAdapter;
		this.listView = listView;
		HashMap<String, Object> map = application.getDecryUserLoginInfo();
		if(map != null){
			Object ob = map.get("USER_INFO_NO");
			if(ob != null){
				use_id = ob.toString();
			}else{
				use_id = "";
			}
		}else{
			use_id = "";
		}
		flippingLoadingDialog = new FlippingLoadingDialog(activity, "正在加载关注特约店信息...");
		
	}
	@Override
	protected void onPreExecute() {
		flippingLoadingDialog.show();
		String city_code = "";
		mapParams.put("USER_INFO_NO", use_id);
		// city_code is a local empty string, so LAST_UPDATED_DATE is always sent empty and the
		// server is asked for the full list.
		mapParams.put("LAST_UPDATED_DATE", city_code);
		serviceConfigBean = new ServiceConfigBean("2001", "20010024");
		super.onPreExecute();
	}
	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			 resultData = hc.openSend(mapParams,serviceConfigBean);
			resultData.put("getdata_type", 1);
		}catch(Exception e){
			e.printStackTrace();
			resultData.put("return_type", 3);
			// The cached list is loaded here so onPostExecute can show it without a network reply;
			// getdata_type 0 makes onPostExecute skip the return_type checks.
			lvAttationData = Utils.getAttationInfoFromSD(use_id);
			resultData.put("getdata_type", 0);
		}
		return resultData;
	}
	
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		if(flippingLoadingDialog != null){
			flippingLoadingDialog.dismiss();
		}
		// getdata_type 1 means a network reply came back, and 0 means the cache fallback above was
		// used.
		if(StringUtils.toInt(result.get("getdata_type")) == 1){
			try{
				// return_type 0 is a connection failure and 3 is bad returned data; any other
				// value means return_data holds the DataResult.
				int return_type = StringUtils.toInt(result.get("return_type"));
				if(return_type == 0){
					UIHelper.showToast(activity,R.string.network_error);//联网失败
				}else if(3==return_type){
					UIHelper.showToast(activity,R.string.network_returndata_error);//联网后返回数据异常
				}else{
					DataResult dataResult = (DataResult)result.get("return_data");
					if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						// A result equal to the two-character JSON empty string "" means the user
						// follows nothing, so the cache file is overwritten with empty content
						// instead.
						if(!"\"\"".equals(dataResult.getResult())){
							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							// Jackson reads each JSON object of the untyped ArrayList target as a
							// map, which matches the list-of-maps field.
							lvAttationData = mapper.readValue(dataResult.getResult(), ArrayList.class);
							Logger.i(TAG,"获取特约店关注信息成功："+dataResult.getResult());
							if(lvAttationData != null){
								int size = lvAttationData.size();
								JSONArray jsonArray = new JSONArray();
								// Each map is turned back into a JSONObject so the saved file
								// holds one JSON array text that the SD fallback can read later.
								for(int i = 0 ; i < size ; i++){
									JSONObject jb = CommonUtil.hashMap2Json(lvAttationData.get(i));
									jsonArray.put(jb);
								}
								FileUtils.saveInfo2File(use_id+"_attation", jsonArray.toString());
							}
						}else{
							FileUtils.saveInfo2File(use_id+"_attation", "");
						}
						
					}else {
						UIHelper.showToast(activity,R.string.getdlrinfo_error);//"获取特约店信息失败！" 
					}
				}
			}catch(Exception e){
				UIHelper.showToast(activity,R.string.getdlrinfo_error);
			}finally{
				// The finally block binds the adapter even after an error toast or a parse
				// exception, so the list view is refreshed with whatever lvAttationData holds.
				setAdapter();
				lvDlrAdapter.setAttationDLR(lvAttationData);
			}
		}else{
			setAdapter();
			lvDlrAdapter.setAttationDLR(lvAttationData);
		}
	}
	
	private void setAdapter(){
		if(listView != null && lvDlrAdapter != null){
			listView.setAdapter(lvDlrAdapter);
		}
	}
	
}
