/*
 * Fetches the main-page summary for the signed-in user in the background, records which sections
 * carry new items in the application's newMainData map, and keeps the page list both in memory and
 * as JSON on the SD card. doInBackground builds the request from the stored login and last-updated
 * date, sends it and parses the reply. onPostExecute passes the final resultData and
 * lvMainIsTheSame to the registered listener. Errors are logged rather than shown, and the
 * listener decides what to do with the map.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.util.LogUtils;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.util.FileUtil;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.view.MyAdGallery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMainInfoAsyncTask extends AsyncTask<Void, Void, HashMap> {
    private static String TAG=GetMainInfoAsyncTask.class.getSimpleName();
    private Context activity;
    /**
     * Starts empty, then holds the client's reply map, then on success the first element of the
     * parsed list; the listener gets whichever was assigned last.
     */
    private HashMap<String, Object> resultData=new HashMap<String, Object>();
    private HashMap<String, Object> mapParams = new HashMap<String, Object>();
    private DfnApplication application;
    private ServiceConfigBean serviceConfigBean = null;
    private MyAdGallery myAdGallery;
    private ArrayList<HashMap<String, Object>> lvData =new  ArrayList<HashMap<String, Object>>();
    private String[] mris;
    /**
     * Set when the new page list serialises to the same JSON as the file saved last time, telling
     * the listener the list did not change.
     */
    private boolean lvMainIsTheSame=false;
	
    public GetMainInfoAsyncTask(Context activity,DfnApplication application,MyAdGallery myAdGallery){
    	this.activity=activity;
    	this.application=application;
    	this.myAdGallery=myAdGallery;
    }
    
    @Override
    protected HashMap doInBackground(Void... arg0) {
    	// Without a login map or USER_INFO_NO the request is sent with an empty user number.
    	String use_info="";
    	HashMap<String, Object> map = application.getDecryUserLoginInfo();
		if (map != null) {
			Object ob = map.get("USER_INFO_NO");
			if (ob != null) {
				use_info = ob.toString();
			}
		}  	
		mapParams.put("USER_INFO_NO",use_info);  
		
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(this.activity);
		String last_update_date = dfnappConfig.get("MAIN_INFO_LAST_UPDATED_DATE");
		// A null or empty stored date is sent as an empty string.
		if (TextUtils.isEmpty(last_update_date)) {
			last_update_date = "";
		}
		mapParams.put("LAST_UPDATED_DATE", last_update_date);
       
        serviceConfigBean = new ServiceConfigBean("2001", "20010022");
    	 
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
			resultData = hc.openSend(mapParams, serviceConfigBean);
			// 0 and 3 are failure codes from the client and are only logged; any other value means
			// return_data holds a DataResult.
			int return_type = StringUtils.toInt(resultData.get("return_type"));
			if (return_type == 0) {
				LogUtils.e("获取新内容 "+activity.getString(R.string.network_error));
			} else if (3 == return_type) {
				LogUtils.e("获取新内容 "+activity.getString(R.string.network_returndata_error));
			} else {
				// 有返回值
				DataResult dataResult = (DataResult) resultData.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					LogUtils.e("获取新内容 "+activity.getString(R.string.geterror_data));
				} else {
					if (!"\"\"".equals(dataResult.getResult())) {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						Logger.i(TAG, "获取通知成功：" + dataResult.getResult());
						try {
							// The reply is a JSON array whose first element carries the flag keys,
							// LIST and SYSDATETIME. An empty array makes get(0) throw, and since
							// that is not one of the inner catches, the outer catch adds
							// return_type 3.
							lvData = mapper.readValue(dataResult.getResult(),
									ArrayList.class);
							resultData=lvData.get(0);
							ArrayList<HashMap<String, Object>> list=(ArrayList<HashMap<String, Object>>)resultData.get("LIST");
							if(resultData!=null){
								// newMainData is created on first use so setNewMsg can put into
								// it; flags already there are kept.
								if (DfnApplication.getInstance().newMainData == null) {
									DfnApplication.getInstance().newMainData = new HashMap<String, Object>();
								}
								setNewMsg(resultData,"NEWMESAGE");
								setNewMsg(resultData,"DLRINFO");
								setNewMsg(resultData,"ELE_U_MANUAL");
								setNewMsg(resultData,"CAR_FORUM");
								setNewMsg(resultData,"PRUE_ACTIVITIES");
								setNewMsg(resultData,"LIST");
							}

							DfnApplication.getInstance().lvMainPage=list;
							Properties properties = new Properties();
							// The server's SYSDATETIME becomes the LAST_UPDATED_DATE of the next
							// request.
							properties.put("MAIN_INFO_LAST_UPDATED_DATE",resultData.get("SYSDATETIME"));
							dfnappConfig.set(properties);

							// The serialised list is compared with the file read back from the SD
							// card, and the file is rewritten only when they differ; with no LIST,
							// nothing is compared and lvMainIsTheSame stays false.
							String lvMainNew=getArrayList2JsonArray(list);
							if(lvMainNew!=null){
								String path = FileUtil.getSDCardDir() + File.separator +DfnApplication.getInstance().getName() + File.separator;
								path = path + "MAIN_INFO_LAST_FILE";
								String lvDataMainLast=FileUtils.readFileFromSD(new File(path));
								if(lvMainNew.equals(lvDataMainLast)){
									lvMainIsTheSame=true;
								}else {
									FileUtils.saveInfo2File("MAIN_INFO_LAST_FILE",lvMainNew);
								}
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
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception marks the map as a returned-data error for the listener.
			resultData.put("return_type", 3);
		}

		return resultData;
	}
    
    @Override
    protected void onPostExecute(HashMap result) {
    	super.onPostExecute(result);
    	// The listener is optional; without one the result is dropped.
    	if(resultData!=null&&onLvDataRefleshedListener!=null){
    		onLvDataRefleshedListener.onLvDataRefleshed(resultData,lvMainIsTheSame);
    	}
    }

	/**
	 * Only a value whose string form is exactly 1 is copied into newMainData as 1; other values
	 * leave any existing entry untouched.
	 */
	private void setNewMsg(HashMap<String, Object> resultData,String key) {
		Object obNEWMESAGE=resultData.get(key);
		if(obNEWMESAGE!=null){
			String NEWMESAGE=obNEWMESAGE.toString();
			if("1".equals(NEWMESAGE)){
				DfnApplication.getInstance().newMainData.put(key, "1");
			}
		}
	}
	/**
	 * Returns null for a null list, otherwise a JSON array string with one object per map, so two
	 * maps give a two-element array.
	 */
	private String getArrayList2JsonArray(ArrayList<HashMap<String,Object>> list){
		String result=null;
		if(list!=null){
			int size=list.size();
			JSONArray jsonArray=new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONObject jb=CommonUtil.hashMapValueObject2Json(list.get(i));
				jsonArray.put(jb);
			}
			result=jsonArray.toString();
			return result;
		}
		return result;
	}
    
	private OnLvDataRefleshedListener onLvDataRefleshedListener;
	public void setLvDataRefleshedListener(OnLvDataRefleshedListener onLvDataRefleshedListener) {
		this.onLvDataRefleshedListener = onLvDataRefleshedListener;
	}
	/**
	 * Callback receiving the final result map and whether the page list matched the saved copy.
	 */
	public static interface OnLvDataRefleshedListener{
		void onLvDataRefleshed(HashMap<String, Object> resultData,boolean lvMainIsTheSame);
	}
}
