/*
 * Loads the dealer list for one city and prefers the local dealer table kept by DlrDownloadHelper.
 * Service 2001/20010009 is only called when that table is empty. onPreExecute chooses the
 * LAST_UPDATED_DATE parameter from app config. On the first download it stores the current time as
 * DLR_LAST_UPDATED_DATE and sends an empty stamp. Later runs send the stored stamp. doInBackground
 * either sends the request (getdata_type 1) or queries the table by city code (getdata_type 0).
 * onPostExecute writes a good server list into the table through initDlrRecord, and then loads
 * whichever list it holds into the adapter.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewDlrAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.DlrDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 异步获取特约店信息
 *
 */
public class GetDlrTask extends AsyncTask<Void, Void, HashMap>{
	private final String TAG = "GetDlrTask";
	private final DfnApplication application ;
	HashMap resultData = new HashMap();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;

	private final Context activity;
	/**
	 * Starts as the caller's list. It is replaced by the table query or the parsed server reply,
	 * and is loaded into the adapter only when it is non-null.
	 */
	private ArrayList<HashMap<String, String>> lvData;
	private final PullToRefreshListView mPullRefreshListView;
	private final ListViewDlrAdapter lvDlrAdapter;
	private DlrDownloadHelper dlrDownloadHelper ;
	/**
	 * Defaults to an empty string when the constructor gets a null city code, so CITY_CODE is
	 * never null in the request.
	 */
	private String city_code = "";
	
	public GetDlrTask(Context activity, DfnApplication application,
			PullToRefreshListView mPullRefreshListView,ListViewDlrAdapter lvDlrAdapter,ArrayList<HashMap<String, String>> lvData,String city_Code) {
		this.activity  = activity;
		this.application = application;
		this.mPullRefreshListView = mPullRefreshListView;
		this.lvDlrAdapter = lvDlrAdapter;
		this.lvData = lvData;
		if(city_Code != null)
		{
			city_code = city_Code;
		}
	}

	@Override
	protected void onPreExecute() {
		
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		// The helper is created here and used again in doInBackground and onPostExecute, so this
		// task must run through its normal lifecycle order.
		dlrDownloadHelper = new DlrDownloadHelper(activity);
		//首次下载特约店信息
		if(dlrDownloadHelper.isFirstDownLoad()){
			Properties pvapp_foursdownload_properties = new Properties();
			// The stamp is saved before the request is sent, so it holds the start time of the
			// first download whether or not that download succeeds.
			pvapp_foursdownload_properties.setProperty("DLR_LAST_UPDATED_DATE", StringUtils.dateToString(new Date()));
			dfnappConfig.set(pvapp_foursdownload_properties);
			mapParams.put("LAST_UPDATED_DATE", "");
		}else{
			//非首次下载特约店信息，需根据时间戳获取更新的特约店信息
			String last_updated_date = dfnappConfig.get("DLR_LAST_UPDATED_DATE");
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		if(mPullRefreshListView != null){
			// The pull-to-refresh list is switched to DISABLED mode when this task starts.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		mapParams.put("USER_INFO_NO", "");
		mapParams.put("ESP_SHOP_NO", "");
		mapParams.put("ESP_SHOP_NAME", "");
		mapParams.put("CITY_CODE", city_code);
		serviceConfigBean = new ServiceConfigBean("2001", "20010009");
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		// Only an empty table triggers a network call. A filled table answers directly, even when
		// the server has newer data.
		if(dlrDownloadHelper.isTableEmpty()){//表为空，此时需要联网获取数据
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);
				 resultData = hc.openSend(mapParams,serviceConfigBean);
			}catch(Exception e){
				e.printStackTrace();
				resultData.put("return_type", 3);
			}
			// getdata_type 1 is set after the try, so a failed send also reaches the return_type
			// checks in onPostExecute.
			resultData.put("getdata_type", 1);
		}else{
			resultData.put("getdata_type", 0);
			// The table is queried by city code, the rows are also stored under "city_list", and
			// the helper is closed once the read is done.
			lvData = dlrDownloadHelper.getDlrByCityCode(city_code);
			resultData.put("city_list", lvData);
			dlrDownloadHelper.close();
			
		}
		return resultData;
	}
	
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// getdata_type is set on every path of doInBackground, so it is present here.
		if(Integer.parseInt(result.get("getdata_type").toString()) == 1){
			try{
				int return_type = StringUtils.toInt(result.get("return_type"));
				if(return_type == 0){
					UIHelper.showToast(activity,R.string.network_error);//联网失败
				}else if(3==return_type){
					UIHelper.showToast(activity,R.string.network_returndata_error);//联网后返回数据异常
				}else{
					DataResult dataResult = (DataResult)result.get("return_data");
					if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						// The parsed server list replaces lvData and is written to the local
						// table, so later runs read from the table instead of the network.
						lvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
						Logger.e(TAG,"获取特约店成功："+dataResult.toString());
						dlrDownloadHelper.initDlrRecord(lvData);
						dlrDownloadHelper.close();
					}else{
						Logger.e(TAG,"获取特约店失败："+dataResult.toString());
						UIHelper.showToast(activity,R.string.getdlr_error);//"获取特约店信息失败！"
						
					}
				}
			}catch(Exception e){
				Logger.e(TAG,"获取特约店异常："+e.toString());
				UIHelper.showToast(activity,R.string.network_returndata_error);
				dlrDownloadHelper.close();
				// The finally block still runs after this return, so the adapter gets lvData if it
				// is non-null; that may be the caller's original list.
				return;
			}finally{
				if(lvDlrAdapter != null&&lvData!=null)
				{
					lvDlrAdapter.loadData(lvData);
				}
			}
		}else{
			if(lvDlrAdapter != null&&lvData!=null)
			{
				//将经销店信息显示到列表上
				lvDlrAdapter.loadData(lvData);
			}
		}
	}

}
