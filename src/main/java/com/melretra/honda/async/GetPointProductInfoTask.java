/*
 * Fetches the points-mall product list (积分商城) for one user and shows it in a
 * ListViewPointProductAdapter. onPreExecute shows a loading dialog over the fragment's activity
 * and puts USER_INFO_NO into the request. doInBackground sends that request through verifySend.
 * onPostExecute dismisses the dialog, then either shows an error or empty toast or loads the
 * parsed rows into the adapter. The fragment must be attached to an activity both when the task
 * starts and when it finishes, because each step calls getActivity.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewPointProductAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.fragment.DfnBaseFragment;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @Description: 获取积分商城商品
 **/
public class GetPointProductInfoTask extends AsyncTask<Void, Void, HashMap> {
	private static final String TAG = "GetPointProductInfoTask";
	private DfnApplication mApplication;
	private DfnBaseFragment mFragment;
	private ListViewPointProductAdapter mAdapter;

	private String userInfoNo;
	private int getDataType;
	/**
	 * Created on first use and reused, so repeated shows only change its text.
	 */
	private FlippingLoadingDialog mLoadingDialog;

	HashMap<String, Object> resultData = new HashMap<String, Object>();
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	ServiceConfigBean serviceConfigBean = null;

	private ArrayList<HashMap<String, String>> mLvData;
	
	
	public GetPointProductInfoTask(DfnApplication mApplication,DfnBaseFragment mFragment, ListViewPointProductAdapter mAdapter,
			ArrayList<HashMap<String, String>> mLvData, String userInfoNo)  {
		this.mApplication = mApplication;
		this.mFragment = mFragment;
		this.mAdapter = mAdapter;
		this.mLvData = mLvData;
		this.userInfoNo = userInfoNo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showLoadingDialog(mFragment.getActivity(), R.string.getloading_data);
		// 融合请求参数
		mapParams.put("USER_INFO_NO", userInfoNo);
		
		
		serviceConfigBean = new ServiceConfigBean("2001", "20010008");
	}


	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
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
		// The dialog is dismissed only when it is showing, so calling this before any show does
		// nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected HashMap<String, Object> doInBackground(Void... arg0) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(mFragment.getActivity(),mApplication);

			resultData = hc.verifySend(mapParams, serviceConfigBean);
		} catch (Exception e) {
			// verifySend never completed, so this return_type 3 goes into the initial empty map.
			resultData.put("return_type", 3);
		}
		return resultData;
	}

	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// The dialog is dismissed before any branch runs, so it closes on success, error and parse
		// failure alike.
		dismissLoadingDialog();
		try {
			// A return_type of 0 means a network error and 3 means a returned-data error; any
			// other value means return_data holds a DataResult.
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {
				UIHelper.showToast(mFragment.getActivity(), R.string.network_error);
			} else if (3 == return_type) {
				UIHelper.showToast(mFragment.getActivity(), R.string.network_returndata_error);
			} else {
				DataResult dataResult = (DataResult) result.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Log.e(TAG, "获取积分商城失败：" + dataResult.toString());
					UIHelper.showToast(mFragment.getActivity(), R.string.network_returndata_error);
				} else {
					// A result of exactly two double-quote characters is an empty JSON string; the
					// empty-data toast is shown and the adapter keeps its current rows.
					if ("\"\"".equals(dataResult.getResult())) {
						UIHelper.showToast(mFragment.getActivity(), R.string.getdata_empty);
					} else {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						// The field is reassigned to a new list; the list passed to the
						// constructor is left unchanged.
						mLvData = mapper.readValue(dataResult.getResult(),
								ArrayList.class);
						Log.e(TAG, "获取积分商城成功：" + dataResult.getResult());
						mAdapter.loadData(mLvData);
					}
				}
			}
		} catch (Exception e) {
			UIHelper.showToast(mFragment.getActivity(), R.string.network_returndata_error);// 数据解析失败！
		}

	}
}
