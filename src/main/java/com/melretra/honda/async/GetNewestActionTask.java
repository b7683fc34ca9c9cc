/*
 * Loads one page of the newest-activity list from the server and shows it in a pull-to-refresh
 * list. A getDataType of 0 replaces the rows, and any other value appends them. onPreExecute
 * builds the request parameters and sets the list mode, and doInBackground sends them through
 * DfnAppHttpClient.verifySend. onPostExecute then turns the returned map's return_type, the
 * DataResult error code and the JSON result into adapter, footer and mode changes. The paging
 * cursor is the static NewestActionInfoActivity.lastId, which every task instance shares: each
 * non-empty page sets it, and the next append load sends it as LAST_ID.
 */
package com.melretra.honda.async;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewNewestActionAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.DfnSherlockActivity;
import com.melretra.honda.ui.NewestActionInfoActivity;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GetNewestActionTask extends AsyncTask<Void, Void, HashMap>{
	private final String TAG = "GetNewestActionTask";
	
	private final DfnSherlockActivity activity;
	private final DfnApplication application;
	/**
	 * 0 means a fresh first-page load that replaces the list; any other value is a load-more that
	 * appends after the cursor. Every branch in onPreExecute and onPostExecute switches on this
	 * value.
	 */
	private final int getDataType;
	
	private final PullToRefreshListView mPullRefreshListView;
	private final View lvNewestAction_footer;
	private final ListViewNewestActionAdapter lvNewestActionAdapter;
	/**
	 * Starts as the caller's list. A successful parse replaces the field with the newly decoded
	 * page, so only the empty first-load case clears the caller's own list.
	 */
	private ArrayList<HashMap<String, Object>> lvNewestActionData;
	
	/**
	 * Pre-filled with an empty map so doInBackground can still record return_type 3 when
	 * verifySend throws before returning a map.
	 */
	HashMap resultData = new HashMap();
	HashMap<String,Object> mapParams = new HashMap<String,Object>();
	ServiceConfigBean serviceConfigBean = null;
	
	public GetNewestActionTask(DfnSherlockActivity activity, DfnApplication application,PullToRefreshListView mPullRefreshListView,View lvNewestAction_footer,ListViewNewestActionAdapter lvNewestActionAdapter,ArrayList<HashMap<String, Object>> lvNewestActionData,int getDataType){
		this.activity=activity;
		this.application=application;
		this.mPullRefreshListView=mPullRefreshListView;
		this.lvNewestAction_footer=lvNewestAction_footer;
		this.lvNewestActionAdapter=lvNewestActionAdapter;
		this.lvNewestActionData=lvNewestActionData;
		this.getDataType=getDataType;
	}
	
	@Override
	protected void onPreExecute() {
		activity.setSupportProgressBarIndeterminateVisibility(true);
		mPullRefreshListView.setRefreshing(true);
		// The login info must not be null, because its VIN is read in both branches below.
		HashMap userinfo = application.getDecryUserLoginInfo();
		if(getDataType==0){
			// A fresh load turns pull-up back on (BOTH) and removes the footer that an earlier
			// end-of-data or error state may have added.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullRefreshListView.getRefreshableView().removeFooterView(lvNewestAction_footer);
			mapParams.put("VIN", userinfo.get("VIN"));
			mapParams.put("PAGE_SIZE", 20);
			mapParams.put("CURRENT_PAGE", 1);
		}
		else{
			mapParams.put("VIN", userinfo.get("VIN"));
			mapParams.put("PAGE_SIZE", 20);
			mapParams.put("CURRENT_PAGE", 1);
			// Both kinds of load ask for page 1 with 20 rows; an append load is paged by LAST_ID
			// instead. For example, after a page whose last row had NEW_ACTION_ID 57, the next
			// append sends LAST_ID 57.
			mapParams.put("LAST_ID", NewestActionInfoActivity.lastId);
		}
		// Service identifiers handed to verifySend together with the parameters.
		serviceConfigBean = new ServiceConfigBean("2001", "20010014");
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		try{
			//构造http客户端
			DfnAppHttpClient hc = new DfnAppHttpClient(activity, application);	
			//发送请求
			resultData = hc.verifySend(mapParams, serviceConfigBean);
		}catch(Exception e){
			e.printStackTrace();
			// Any failure while sending becomes return_type 3, the same code onPostExecute reports
			// as bad returned data.
			resultData.put("return_type", 3);
		}		
		return resultData;
	}
	
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		try{
			activity.setSupportProgressBarIndeterminateVisibility(false);
			// Ends the refresh indicator before any branch, so every outcome, including the early
			// returns and the catch, stops it.
			mPullRefreshListView.onRefreshComplete();
			// Only 0 and 3 are treated as transport failures. Any other return_type falls through
			// to reading return_data, which must then be a DataResult.
			int return_type = StringUtils.toInt(result.get("return_type"));
			if(return_type==0){
				if(getDataType==0){
					// On a first load there are no rows worth keeping, so the whole activity
					// content is swapped for the error layout. An append failure instead shows the
					// message in the footer and switches to PULL_FROM_START, which stops pull-up
					// loading.
					activity.setContentView(R.layout.network_error_layout);
					TextView error_msg = (TextView) activity.findViewById(R.id.error_msg);
					error_msg.setText(R.string.network_error);
				}
				else{
					TextView lvNewestAction_foot_more = (TextView)lvNewestAction_footer.findViewById(R.id.listview_foot_more);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					lvNewestAction_foot_more.setText(R.string.network_error);
					mPullRefreshListView.getRefreshableView().addFooterView(lvNewestAction_footer);
				}
				return;
			}else if(3==return_type){
				if(getDataType==0){
					activity.setContentView(R.layout.network_error_layout);
					TextView error_msg = (TextView) activity.findViewById(R.id.error_msg);
					error_msg.setText(R.string.network_returndata_error);
				}
				else{
					TextView lvNewestAction_foot_more = (TextView)lvNewestAction_footer.findViewById(R.id.listview_foot_more);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					lvNewestAction_foot_more.setText(R.string.network_returndata_error);
					mPullRefreshListView.getRefreshableView().addFooterView(lvNewestAction_footer);
				}
				return;
			}
			// A missing return_data makes the next line throw, and the catch then shows the
			// returned-data error.
			DataResult dataResult = (DataResult) result.get("return_data");
			//判断请求的返回码，如果不是0000即为错误请求。
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e(TAG, "获取最新活动失败：" + dataResult.toString());
				if(getDataType==0){
					activity.setContentView(R.layout.network_error_layout);
					TextView error_msg = (TextView) activity.findViewById(R.id.error_msg);
					error_msg.setText(R.string.getusedcarassessmentinfo_error);
				}
				else{
					TextView lvNewestAction_foot_more = (TextView)lvNewestAction_footer.findViewById(R.id.listview_foot_more);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					lvNewestAction_foot_more.setText(R.string.getusedcarassessmentinfo_error);
					mPullRefreshListView.getRefreshableView().addFooterView(lvNewestAction_footer);
				}
				return;
			}else{
				//返回结果非空时解析活动列表
				if (!"\"\"".equals(dataResult.getResult())  ) {
					ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
					// The result is compared above with a two-character JSON empty-string literal,
					// not an empty Java string. Anything else is decoded as a JSON array whose
					// elements become maps keyed by field names such as NEW_ACTION_ID.
					lvNewestActionData = mapper.readValue(dataResult.getResult(),ArrayList.class);
					Logger.i(TAG, "获取最新活动成功：" + dataResult.getResult());
					if(getDataType==0)
						lvNewestActionAdapter.loadData(lvNewestActionData);
					else
						lvNewestActionAdapter.addNewData(lvNewestActionData);
					// The last row's NEW_ACTION_ID becomes the cursor for the next append load. An
					// empty array has no last row, so get throws after the adapter was already
					// updated, and the catch shows the returned-data error.
					NewestActionInfoActivity.lastId=StringUtils.toInt(lvNewestActionData.get(lvNewestActionData.size()-1).get("NEW_ACTION_ID"));
				}else{
					// An empty result means no rows. A first load empties the list and the footer
					// says there is no data; an append load says everything is loaded. Either way
					// pull-up is turned off and the footer is added.
					TextView lvNewestAction_foot_more = (TextView)lvNewestAction_footer.findViewById(R.id.listview_foot_more);
					if(getDataType==0){
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						lvNewestAction_foot_more.setText(R.string.getdata_empty);
						lvNewestActionData.clear(); 
						if(lvNewestActionAdapter != null)
							lvNewestActionAdapter.loadData(lvNewestActionData);
					}
					else{
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						lvNewestAction_foot_more.setText(R.string.getalldata_end);
					}
					mPullRefreshListView.getRefreshableView().addFooterView(lvNewestAction_footer);
				}
			}
		}catch(Exception e){
			// Parse failures, bad casts and a null result all end here and get the same
			// returned-data message as return_type 3.
			if(getDataType==0){
				activity.setContentView(R.layout.network_error_layout);
				TextView error_msg = (TextView) activity.findViewById(R.id.error_msg);
				error_msg.setText(R.string.network_returndata_error);
			}
			else{
				TextView lvNewestAction_foot_more = (TextView)lvNewestAction_footer.findViewById(R.id.listview_foot_more);
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				lvNewestAction_foot_more.setText(R.string.network_returndata_error);
				mPullRefreshListView.getRefreshableView().addFooterView(lvNewestAction_footer);
			}
		}
		
	}
}
