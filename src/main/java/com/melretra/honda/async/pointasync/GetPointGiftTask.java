/*
 * Loads one page of the points gift grid, either as a fresh first page or as a further page after
 * the last item already shown. The caller passes the grid, its footer view, the adapter and a
 * getDataType flag, and setRequestData may add query fields before execute. onPreExecute starts
 * the refresh indicator and builds paging params, and doInBackground sends them through
 * DfnAppHttpClient.openSend. onPostExecute fills the adapter, updates the footer text and switches
 * the pull mode. The id of the last loaded item is kept in the static
 * PointGiftListActivity.lastId, which first-load and load-more tasks share.
 */
package com.melretra.honda.async.pointasync;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.pointadapter.ListViewPointGiftAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.ui.point.PointGiftListActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Title: GetPointGiftTask(获取礼品列表类)
 * </p>
 * <p>
 * Description: 礼品列表
 * </p>
 * 
 */
public class GetPointGiftTask extends AsyncTask<Void, Void, HashMap> {

	/**
	 * Log tag
	 */
	private static final String TAG = GetPointGiftTask.class.getSimpleName();

	/**
	 * 页面加载Activity
	 */
	private DfnBaseFragmentActivity mFragment;
	/**
	 *  列表Adapter
	 */
	private ListViewPointGiftAdapter mAdapter;

	/**
	 * 上拉刷新GridView
	 */
	private PullToRefreshGridView mPullToRefreshListView;

	/**
	 * 请求接口对象类
	 */
	private ServiceConfigBean mServiceConfigBean;
	
	/**
	 * The footer view must contain listview_foot_more, whose text reports the empty, end-of-data
	 * and error states.
	 */
	private View lv_footer;
	private ArrayList<HashMap<String, String>> mLvData;
	private HashMap<String, String> queryData;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, Object> resultData = new HashMap<String, Object>();
	/**
	 * The page size is fixed at 10 for both kinds of load.
	 */
	private int PAGE_SIZE = 10;

	private DfnApplication mApplication;
	
	/**
	 * A value of 0 requests a first page that replaces the adapter data; any other value requests
	 * the page after PointGiftListActivity.lastId and appends it.
	 */
	private int getDataType;

	/**
	 * 参数初始化
	 * 
	 * @param mFragment
	 * @param mPullToRefreshListView
	 * @param lv_footer
	 * @param mAdapter
	 * @param mLvData
	 * @param getDataType
	 */
	public GetPointGiftTask(DfnBaseFragmentActivity mFragment,
			PullToRefreshGridView mPullToRefreshListView, View lv_footer,
			ListViewPointGiftAdapter mAdapter, ArrayList<HashMap<String, String>> mLvData,int getDataType) {
		mApplication = DfnApplication.getInstance();
		this.mFragment = mFragment;
		this.mPullToRefreshListView = mPullToRefreshListView;
		this.lv_footer = lv_footer;
		this.mAdapter = mAdapter;
		this.mLvData = mLvData;
		this.getDataType = getDataType;
	}

	/**
	 * A null argument keeps any earlier query instead of clearing it; this must be called before
	 * execute, because onPreExecute merges the query into params.
	 */
	public void setRequestData(HashMap<String, String> data) {
		if (data != null) {
			this.queryData = data;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 开始初始化加载
		mPullToRefreshListView.setRefreshing(true);

		// Both kinds of load ask for page 1; later loads page forward through LAST_ID, the id
		// saved from the previous result.
		if (getDataType == 0) {
			params.put("PAGESIZE", PAGE_SIZE);
			params.put("CURRENTPAGE", 1);
		}else{
			params.put("PAGESIZE", PAGE_SIZE);
			params.put("CURRENTPAGE", 1);
			params.put("LAST_ID", PointGiftListActivity.lastId);
		}
		
		// Query fields are added after the paging keys, so a query holding PAGESIZE, CURRENTPAGE
		// or LAST_ID overrides them.
		if (queryData != null) {
			params.putAll(queryData);
		}
		mServiceConfigBean = new ServiceConfigBean("2001", "20010030");
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try {
			// 新建Http请求
			DfnAppHttpClient hc = new DfnAppHttpClient(mFragment, mApplication);
			// this.params is the field; the varargs parameter shadows the name.
			resultData = hc.openSend(this.params, mServiceConfigBean);
		} catch (Exception e) {
			resultData.put("return_type", 3); // 接口调用失败
			Logger.e(TAG, "", e);
		}
		Log.e(TAG, "获取礼品列表接口返回值：" + resultData.toString());
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		TextView lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		// This is called before the result is examined, so the refresh indicator stops on every
		// path.
		mPullToRefreshListView.onRefreshComplete();
		try {
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0) {// 返回数据有误
				// Restricting pulls to the start disables load-more until a later success sets
				// BOTH again.
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				lv_foot_more.setText(R.string.network_returndata_error);
				UIHelper.showToast(mFragment, R.string.network_returndata_error);
			} else if (3 == return_type) {// 接口调用失败
				// Unlike return_type 0, a failed call only updates the footer and shows no toast.
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				lv_foot_more.setText(R.string.network_returndata_error);
			} else {// 请求成功
				DataResult dataResult = (DataResult) result.get("return_data");
				if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {// 返回是否成功
					if (!"\"\"".equals(dataResult.getResult())) {// 返回结果不为空
						// BOTH lets the user pull from the end to start a load-more task.
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						mLvData = mapper.readValue(dataResult.getResult(),
								ArrayList.class);

						Log.e(TAG, "获取礼品列表成功：" + dataResult.getResult());

						// In both branches the last row's KEY_ID is saved as
						// PointGiftListActivity.lastId. For example, if the last row has KEY_ID
						// "57", the next load-more request sends LAST_ID 57. An empty parsed list
						// makes that lookup throw, and the catch turns the exception into an error
						// toast.
						if (getDataType == 0) {
							mAdapter.loadData(mLvData);
							// 获取最后一条数据的id
							int lastId = StringUtils.toInt(mLvData.get(
									mLvData.size() - 1).get("KEY_ID"));
							PointGiftListActivity.lastId = lastId;
						}else{
							mAdapter.addNewData(mLvData);
							// 获取最后一条数据的id
							int lastId = StringUtils.toInt(mLvData.get(
									mLvData.size() - 1).get("KEY_ID"));
							PointGiftListActivity.lastId = lastId;
						}
					} else {
						// With an empty result, a first load gives the adapter the list passed to
						// the constructor and shows the empty-data text; a load-more shows the
						// end-of-data text and leaves the current rows in place.
						if (getDataType == 0) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							lv_foot_more.setText(R.string.getdata_empty);
							mAdapter.loadData(mLvData);
						} else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							lv_foot_more.setText(R.string.getalldata_end);
						}
					}
				} else {
					Log.e(TAG, "获取礼品列表失败：" + dataResult.toString());
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					lv_foot_more.setText(R.string.network_returndata_error);
				}

			}
		} catch (Exception e) {
			// Exceptions here, including those from an empty list or a missing return_data, show a
			// toast but leave the pull mode and footer text as they were.
			UIHelper.showToast(mFragment, R.string.network_returndata_error);
		}
	}
}
