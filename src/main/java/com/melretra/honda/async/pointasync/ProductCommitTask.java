/*
 * Submits a product comment built from the caller's map and reports the outcome to the user.
 * onPreExecute copies the map into params and builds the service codes. doInBackground sends them
 * through DfnAppHttpClient. onPostExecute turns the reply into a toast. When both the error code
 * and the business code match, it also sends a broadcast and finishes the calling activity; on
 * every other path the activity stays open.
 */
package com.melretra.honda.async.pointasync;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * 提交评论列表
 *
 */
public class ProductCommitTask extends AsyncTask<Void, Void, HashMap> {

    private static final String TAG = ProductCommitTask.class.getSimpleName();

    // 参数
    private HashMap<String, Object> params = new HashMap<String, Object>();

    // 返回参数
    private HashMap<String, Object> resultData = new HashMap<String, Object>();

    private DfnApplication mApplication = DfnApplication.getInstance();

    /**
     * Used for the HTTP client, the toasts, the broadcast and finish(), which is why it must be an
     * Activity.
     */
    private Activity context;

    private HashMap<String, String> queryData;


    private ServiceConfigBean mServiceConfigBean;

    /**
     * queryData may be null, in which case onPreExecute adds nothing and params stays empty.
     */
    public ProductCommitTask(Activity mFragment, HashMap<String, String> queryData) {
        super();
        this.context = mFragment;
        this.queryData = queryData;
    }

    /**
     * 在UI线程 开始执行  onPreExecute()方法
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (queryData != null) {
            params.putAll(queryData);
        }

        // Service codes that DfnAppHttpClient sends with the request, built before doInBackground
        // reads them.
        mServiceConfigBean = new ServiceConfigBean("2001", "20010037");
    }

    /**
     * 后台线程  执行 doInBackground()方法
     */
    @Override
    protected HashMap doInBackground(Void... params) {
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
            // On success the client's returned map replaces resultData as a whole.
            resultData = hc.openSend(this.params, mServiceConfigBean);
        } catch (Exception e1) {
            // On any exception the initial empty map is kept and tagged with return_type 3, so the
            // generic error toast follows.
            resultData.put("return_type", 3);
            Logger.e(TAG, "", e1);
        }
        Log.e(TAG, "增加评论列表接口返回值：" + resultData.toString());
        return resultData;
    }

    /**
     * UI线程  结束  执行onPostExecute()方法
     */
    @Override
    protected void onPostExecute(HashMap resultData) {
        super.onPostExecute(resultData);

        try {
            int return_type = StringUtils.toInt(resultData.get("return_type"));
            // return_type 0 and 3 give the same generic toast; any other value means return_data
            // holds a DataResult.
            if (return_type == 0) {
                UIHelper.showToast(context, R.string.network_returndata_error);
            } else if (3 == return_type) {
                UIHelper.showToast(context, R.string.network_returndata_error);
            } else {
                DataResult dataResult = (DataResult) resultData.get("return_data");
                if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // The error code must be "0000" and the business code "20010000"; if only the
                    // business code differs, the toast shows the server's business error message.
                    if ("20010000".equals(dataResult.getBusinessErrorCode())) {
                        UIHelper.showToast(context, "添加评论成功");
                        Intent intent = new Intent();
                        // The broadcast is sent before finish(), so any receiver registered for
                        // this action is told about the new comment as the screen closes.
                        intent.setAction("com.melretra.honda.ui.point.PointOrderActivity.RENEWODER");
                        context.sendBroadcast(intent);
                        context.finish();
                        Log.e(TAG, "增加评论列表成功：" + dataResult.getResult());
                    } else {
                        UIHelper.showToast(context, "添加评论失败:" + dataResult.getBusinessErrorMessage());
                    }
                } else {
                    Log.e(TAG, "增加评论列表失败：" + dataResult.toString());
                    UIHelper.showToast(context, R.string.network_returndata_error);
                }
            }
        } catch (Exception e) {
            // Any cast failure or missing DataResult ends here with the generic toast, and the
            // activity stays open.
            UIHelper.showToast(context, R.string.network_returndata_error);
        }
    }

}
