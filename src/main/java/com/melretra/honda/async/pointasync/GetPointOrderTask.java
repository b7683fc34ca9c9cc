/*
 * Fetches a page of point orders off the UI thread and renders it into a pull-to-refresh list.
 * onPreExecute builds the request map from paging keys plus any query given to setRequestData.
 * doInBackground sends that map with the service codes in mServiceConfigBean. onPostExecute reads
 * return_type and the DataResult to replace or extend the adapter rows, or to show a footer
 * message. Paging state is shared through the static PointOrderActivity.lastId: every non-empty
 * load writes it, and the next load-more task (getDataType 1) reads it and sends it as LAST_ID.
 */
package com.melretra.honda.async.pointasync;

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
import com.melretra.honda.adapter.pointadapter.ListViewPointOderAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.ui.point.PointOrderActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取订单列表数据异步任务类
 *
 */
public class GetPointOrderTask extends AsyncTask<Void, Void, HashMap> {

    private static final String TAG = GetPointOrderTask.class.getSimpleName();

    /**
     * Request body, filled in onPreExecute and sent by doInBackground; the constructor leaves it
     * empty.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();

    // 返回参数
    private HashMap<String, Object> resultData = new HashMap<String, Object>();

    // 分页参数
    private int PAGE_SIZE = 10;

    private DfnApplication mApplication = DfnApplication.getInstance();

    private DfnBaseFragmentActivity mFragment;

    private PullToRefreshListView mPullToRefreshListView;

    private View lv_footer;

    private ListViewPointOderAdapter mAdapter;

    /**
     * Starts as the caller's list, but a successful parse replaces this reference, so new rows
     * reach the adapter and never the caller's list.
     */
    private ArrayList<HashMap<String, String>> mLvData;

    /**
     * 0 means a first load that replaces the adapter contents and 1 means load more, which also
     * sends LAST_ID; onPostExecute treats any non-zero value as an append.
     */
    private int getDataType;


    /**
     * Optional extra query fields, merged over the paging keys in onPreExecute.
     */
    private HashMap<String, String> data;

    private ServiceConfigBean mServiceConfigBean;

    /**
     * Only stores the views and the mode; nothing is sent until execute() is called, and
     * setRequestData must be called before that for its fields to be included.
     */
    public GetPointOrderTask(DfnBaseFragmentActivity fragment, PullToRefreshListView pullToRefreshListView,
                                  View loadMoreView, ListViewPointOderAdapter adapter, ArrayList<HashMap<String, String>> lvData,
                                  int allResult_State) {
        super();
        this.mFragment = fragment;
        this.mPullToRefreshListView = pullToRefreshListView;
        this.lv_footer = loadMoreView;
        this.mAdapter = adapter;
        this.mLvData = lvData;
        this.getDataType = allResult_State;

    }

    /**
     * 设置请求参数
     */
    public void setRequestData(HashMap<String, String> querydata) {
        // A null argument keeps any earlier query instead of clearing it.
        if (querydata != null) {
            this.data = querydata;
        }
    }

