/*
 * Loads one page of notification messages into a pull-to-refresh list, either replacing the rows
 * (getDataType 0) or appending to them. onPreExecute starts the refresh indicator and builds the
 * request from the stored NEWMSG_LAST_UPDATED_DATE, the current user and any extra data from
 * setRequestData. doInBackground only sends it. onPostExecute stops the refresh, resets the
 * footer, then updates the adapter, the pull mode and the stored date. The static
 * NewMessageFragment.lastId is shared with the fragment: each page with rows sets it from its last
 * row, and the next append request sends it as LAST_ID.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewNewMessageAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.DfnBaseFragment;
import com.melretra.honda.fragment.NewMessageFragment;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 获取新通知
 */
public class GetNewMessageTak extends AsyncTask<Void, Void, HashMap> {

	private DfnApplication mApplication;

	private DfnBaseFragment mFragment;

	private static final String TAG = "GetNewMessageTak";

	private PullToRefreshListView mPullToRefreshListView;

	private ListViewNewMessageAdapter mAdapter;

	private ArrayList<HashMap<String, String>> mLvData;

	/**
	 * 0 means refresh and replace the list; any other value means append.
	 */
	private int getDataType;

	private HashMap<String, Object> params = new HashMap<String, Object>();

	private HashMap<String, Object> resultData = new HashMap<String, Object>();

	private ServiceConfigBean mServiceConfigBean;

	private HashMap<String, String> data;

	private View lv_footer;

	/**
	 * Extra request fields, merged over the defaults in onPreExecute, so a key here overrides the
	 * same default key. A null argument keeps the earlier value, and the call only takes effect
	 * before execute.
	 */
	public void setRequestData(HashMap<String, String> data) {
		if (data != null) {
			this.data = data;
		}
	}

	private String userInfoNo;

	public GetNewMessageTak(DfnApplication application,
			DfnBaseFragment mBaseFragment,
			PullToRefreshListView pullToRefreshListView, View mlv_footer,
			ListViewNewMessageAdapter mAdapter,
			ArrayList<HashMap<String, String>> mLvData, int getDataType,
			String userInfoNo) {
		this.mApplication = application;
		this.mFragment = mBaseFragment;
		this.mPullToRefreshListView = pullToRefreshListView;
		this.lv_footer = mlv_footer;
		this.mAdapter = mAdapter;
		this.mLvData = mLvData;
		this.getDataType = getDataType;
		this.userInfoNo = userInfoNo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mPullToRefreshListView.setRefreshing(true);

		DfnappConfig dfnAppConfig = DfnappConfig
				.getAppConfig(mFragment.getActivity());

		String last_updated_date = StringUtils.getNoEmpty(dfnAppConfig
				.get("NEWMSG_LAST_UPDATED_DATE"));

		params.put("LAST_UPDATED_DATE", last_updated_date);

		Log.e(TAG, "last_updated_date===" + last_updated_date);

		String userInfoNo = StringUtils.getNoEmpty(
				UserInfo.getInstance(mFragment.getActivity()).getUserInfoNo());

		// Both modes ask for page 1 with 20 rows; the append request only adds LAST_ID from the
		// previous page's last row.
		if (getDataType == 0) {// 刷新
			params.put("PAGESIZE", 20);
			params.put("CURRENTPAGE", 1);
			params.put("USER_INFO_NO", userInfoNo);
			params.put("MSG_NO", "");
			params.put("MSG_TITLE", "");
		} else {// 加载
			params.put("PAGESIZE", 20);
			params.put("CURRENTPAGE", 1);
			params.put("LAST_ID", NewMessageFragment.lastId);
			params.put("USER_INFO_NO", userInfoNo);
			params.put("MSG_NO", "");
			params.put("MSG_TITLE", "");
		}

		if (data != null) {
			params.putAll(data);
		}
		mServiceConfigBean = new ServiceConfigBean("2001", "20010014");
	}

	@Override
	protected HashMap doInBackground(Void... arg0) {
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(mFragment.getActivity(),
					mApplication);
			// When an exception occurs, resultData keeps its initial empty map, with return_type 3
			// added.
			resultData = hc.openSend(params, mServiceConfigBean);
		} catch (Exception e) {
			resultData.put("return_type", 3);
			Logger.e(TAG, "", e);
		}

