/*
 * Loads a user's gift exchange history from service 2001/20010020 through verifySend and shows it
 * in a ListViewExchangeHistoryAdapter. The fragment's activity is the context for the loading
 * dialog, the HTTP client and every toast. onPreExecute shows the dialog and builds the request
 * with USER_INFO_NO. doInBackground sends it, and onPostExecute closes the dialog and checks
 * return_type and the error code. A good reply's JSON array is parsed into a list of maps and
 * passed to loadData. An empty result shows getdata_empty, and other failures show
 * network_returndata_error.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewExchangeHistoryAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.fragment.DfnBaseFragment;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GetExchangeHistoryInfoTask extends
		AsyncTask<Void, Void, HashMap> {

	private static final String TAG = "GetPointProductInfoTask";
	HashMap<String,Object> resultData = new HashMap<String,Object>();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;
	private FlippingLoadingDialog mLoadingDialog;
	private DfnApplication mApplication;
	private DfnBaseFragment mFragment;
	private ListViewExchangeHistoryAdapter mAdapter;
	/**
	 * Replaced by the parsed reply before it reaches the adapter.
	 */
	private ArrayList<HashMap<String,String>> mLvData;
	private String userInfoNo;
	
	public GetExchangeHistoryInfoTask(DfnApplication mApplication,DfnBaseFragment mFragment,
			ListViewExchangeHistoryAdapter mAdapter,ArrayList<HashMap<String,String>> mLvData,
			String userInfoNo){
		this.mApplication=mApplication;
		this.mFragment=mFragment;
		this.mAdapter=mAdapter;
		this.mLvData=mLvData;
		this.userInfoNo=userInfoNo;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// mFragment.getActivity() must be non-null here, since it is used to read the string and
		// build the dialog.
		showLoadingDialog(mFragment.getActivity(), R.string.getloading_data);
		mapParams.put("USER_INFO_NO", userInfoNo);
		serviceConfigBean = new ServiceConfigBean("2001",
                "20010020");
	}
	private void showLoadingDialog(Context context, int res) {
		String text = context.getString(res);
		showLoadingDialog(context, text);
	}

	private void showLoadingDialog(Context context, String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(context, text);
		}
		mLoadingDialog.setText(text);
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	@Override
	protected HashMap<String,Object> doInBackground(Void... arg0) {
		 try {
			 DfnAppHttpClient hc = new DfnAppHttpClient(mFragment.getActivity(), mApplication);
             resultData = hc.verifySend(mapParams,serviceConfigBean);
		 }catch(Exception e){
			 // A failed send leaves only return_type 3 in the initial map, which onPostExecute
			 // turns into the bad-data toast.
			 resultData.put("return_type", 3);
		 }
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		try{
			int return_type = StringUtils.toInt(result.get("return_type"));
			if(return_type == 0){
				// return_type 0 shows the network_error toast.
				UIHelper.showToast(mFragment.getActivity(),R.string.network_error);//联网失败
			}else if(3==return_type){
				UIHelper.showToast(mFragment.getActivity(),R.string.network_returndata_error);//联网后返回数据异常
			}else{
				DataResult dataResult = (DataResult)result.get("return_data");
				if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) { 
					// A result equal to the JSON empty string "" means there is no history, so the
					// empty-data toast is shown and the adapter is left unchanged.
					if(!"\"\"".equals(dataResult.getResult())){
					ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
					mLvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
					Log.e(TAG,"获取兑换历史成功："+dataResult.getResult());
					// loadData receives the untyped list whose JSON objects Jackson has read as
					// maps.
					mAdapter.loadData(mLvData);
				}else{
					UIHelper.showToast(mFragment.getActivity(),R.string.getdata_empty);
				}
				}else{
					Log.e(TAG,"获取兑换历史失败："+dataResult.toString());
					UIHelper.showToast(mFragment.getActivity(),R.string.network_returndata_error);
				}
			}
		}catch(Exception e){
			// Any exception while reading the reply, casting it or parsing the JSON ends here with
			// the same bad-data toast, and the adapter is left unchanged.
			UIHelper.showToast(mFragment.getActivity(),R.string.network_returndata_error);
		}
	}

}