    /**
     * 在UI线程 开始执行  onPreExecute()方法
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the refresh spinner; onPostExecute ends it with onRefreshComplete on every path.
        mPullToRefreshListView.setRefreshing(true);
        if (getDataType == 0) {
            // Both modes request page 1; load more differs only by LAST_ID, so if the shown rows
            // ended with KEY_ID 57 the request carries LAST_ID 57.
            params.put("PAGESIZE", PAGE_SIZE);
            params.put("CURRENTPAGE", 1);

        } else if (1 == getDataType) {
            params.put("PAGESIZE", PAGE_SIZE);
            params.put("CURRENTPAGE", 1);
            params.put("LAST_ID", PointOrderActivity.lastId);
        }

        // Merged last, so a query key such as CURRENTPAGE overrides the value set above.
        if (data != null) {
            params.putAll(data);
        }
        // Service codes that DfnAppHttpClient sends with the request; built here on the UI thread
        // before doInBackground reads them.
        mServiceConfigBean = new ServiceConfigBean("2001", "20010032");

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
        Log.e(TAG, "获取订单列表接口返回值：" + resultData.toString());
        return resultData;
    }

    /**
     * UI线程  结束  执行onPostExecute()方法
     */
    @Override
    protected void onPostExecute(HashMap resultData) {
        super.onPostExecute(resultData);

        // Footer text view looked up once and reused by every branch below.
        final TextView lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        // 取消刷新状态
        mPullToRefreshListView.onRefreshComplete();
        // The footer is detached first so that the branches which re-add it never attach it twice.
        mPullToRefreshListView.getRefreshableView().removeFooterView(lv_footer);
        try {
            // return_type 0 and 3 both count as failure; any other value means return_data holds a
            // DataResult.
            int return_type = StringUtils.toInt(resultData.get("return_type"));
            if (return_type == 0) {
                // PULL_FROM_START allows only pull-down refresh, turning load more off until a
                // later success.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                lv_foot_more.setText(R.string.network_returndata_error);
                mPullToRefreshListView.getRefreshableView().addFooterView(lv_footer);
            } else if (3 == return_type) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                lv_foot_more.setText(R.string.network_returndata_error);
                mPullToRefreshListView.getRefreshableView().addFooterView(lv_footer);
            } else {
                DataResult dataResult = (DataResult) resultData.get("return_data");
                // The error code must equal "0000" (case ignored) and the business code "20010000"
                // before the result is read; otherwise the same error footer is shown.
                if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    if ("20010000".equals(dataResult.getBusinessErrorCode())) {//业务处理成功
                        // A result equal to the quoted empty-string text counts as no rows;
                        // anything else is parsed as a JSON array.
                        if (!("\"\"").equals(dataResult.getResult())) {//判断状态
                            // BOTH turns pull-up back on so the user can load the next page.
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

                            ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                            // Parsed into a raw list with one map per order row.
                            mLvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
                            Log.e("my", "获取订单列表成功：" + dataResult.getResult());
                            if (getDataType == 0) {
                                mAdapter.loadData(mLvData);

                                // The last row's KEY_ID becomes the cursor for the next load-more
                                // request; an empty array gives index -1, which throws and ends in
                                // the catch toast.
                                int lastId = StringUtils.toInt(mLvData.get(mLvData.size() - 1)
                                        .get("KEY_ID"));
                                PointOrderActivity.lastId = lastId;
                            } else {
                                // Appends rather than replaces, so rows already shown stay.
                                mAdapter.addNewData(mLvData);
                                int lastId = StringUtils.toInt(mLvData.get(mLvData.size() - 1)
                                        .get("KEY_ID"));
                                PointOrderActivity.lastId = lastId;
                            }
                        } else { //没有数据执行
                            // On a first load with no rows the adapter is reloaded with the
                            // current list and the footer shows the empty message; on load more
                            // the footer shows the end-of-list message instead.
                            if (getDataType == 0) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                lv_foot_more.setText(com.melretra.honda.db.R.string.getdata_empty);
                                mAdapter.loadData(mLvData);
                            } else {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                lv_foot_more.setText(R.string.getalldata_end);
                            }
                            mPullToRefreshListView.getRefreshableView().addFooterView(lv_footer);
                        }
                    } else {
                        Log.e(TAG, "获取订单列表失败：" + dataResult.toString());

                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        lv_foot_more.setText(R.string.network_returndata_error);
                        mPullToRefreshListView.getRefreshableView().addFooterView(lv_footer);
                    }

                } else {
                    Log.e(TAG, "获取订单列表失败：" + dataResult.toString());

                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    lv_foot_more.setText(R.string.network_returndata_error);
                    mPullToRefreshListView.getRefreshableView().addFooterView(lv_footer);
                }
            }
        } catch (Exception e) {
            // Any cast, parse or index failure above ends here with a toast; the footer has
            // already been detached by then.
            UIHelper.showToast(mFragment, R.string.network_returndata_error);
        }
    }

}