		Log.e(TAG, "获取最新消息接口返回值：" + resultData.toString());
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);

		TextView lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);

		// The footer is removed up front and added back only on the error and empty paths, so a
		// page with rows leaves the list without it.
		mPullToRefreshListView.onRefreshComplete();

		mPullToRefreshListView.getRefreshableView()
				.removeFooterView(lv_footer);

		try {
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {

				// Error paths allow pulling only from the start, so a refresh can be retried but
				// no more can be loaded.
				mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				lv_foot_more.setText(R.string.network_returndata_error);
				mPullToRefreshListView.getRefreshableView().addFooterView(
						lv_footer);
			} else if (3 == return_type) {

				mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				lv_foot_more.setText(R.string.network_returndata_error);
				mPullToRefreshListView.getRefreshableView().addFooterView(
						lv_footer);
			} else {
				// 有返回值
				DataResult dataResult = (DataResult) result.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {// 获取失败
					Log.e(TAG, "获取最新消息失败：" + dataResult.toString());

					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
					lv_foot_more.setText(R.string.network_returndata_error);
					mPullToRefreshListView.getRefreshableView().addFooterView(
							lv_footer);

				} else {
					// A result that is just a pair of double quotes means no rows.
					if (!"\"\"".equals(dataResult.getResult())) {

						// With rows present both pull directions are enabled, allowing a further
						// append.
						mPullToRefreshListView.setMode(Mode.BOTH);

						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						mLvData = mapper.readValue(dataResult.getResult(),
								ArrayList.class);
						Log.e(TAG, "获取最新消息成功：" + dataResult.getResult());

						// 缓存最近更新日期
						DfnappConfig config = DfnappConfig
								.getAppConfig(mFragment.getActivity());
						Properties push_properties = new Properties();
						// The first row's SYSDATETIME is stored for the next request; an empty
						// array would make get(0) throw and end in the catch toast.
						push_properties.setProperty("NEWMSG_LAST_UPDATED_DATE",
								mLvData.get(0).get("SYSDATETIME").toString());
						config.set(push_properties);

						if (getDataType == 0) {// 刷新
							mAdapter.loadData(mLvData);
							// lastId comes from the last row's CHARGE_STATION_ID; for example, a
							// page ending with value 57 makes the next append send LAST_ID 57.
							NewMessageFragment.lastId = StringUtils
									.toInt(mLvData.get(mLvData.size() - 1).get(
											"CHARGE_STATION_ID"));
						} else {// 加载更多
							mAdapter.addNewData(mLvData);
							NewMessageFragment.lastId = StringUtils
									.toInt(mLvData.get(mLvData.size() - 1).get(
											"CHARGE_STATION_ID"));
						}
					} else {

						// On refresh, an empty reply clears the stored date so the next request
						// sends an empty LAST_UPDATED_DATE. The adapter is then reloaded with
						// mLvData, which on this path is still the list passed to the constructor.
						if (getDataType == 0) {
							// 没有数据,将LAST_UPDATED_DATE初始化
							DfnappConfig config = DfnappConfig
									.getAppConfig(mFragment.getActivity());
							Properties push_properties = new Properties();
							push_properties.setProperty(
									"NEWMSG_LAST_UPDATED_DATE", "");
							config.set(push_properties);

							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
							lv_foot_more.setText(R.string.getdata_empty);
							mAdapter.loadData(mLvData);
						} else {
							// On append, an empty reply just marks the end of the data and keeps
							// the rows already shown.
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
							lv_foot_more.setText(R.string.getalldata_end);
						}
						mPullToRefreshListView.getRefreshableView()
								.addFooterView(lv_footer);
					}
				}
			}
		} catch (Exception e) {
			// Parse or cast failures, such as a missing DataResult, show the returned-data toast,
			// and the footer removed above is not added back.
			UIHelper.showToast(mFragment.getActivity(),
					R.string.network_returndata_error);
		}
	}
}
