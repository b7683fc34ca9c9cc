/*
 * Fetches a page of the current user's point shopping cart off the UI thread and shows it in a
 * pull-to-refresh list. onPreExecute builds paging keys, the user's EMPLOYEE_ID and any query
 * given to setRequestData. doInBackground sends them with the service codes in mServiceConfigBean.
 * onPostExecute reads return_type and the DataResult to fill or extend the adapter and set the
 * footer and pull mode. The paging cursor is the static PointGiftListActivity.lastId: this task
 * reads it for load more and writes it after every non-empty load.
 */
package com.melretra.honda.async.pointasync;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.pointadapter.ListViewPointShoppingCartAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.ui.point.PointGiftListActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取购物车列表数据异步任务类
 *
 */
public class GetPointShoppingCartTask extends AsyncTask<Void, Void, HashMap> {

    private static final String TAG = GetPointShoppingCartTask.class.getSimpleName();

    private HashMap<String, Object> params = new HashMap<String, Object>();

    // 返回参数
    private HashMap<String, Object> resultData = new HashMap<String, Object>();

    // 分页参数
    private int PAGE_SIZE = 10;

    private DfnApplication mApplication = DfnApplication.getInstance();

    private DfnBaseFragmentActivity mFragment;

    private PullToRefreshListView mPullToRefreshListView;

    private View lv_footer;

    private ListViewPointShoppingCartAdapter mAdapter;

    /**
     * Starts as the caller's list; a successful parse replaces this reference, so new rows go to
     * the adapter and not to the caller's list.
     */
    private ArrayList<HashMap<String, String>> mLvData;

    /**
     * 0 replaces the adapter contents; any other value sends LAST_ID and appends.
     */
    private int getDataType;

    /**
     * Header check box, ticked on every first load (getDataType 0) that gets a "0000" reply,
     * whether or not rows came back.
     */
    private CheckBox header_layout_rightview_cb;

    /**
     * Optional extra fields, merged last in onPreExecute.
     */
    private HashMap<String, String> queryData;

    private ServiceConfigBean mServiceConfigBean;

    /**
     * Only stores the views and the mode; setRequestData must be called before execute() for its
     * fields to be sent.
     */
    public GetPointShoppingCartTask(DfnBaseFragmentActivity fragment, PullToRefreshListView pullToRefreshListView,
                                           View loadMoreView, ListViewPointShoppingCartAdapter adapter, ArrayList<HashMap<String, String>> lvData,
                                           int allResult_State, CheckBox header_layout_rightview_cb) {
        super();
        this.mFragment = fragment;
        this.mPullToRefreshListView = pullToRefreshListView;
        this.lv_footer = loadMoreView;
        this.mAdapter = adapter;
        this.mLvData = lvData;
        this.getDataType = allResult_State;
        this.header_layout_rightview_cb = header_layout_rightview_cb;

    }

    /**
     * 设置请求参数
     */
    public void setRequestData(HashMap<String, String> querydata) {
        // A null argument keeps any earlier query instead of clearing it.
        if (querydata != null) {
            this.queryData = querydata;
        }
    }

