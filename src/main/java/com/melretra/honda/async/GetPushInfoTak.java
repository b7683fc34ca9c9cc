/*
 * Loads pages of push messages into a pull-to-refresh list. When getDataType is 0, a pull-down
 * refresh replaces the adapter's rows; any other value appends a page and sends LAST_ID from the
 * static PushListFragment.lastId. onPreExecute starts the refresh indicator and builds the request
 * around the stored PUSH_LAST_UPDATED_DATE. onPostExecute stops the indicator, shows status text
 * in the footer and sets the pull mode. It also saves the first row's SYSDATETIME as the next
 * PUSH_LAST_UPDATED_DATE and the last row's CHARGE_STATION_ID as lastId, so each load feeds the
 * request that follows.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewPushAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.DfnBaseFragment;
import com.melretra.honda.fragment.PushListFragment;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/** 
 * @Description: 获取推送消息
 **/
public class GetPushInfoTak extends AsyncTask<Void, Void, HashMap> {
	private static final String TAG = "GetPushInfoTak";
	private DfnApplication mApplication;
	private DfnBaseFragment mFragment;
	private PullToRefreshListView mPullToRefreshListView;
	private View lv_footer;
	private ListViewPushAdapter mAdapter;
	
	
	private String userInfoNo;
	private int getDataType;


	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, Object> resultData = new HashMap<String, Object>();
	private ServiceConfigBean mServiceConfigBean;
	private ArrayList<HashMap<String, String>> mLvData;
	
	/**
	 * Optional extra request entries; they are merged over the defaults in onPreExecute.
	 */
	private HashMap<String, String> data;
	
	public GetPushInfoTak(DfnApplication mApplication,DfnBaseFragment mFragment, PullToRefreshListView mPullToRefreshListView,
			View lv_footer, ListViewPushAdapter mAdapter,
			ArrayList<HashMap<String, String>> mLvData, int getDataType, String userInfoNo)  {
		this.mApplication = mApplication;
		this.mFragment = mFragment;
		this.mPullToRefreshListView = mPullToRefreshListView;
		this.lv_footer = lv_footer;
		this.mAdapter = mAdapter;
		this.mLvData = mLvData;
		this.getDataType = getDataType;
		this.userInfoNo = userInfoNo;
	}