    /**
     * 在UI线程 开始执行  onPreExecute()方法
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mPullToRefreshListView.setRefreshing(true);
        // Page 1 is always requested; load more differs only by LAST_ID, so if the shown rows
        // ended with KEY_ID 57 the request carries LAST_ID 57.
        if (getDataType == 0) {
            params.put("PAGESIZE", PAGE_SIZE);
            params.put("CURRENTPAGE", 1);
        } else {
            params.put("PAGESIZE", PAGE_SIZE);
            params.put("CURRENTPAGE", 1);
            params.put("LAST_ID", PointGiftListActivity.lastId);
        }
        // The current user's KEY_ID goes in as EMPLOYEE_ID; it is added before queryData, so a
        // query key of the same name replaces it.
        params.put("EMPLOYEE_ID", PointUserInfo.getInstance(mFragment).getKEY_ID());

        if (queryData != null) {
            params.putAll(queryData);
        }
        // Service codes that DfnAppHttpClient sends with this request, read later by
        // doInBackground.
        mServiceConfigBean = new ServiceConfigBean("2001", "20010033");
    }

    /**
     * 后台线程  执行 doInBackground()方法
     */
    @Override
    protected HashMap doInBackground(Void... params) {
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(mFragment, mApplication);
            // On success the client's returned map replaces resultData as a whole.
            resultData = hc.openSend(this.params, mServiceConfigBean);
        } catch (Exception e1) {
            // On any exception the initial empty map is kept and tagged with return_type 3, so
            // onPostExecute takes an error branch.
            resultData.put("return_type", 3);
            Logger.e(TAG, "", e1);
        }
        Log.e(TAG, "获取购物车列表接口返回值：" + resultData.toString());
        return resultData;
    }

    /**
     * UI线程  结束  执行onPostExecute()方法
     */
    @Override
    protected void onPostExecute(HashMap resultData) {
        super.onPostExecute(resultData);

        final TextView lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        // 取消刷新状态
        mPullToRefreshListView.onRefreshComplete();
        // The footer is detached first so the return_type 0 branch can re-add it without attaching
        // it twice.
        mPullToRefreshListView.getRefreshableView().removeFooterView(lv_footer);
        try {
            // return_type 0 and 3 both count as failure; any other value means return_data holds a
            // DataResult.
            int return_type = StringUtils.toInt(resultData.get("return_type"));
            if (return_type == 0) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                lv_foot_more.setText(R.string.network_returndata_error);
                mPullToRefreshListView.getRefreshableView().addFooterView(lv_footer);
            } else if (3 == return_type) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                lv_foot_more.setText(R.string.network_returndata_error);
            } else {
                DataResult dataResult = (DataResult) resultData.get("return_data");
                // Only the error code is checked here, so any reply matching "0000" (case ignored)
                // goes straight on to the result.
                if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // A result equal to the quoted empty-string text counts as an empty cart;
                    // anything else is parsed as a JSON array of row maps.
                    if (!("\"\"").equals(dataResult.getResult())) {//判断状态
                        // BOTH turns pull-up load more back on; the failure branches set
                        // PULL_FROM_START to turn it off.
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

                        ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                        mLvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
                        Log.e(TAG, "获取购物车列表成功：" + dataResult.getResult());
                        if (getDataType == 0) {
                            header_layout_rightview_cb.setChecked(true);
                            mAdapter.loadData(mLvData);

                            // The last row's KEY_ID becomes the cursor for the next load; an empty
                            // array gives index -1, which throws and ends in the catch toast.
                            int lastId = StringUtils.toInt(mLvData.get(mLvData.size() - 1)
                                    .get("KEY_ID"));
                            PointGiftListActivity.lastId = lastId;
                        } else {
                            // Appends rather than replaces, so rows already shown stay.
                            mAdapter.addNewData(mLvData);
                            int lastId = StringUtils.toInt(mLvData.get(mLvData.size() - 1)
                                    .get("KEY_ID"));
                            PointGiftListActivity.lastId = lastId;
                        }
                    } else { //没有数据执行
                        // On a first load the adapter is reloaded with the current list and the
                        // footer shows the empty message; on load more only the end-of-list
                        // message is set.
                        if (getDataType == 0) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            lv_foot_more.setText(com.melretra.honda.db.R.string.getdata_empty);
                            header_layout_rightview_cb.setChecked(true);
                            mAdapter.loadData(mLvData);
                        } else {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            lv_foot_more.setText(R.string.getalldata_end);
                        }
                    }

                } else {
                    Log.e(TAG, "获取购物车列表失败：" + dataResult.toString());

                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    lv_foot_more.setText(R.string.network_returndata_error);
                }
            }
        } catch (Exception e) {
            // Any cast, parse or index failure above ends here with a toast.
            UIHelper.showToast(mFragment, R.string.network_returndata_error);
        }
    }

}