	/**
	 * Has an effect only when called before execute, because the entries are merged in
	 * onPreExecute.
	 */
	public void setRequestData(HashMap<String, String> data){
		this.data = data;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mPullToRefreshListView.setRefreshing(true);
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mFragment.getActivity());
		//融合请求参数
		String last_updated_date = StringUtils.getNoEmpty(dfnappConfig.get("PUSH_LAST_UPDATED_DATE"));
		params.put("LAST_UPDATED_DATE", last_updated_date);
		Log.e(TAG, "last_updated_date===" + last_updated_date);
		// Both modes ask for PAGESIZE 20 and CURRENTPAGE 1. Only load-more adds LAST_ID, so later
		// pages are selected by the last id rather than by the page number.
		if (getDataType == 0) {	// 下拉刷新
			params.put("PAGESIZE", 20);
			params.put("CURRENTPAGE", 1);
			params.put("USER_INFO_NO", userInfoNo);
			params.put("PUSH_MSG_NO", "");
			params.put("MSG_TITLE", "");
		} else {	// 加载新数据
			params.put("PAGESIZE", 20);
			params.put("CURRENTPAGE", 1);
			params.put("LAST_ID", PushListFragment.lastId);
			params.put("USER_INFO_NO", userInfoNo);
			params.put("PUSH_MSG_NO", "");
			params.put("MSG_TITLE", "");
		}
		if(data != null){
			// These entries are merged last and so override the defaults; for example, data
			// holding CURRENTPAGE "2" replaces the 1 put above.
			params.putAll(data);
			
		}
		mServiceConfigBean = new ServiceConfigBean("2001", "20010015");
	}

	/**
	 * 后台任务
	 */
	protected HashMap doInBackground(Void... arg0) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(mFragment.getActivity(),mApplication);

			resultData = hc.verifySend(params, mServiceConfigBean);
		} catch (Exception e) {
			// This return_type 3 goes into the initial empty map, because verifySend did not
			// return.
			resultData.put("return_type", 3);
			Logger.e(TAG, "", e);
		}
		Log.e(TAG, "获取推送消息接口返回值：" + resultData.toString());
		return resultData;
	}

	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		TextView lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);

		mPullToRefreshListView.onRefreshComplete();
		// The footer is removed first so that each branch adds it back at most once; when rows
		// arrive, the footer stays off.
		mPullToRefreshListView.getRefreshableView().removeFooterView(lv_footer);
		try {
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {
				// PULL_FROM_START turns off pull-up loading, so after an error only a pull-down
				// refresh can retry.
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				lv_foot_more.setText(R.string.network_returndata_error);// 加载数据失败！
				mPullToRefreshListView.getRefreshableView().addFooterView(
						lv_footer);
			} else if (3 == return_type) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				lv_foot_more.setText(R.string.network_returndata_error);// 加载数据失败！
				mPullToRefreshListView.getRefreshableView().addFooterView(
						lv_footer);
			} else {
				DataResult dataResult = (DataResult) result.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					lv_foot_more.setText(R.string.network_returndata_error);// 加载数据失败！
					mPullToRefreshListView.getRefreshableView().addFooterView(
							lv_footer);
				} else {
					if ("\"\"".equals(dataResult.getResult())) {
						// A refresh that returns nothing clears the stored date, so the next
						// request sends an empty LAST_UPDATED_DATE. It also reloads the adapter
						// with the list given to the constructor.
						if (getDataType == 0) {
							// 配置文件设置数据为空
							DfnappConfig config = DfnappConfig
									.getAppConfig(mFragment.getActivity());
							Properties push_properties = new Properties();
							push_properties.setProperty(
									"PUSH_LAST_UPDATED_DATE", "");
							config.set(push_properties);

							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							lv_foot_more.setText(R.string.getdata_empty);
							mAdapter.loadData(mLvData);
						} else {
							// A load-more that returns nothing means there are no more pages, so
							// the "all data loaded" text is shown and pull-up stays off.
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							lv_foot_more.setText(R.string.getalldata_end);// 全部数据加载完毕
						}
						mPullToRefreshListView.getRefreshableView().addFooterView(
								lv_footer);
					} else {
						// BOTH turns pull-up back on, so the next page can be requested.
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						mLvData = mapper.readValue(dataResult.getResult(),
								ArrayList.class);
						// 配置文件设置更新存储时间
						DfnappConfig config = DfnappConfig
								.getAppConfig(mFragment.getActivity());
						Properties push_properties = new Properties();
						// The first row's SYSDATETIME becomes the next LAST_UPDATED_DATE. If a row
						// has no SYSDATETIME, toString throws a NullPointerException, the catch
						// below handles it and the toast is shown.
						push_properties.setProperty(
								"PUSH_LAST_UPDATED_DATE", mLvData.get(
										0).get("SYSDATETIME").toString());
						config.set(push_properties);

							if (getDataType == 0) {
								// 如果是下拉刷新，则清除数据重新加载新数据
								mAdapter.loadData(mLvData);
								// The last row's CHARGE_STATION_ID becomes lastId, which the next
								// load-more sends as LAST_ID. For example, a page ending with
								// CHARGE_STATION_ID "57" sets lastId to 57.
								PushListFragment.lastId = StringUtils.toInt(mLvData.get(
										mLvData.size() - 1)
										.get("CHARGE_STATION_ID"));
							} else {
								// 否则添加新数据
								mAdapter.addNewData(mLvData);
								PushListFragment.lastId = StringUtils.toInt(mLvData.get(
										mLvData.size() - 1)
										.get("CHARGE_STATION_ID"));
							}

					}
				}
			}
		} catch (Exception e) {
			UIHelper.showToast(mFragment.getActivity(),
					R.string.network_returndata_error);// 数据解析失败！
		}

	}
}
